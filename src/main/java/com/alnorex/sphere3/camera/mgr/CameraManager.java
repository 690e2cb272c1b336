/*
 * Keeps one list of cameras found over USB, UPnP, IP probing, Wi-Fi access-point scans and Wi-Fi
 * P2P, and tells registered listeners when that list changes. init builds one ScanTask per ScanIdx
 * and binds them to a Handler on the calling thread's looper. Each task reposts itself on that
 * Handler and asks its scanner to scan. The scanners report back through InternalScanListener,
 * which rebuilds the per-source maps and notifies every ScanListener; getCameraList then merges
 * those maps. USB cameras also pass through InternalUsbConnectionListener, which probes a newly
 * attached device before its connection events reach outside listeners; shutdown stops the tasks
 * before it clears the maps.
 */
package com.alnorex.sphere3.camera.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.net.wifi.ScanResult;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.Stream;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.model.ApModeCameraFactory;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.GeneralWiFiAP;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.UsbCameraFactory;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WiFiCameraFactory;
import com.alnorex.sphere3.camera.model.WiFiP2pCameraFactory;
import com.alnorex.sphere3.camera.util.RequestState;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.camera.mgr.PresetCameraIpMgr;
import com.alnorex.sphere3.model.wifi.WiFiHelper;
import com.alnorex.sphere3.util.ThreadUtil;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class CameraManager {
    public static final String TAG = CameraManager.class.getSimpleName();

    /**
     * Keys mScanTasks and selects which tasks startScan, reScan and stopScan act on; EnumMap
     * iterates in declaration order, so tasks are started and stopped in this order.
     */
    public enum ScanIdx {
        USB, UPNP, IP, WIFI_AP, WIFI_P2P
    }

    public interface ScanListener {
        void onCameraListUpdated();
    }

    public interface StateListener {
        void onWiFiP2pConnectorInitDone(boolean succeed);
        void onWiFiP2pConnectorShutDown(WiFiP2pConnector.ShutDownCode code);
    }

    /**
     * Each limit is compared with a camera's unreachableCount during a full update: an entry
     * missing from a scan is carried over only while its count is below the limit. With a limit of
     * 1, a missing entry with count 0 is raised to 1 and kept, and at the next miss it is dropped,
     * so it survives exactly one missed full scan.
     */
    private static final int UNREACHABLE_LIMIT_OF_USB = 1;
    private static final int UNREACHABLE_LIMIT_OF_UPNP = 1;
    private static final int UNREACHABLE_LIMIT_OF_IP = 1;
    private static final int UNREACHABLE_LIMIT_OF_OTHER_AP = 1;
    private static final int UNREACHABLE_LIMIT_OF_WIFI_AP = 1;
    private static final int UNREACHABLE_LIMIT_OF_WIFI_P2P = 1;

    private Context mContext;
    private Handler mNotifier;

    private RequestState mRequestState;

    private UsbCameraScanner mUsbCameraScanner;
    private UpnpCameraScanner mUpnpCameraScanner;
    private IpCameraScanner mIpCameraScanner;
    private PresetCameraIpMgr mPresetCameraIpMgr;
    private WiFiApScanner mWiFiApScanner;
    private WiFiP2pConnector mWiFiP2pConnector;

    /**
     * Filled only by init, so it is empty until then; the public scan methods check mIsInit first.
     */
    private EnumMap<ScanIdx, ScanTask> mScanTasks;

    /**
     * Keyed by UsbDevice device id; as a TreeMap, the USB part of getCameraList comes out in
     * ascending id order.
     */
    private Map<Integer, DiscoveredCamera> mUsbCameras;
    /**
     * USB cameras added on attach whose first connection has not been handled yet;
     * InternalUsbConnectionListener uses membership here to tell that probe connection from later
     * ones and to keep its events from outside listeners.
     */
    private Map<Integer, DiscoveredCamera> mPrepareingUsbCameras;
    /**
     * Keyed by camera uuid; a full update in onUpnpCamerasDiscovered swaps in a new map, so other
     * code must read this field again rather than keep the old map.
     */
    private Map<String, DiscoveredCamera> mUpnpCameras;
    private Map<String, DiscoveredCamera> mIpCameras;
    /**
     * AP-mode cameras keyed by SSID; onWiFiAPsDiscovered replaces the whole map on each scan.
     */
    private Map<String, DiscoveredCamera> mWiFiApCameras;
    /**
     * Rebuilt by both onWiFiAPsDiscovered (keyed by SSID) and onWiFiP2pDevicesDiscovered (keyed by
     * camera name), and cleared when the P2P connector shuts down.
     */
    private Map<String, DiscoveredCamera> mWiFiP2pCameras;
    private Map<String, GeneralWiFiAP> mOtherAPs;

    /**
     * Addresses of the current UPnP cameras; the IP scan task hands this set to the IP scanner on
     * every run, and removeP2pCamera takes addresses out of it.
     */
    private Set<InetAddress> mFilteredIPs;

    private InternalStateListener mInternalStateListener;
    private InternalScanListener mInternalScanListener;
    private InternalUsbConnectionListener mInternalUsbConnectionListener;
    private Set<StateListener> mStateListeners;
    private Set<ScanListener> mScanListeners;
    private Set<UsbCameraScanner.ConnectionListener> mUsbConnectionListeners;

    private boolean mIsInit;

    /**
     * Needed to create a UVCCameraHandler; while it is null the USB probe in
     * InternalUsbConnectionListener is skipped.
     */
    private Activity mActivityForUsbCamera;


    /**
     * Only builds the scanners with their filters and empty collections; no Handler exists and no
     * task is scheduled until init runs.
     */
    public CameraManager(Context context) {
        mContext = context;

        mRequestState = new RequestState();

        mUsbCameraScanner = new UsbCameraScanner(mContext);
        mUsbCameraScanner.setCameraFilter(new AVerUsbCameraFilter());

        mUpnpCameraScanner = new UpnpCameraScanner(mContext);

        mIpCameraScanner = new IpCameraScanner(mContext);

        mPresetCameraIpMgr = new PresetCameraIpMgr(mContext);

        mWiFiApScanner = new WiFiApScanner(mContext);
        mWiFiApScanner.setApFilter(new AVerWiFiApFilter());

        mWiFiP2pConnector = new WiFiP2pConnector(mContext);
        mWiFiP2pConnector.setP2pFilter(new AVerWiFiP2pFilter());

        mScanTasks = new EnumMap<>(ScanIdx.class);

        mUsbCameras = new TreeMap<>();
        mPrepareingUsbCameras = new HashMap<>();
        mUpnpCameras = new TreeMap<>();
        mIpCameras = new TreeMap<>();
        mWiFiApCameras = new TreeMap<>();
        mWiFiP2pCameras = new TreeMap<>();
        mOtherAPs = new TreeMap<>();

        mFilteredIPs = new HashSet<>();

        mInternalStateListener = new InternalStateListener();
        mInternalScanListener = new InternalScanListener();
        mInternalUsbConnectionListener = new InternalUsbConnectionListener();
        mStateListeners = new LinkedHashSet<>();
        mScanListeners = new LinkedHashSet<>();
        mUsbConnectionListeners = new LinkedHashSet<>();

        mIsInit = false;
    }

    /**
     * The listener is added even when the manager is already initialized, in which case false is
     * returned and nothing else changes. init must run on a thread that has a Looper, since every
     * scan task is posted to a Handler built from it.
     */
    public boolean init(@NonNull StateListener stateListener) {
        mStateListeners.add(stateListener);

        if (mIsInit)
            return false;

        // Binds all task scheduling to the calling thread, so run, start, reScan and stop execute
        // on that looper.
        mNotifier = new Handler(Looper.myLooper());
        mScanTasks.put(ScanIdx.USB, new ScanUsbCameraTask());
        mScanTasks.put(ScanIdx.UPNP, new ScanUpnpCameraTask());
        mScanTasks.put(ScanIdx.IP, new ScanIpCameraTask());
        mScanTasks.put(ScanIdx.WIFI_AP, new ScanWiFiApTask());
        mScanTasks.put(ScanIdx.WIFI_P2P, new ScanWiFiP2pTask());
        // The P2P task is created disabled: its run skips doStart and simply reposts at the normal
        // interval until setEnabled(true) is called.
        mScanTasks.get(ScanIdx.WIFI_P2P).setEnabled(false);

        mUsbCameraScanner.init();
        mUpnpCameraScanner.init();
        // Seeds the IP scanner with the addresses stored by PresetCameraIpMgr, so IPs saved with
        // addIpToSearchList are probed again after a restart.
        mIpCameraScanner.init(mPresetCameraIpMgr.getIpList());
        mWiFiApScanner.init();
        mWiFiP2pConnector.init(mInternalStateListener);

        mActivityForUsbCamera = null;

        mIsInit = true;

        return true;
    }

    /**
     * Tasks are stopped before mNotifier is cleared because ScanTask.stop removes its callbacks
     * through that Handler; after this, init may be called again.
     */
    public boolean shutdown() {
        if (!mIsInit)
            return false;

        mRequestState.done();

        Stream.of(mScanTasks.values()).forEach(task -> task.stop());
        mNotifier = null;

        mUsbCameraScanner.shutdown();
        mUpnpCameraScanner.shutdown();
        mIpCameraScanner.shutdown();
        mWiFiApScanner.shutdown();
        mWiFiP2pConnector.shutdown();

        mUsbCameras.clear();
        mPrepareingUsbCameras.clear();
        mUpnpCameras.clear();
        mIpCameras.clear();
        mWiFiApCameras.clear();
        mWiFiP2pCameras.clear();
        mOtherAPs.clear();

        mFilteredIPs.clear();

        mActivityForUsbCamera = null;

        mIsInit = false;

        return true;
    }

    /**
     * The listener is registered even if false is returned, which happens before init or while a
     * scan request is already in progress.
     */
    public boolean startScan(@NonNull EnumSet<ScanIdx> scanIdxSet, @NonNull ScanListener scanListener) {
        mScanListeners.add(scanListener);

        if (!mIsInit || mRequestState.isInProgress())
            return false;

        doStartScan(scanIdxSet);

        return true;
    }

    public boolean startScan(@NonNull ScanListener scanListener) {
        return startScan(EnumSet.allOf(ScanIdx.class), scanListener);
    }

    /**
     * If no scan is in progress this behaves like startScan. Otherwise each selected task is asked
     * to rescan, and true means at least one accepted; tasks refuse within their rescan interval
     * of their last run.
     */
    public boolean reScan(@NonNull EnumSet<ScanIdx> scanIdxSet, @NonNull ScanListener scanListener) {
        mScanListeners.add(scanListener);

        if (!mIsInit)
            return false;

        if (!mRequestState.isInProgress()) {
            doStartScan(scanIdxSet);
            return true;
        }
        else {
            boolean rescaned = false;
            for (ScanTask scanTask : mScanTasks.values()) {
                if (scanIdxSet.contains(scanTask.scanIdx())) {
                    if (scanTask.reScan())
                        rescaned = true;
                }
            }
            return rescaned;
        }
    }

    public boolean reScan(@NonNull ScanListener scanListener) {
        return reScan(EnumSet.allOf(ScanIdx.class), scanListener);
    }

    /**
     * Marks the request done even when only some tasks are stopped; a later startScan then calls
     * start on every selected task, and tasks still running ignore it.
     */
    public boolean stopScan(@NonNull EnumSet<ScanIdx> scanIdxSet) {
        if (!mIsInit || !mRequestState.isInProgress())
            return false;

        doStopScan(scanIdxSet);

        return true;
    }

    public boolean stopScan() {
        return stopScan(EnumSet.allOf(ScanIdx.class));
    }

    /**
     * UPnP results take precedence; the IP map is consulted only when no UPnP camera has this
     * uuid.
     */
    public DiscoveredCamera getWiFiCamera(@NonNull String key) {
        DiscoveredCamera wifiCamera = mUpnpCameras.get(key);
        if (wifiCamera == null)
            wifiCamera = mIpCameras.get(key);
        return wifiCamera;
    }

    // It will call mWiFiP2pConnector.isConnected().
    public boolean isP2pConnected() {
        return mWiFiP2pConnector.isConnected();
    }

    // It will call mWiFiP2pConnector.getConnectedGroup().
    public WifiP2pGroup getConnectedP2pGroup() {
        return mWiFiP2pConnector.getConnectedGroup();
    }

    /**
     * The UI works with network names, while the connector searches by device name, hence the
     * conversion.
     */
    public boolean scanThenConnectP2p(@NonNull String networkName, @NonNull WiFiP2pConnector.ConnectCallback callback) {
        if (!mIsInit)
            return false;

        return mWiFiP2pConnector.scanThenConnect(WiFiP2pConnector.networkNameToDeviceName(networkName), callback);
    }

    public boolean disconnectP2p(@NonNull WiFiP2pConnector.DisconnectCallback callback) {
        if (!mIsInit)
            return false;

        return mWiFiP2pConnector.disconnect(callback);
    }

    /**
     * Besides dropping the P2P entry, it finds the first IP-scanned camera whose SSID equals the
     * network name and removes that uuid from both the UPnP and IP maps, along with its address
     * from mFilteredIPs. The cast assumes that entry wraps a WiFiCamera. It returns true in every
     * case.
     */
    public boolean removeP2pCamera(@NonNull String networkName) {
        mWiFiP2pCameras.remove(networkName);

        DiscoveredCamera p2pCamera = null;
        for (Map.Entry<String, DiscoveredCamera> entry : mIpCameras.entrySet()) {
            if (entry.getValue().ssid().equals(networkName)) {
                p2pCamera = entry.getValue();
                break;
            }
        }

        if (p2pCamera != null) {
            mUpnpCameras.remove(p2pCamera.uuid());
            mIpCameras.remove(p2pCamera.uuid());
            InetAddress ipAddress = ((WiFiCamera) p2pCamera.averCameraObj()).ipAddress();
            mFilteredIPs.remove(ipAddress);
        }

        return true;
    }

    /**
     * Needs no init; the entry lives in the IP map, so a later full IP update ages it out like any
     * other camera missing from the scan.
     */
    public boolean addManuallyAddedIpCamera(DiscoveredCamera camera) {
        mIpCameras.put(camera.uuid(), camera);
        return true;
    }

    /**
     * The address is both persisted for future init calls and added to the running scanner; only
     * the scanner's result is returned.
     */
    public boolean addIpToSearchList(@NonNull InetAddress ip) {
        if(!mIsInit)
            return false;

        mPresetCameraIpMgr.addIP(ip);
        return mIpCameraScanner.addIP(ip);
    }

    public boolean removeIpFromSearchList(@NonNull InetAddress ip) {
        if(!mIsInit)
            return false;

        mPresetCameraIpMgr.removeIP(ip);
        return mIpCameraScanner.removeIP(ip);
    }

    public void notifyCameraListUpdated() {
        doNotifyCameraListUpdated();
    }

    public ArrayList<DiscoveredCamera> getCameraList() {
        return doGetCameraList();
    }

    public ArrayList<DiscoveredCamera> getFilteredCameraListByBSSID() {
        return doGetFilteredCameraListByBSSID();
    }

    public ArrayList<GeneralWiFiAP> getOtherApList() {
        return new ArrayList<>(mOtherAPs.values());
    }


    /**
     * Returns a copy, so callers can modify it without touching the map that scans rebuild.
     */
    public Map<String, GeneralWiFiAP> getOtherAPs() {
        return new TreeMap<>( mOtherAPs );
    }


    /**
     * Backed by a LinkedHashSet: registering the same listener twice returns false, and
     * notifications follow registration order.
     */
    public boolean registerStateListener(@NonNull StateListener stateListener) {
        return mStateListeners.add(stateListener);
    }

    public boolean unregisterStateListener(@NonNull StateListener stateListener) {
        return mStateListeners.remove(stateListener);
    }

    public boolean registerScanListener(@NonNull ScanListener scanListener) {
        return mScanListeners.add(scanListener);
    }

    public boolean unregisterScanListener(@NonNull ScanListener scanListener) {
        return mScanListeners.remove(scanListener);
    }

    public boolean registerWiFiP2pConnectionListener(@NonNull WiFiP2pConnector.ConnectionListener connectionListener) {
        return mWiFiP2pConnector.registerConnectionListener(connectionListener);
    }

    public boolean unregisterWiFiP2pConnectionListener(@NonNull WiFiP2pConnector.ConnectionListener connectionListener) {
        return mWiFiP2pConnector.unregisterConnectionListener(connectionListener);
    }

    public boolean registerUsbConnectionListener(@NonNull UsbCameraScanner.ConnectionListener connectionListener) {
        return mUsbConnectionListeners.add(connectionListener);
    }

    public boolean unregisterUsbConnectionListener(@NonNull UsbCameraScanner.ConnectionListener connectionListener) {
        return mUsbConnectionListeners.remove(connectionListener);
    }

    /**
     * Must be set before a USB camera connects for its network-interface probe to run.
     */
    public void setActivityForUsbCamera(@NonNull Activity activity) {
        mActivityForUsbCamera = activity;
    }

    public void clearActivityForUsbCamera() {
        mActivityForUsbCamera = null;
    }


    //==================================================================================================
    private void doStartScan(EnumSet<ScanIdx> scanIdxSet) {
        // Marks the request in progress before starting tasks; start returns false for a task
        // already started, so repeated calls do not double-post.
        mRequestState.makeInProgress();
        Stream.of(mScanTasks.values()).forEach(task -> {
            if (scanIdxSet.contains(task.scanIdx()))
                task.start();
        });
    }

    private void doStopScan(EnumSet<ScanIdx> scanIdxSet) {
        Stream.of(mScanTasks.values()).forEach(task -> {
            if (scanIdxSet.contains(task.scanIdx()))
                task.stop();
        });
        mRequestState.done();
    }


    /**
     * Returns the model only when the text before the last hyphen equals the recognized name
     * exactly; any extra text before that hyphen, or no hyphen at all, gives null.
     */
    private CameraModel getSmartModelFromSSID(String ssid) {
        final String lastHyphen = "-";

        int index = ssid.lastIndexOf(lastHyphen);
        if (index == -1)
            return null;

        String modelName = ssid.substring(0, index);

        if (!modelName.equals("SDC650")) {
            return null;
        } else {
            return CameraModel.SDC_650;
        }

    }

    /**
     * Takes the text before the last hyphen and drops its first four characters before the lookup;
     * for "ABCDXYZ-12" that is "ABCDXYZ", then "XYZ" goes to CameraModel.fromName.
     */
    private CameraModel getModelFromSSID(String ssid) {
        final String lastHyphen = "-";

        int index = ssid.lastIndexOf(lastHyphen);
        if (index == -1)
            return null;

        String modelName = ssid.substring(0, index);
        return CameraModel.fromName(modelName.substring(4));
    }

    /**
     * Same as getModelFromSSID but drops seven characters: "DIRECT-ABC-01" gives "DIRECT-ABC",
     * then "ABC".
     */
    private CameraModel getModelFromP2pSSID(String ssid) {
        final String lastHyphen = "-";

        int index = ssid.lastIndexOf(lastHyphen);
        if (index == -1)
            return null;

        String modelName = ssid.substring(0, index);
        return CameraModel.fromName(modelName.substring(7));
    }

    /**
     * Both UPnP and IP results go through this, so entries in both maps wrap a WiFiCamera, which
     * the casts in removeP2pCamera and the UPnP aging rely on.
     */
    private DiscoveredCamera createDiscoveredWiFiCamera(UPnPDevice discoveredDevice) {
        return DiscoveredCamera.create(WiFiCameraFactory.create(discoveredDevice), true);
    }

    private void doNotifyCameraListUpdated() {
        Stream.of(mScanListeners).forEach(scanListener -> scanListener.onCameraListUpdated());
    }

    /**
     * Merges the sources into one list ordered USB, UPnP or IP, AP mode, then P2P; each part keeps
     * its map's key order. The source maps themselves are never changed.
     */
    private ArrayList<DiscoveredCamera> doGetCameraList() {
        // add upnp cameras
        Map<String, DiscoveredCamera> activeUpnpCameras = new TreeMap<>(mUpnpCameras);

        // add ip cameras
        Stream.of(mIpCameras.values()).forEach(ipCamera -> {
            // A camera found by both UPnP and IP probing shares its uuid, so the UPnP entry wins
            // and the IP copy is skipped.
            if(!activeUpnpCameras.containsKey(ipCamera.uuid())) {
                activeUpnpCameras.put(ipCamera.uuid(), ipCamera);
            }
        });


        // add p2p
        Map<String, DiscoveredCamera> activeP2pCameras;
        // The P2P group currently joined is hidden from the list, since that camera is reached
        // through the connection rather than offered for connecting.
        if (mWiFiP2pConnector.isConnected()) {
            activeP2pCameras = new TreeMap<>(mWiFiP2pCameras);
            activeP2pCameras.remove(mWiFiP2pConnector.getConnectedGroup().getNetworkName());
        } else {
            activeP2pCameras = mWiFiP2pCameras;
        }

        // add ap
        Map<String, DiscoveredCamera> activeApCameras = new TreeMap<>(mWiFiApCameras);
        // remove existed in usb
        Stream.of(mUsbCameras.values()).forEach(usbCamera -> {
            // A USB camera whose tail MAC is known hides every AP-mode camera whose SSID ends with
            // it, e.g. tail "A1B2" removes "CAM-A1B2", so one device is not listed twice; cameras
            // with no tail MAC yet hide nothing.
            String macAddrByUsb = ((UsbCamera) usbCamera.averCameraObj()).getTailMacAddr();
            if(macAddrByUsb == null)
                return;

            Stream.of(mWiFiApCameras.values()).forEach( wifiApCamera -> {
                if (wifiApCamera.ssid().endsWith(macAddrByUsb)) {
                    activeApCameras.remove(wifiApCamera.ssid());
                }
            });
        });


        ArrayList<DiscoveredCamera> cameraList = new ArrayList<>();

        cameraList.addAll(mUsbCameras.values());
        cameraList.addAll(activeUpnpCameras.values());
        cameraList.addAll(activeApCameras.values());
        cameraList.addAll(activeP2pCameras.values());


        return cameraList;
    }

    /**
     * Returns the USB cameras plus the UPnP and IP cameras whose BSSID matches the access point
     * the phone is currently joined to, compared ignoring case; UPnP entries win on a shared uuid
     * as in doGetCameraList.
     */
    private ArrayList<DiscoveredCamera> doGetFilteredCameraListByBSSID() {
        // 1. WiFi Camera
        final String currentConnectedBSSID = WiFiHelper.getWiFiBSSID(CoreApplication.getContext());
        final Map<String, DiscoveredCamera> filteredBSSIDWiFiCameras = new TreeMap<>();

        Stream.of( mUpnpCameras.values() ).forEach(camera -> {
            if (currentConnectedBSSID.equalsIgnoreCase(camera.bssid())) {
                filteredBSSIDWiFiCameras.put(camera.uuid(), camera);
            }
        });

        Stream.of( mIpCameras.values() ).forEach(camera -> {
            if (!filteredBSSIDWiFiCameras.containsKey(camera.uuid())) {
                if (currentConnectedBSSID.equalsIgnoreCase(camera.bssid())) {
                    filteredBSSIDWiFiCameras.put(camera.uuid(), camera);
                }
            }
        });


        final Map<String, DiscoveredCamera> p2pCameras;
        if (mWiFiP2pConnector.isConnected()) {
            p2pCameras = new TreeMap<>(mWiFiP2pCameras);
            p2pCameras.remove(mWiFiP2pConnector.getConnectedGroup().getNetworkName());
        } else {
            p2pCameras = mWiFiP2pCameras;
        }

        ArrayList<DiscoveredCamera> cameraList = new ArrayList<>();

        cameraList.addAll(mUsbCameras.values());
        cameraList.addAll(filteredBSSIDWiFiCameras.values());


        return cameraList;
    }


    /**
     * One repeating scan per source: start posts the first run after the initial delay, and each
     * run reposts itself after the retry interval when doStart fails, or the normal interval
     * otherwise. The stopwatch restarts at every run, so canReScan measures time since the last
     * actual scan.
     */
    private abstract class ScanTask implements Runnable {
        private final ScanIdx mScanIdx;
        private final long mInitDelayMs;
        private final long mNormalIntervalMs;
        private final long mRetryIntervalMs;
        private final long mReScanIntervalMs;
        private Stopwatch mLastScanStopwatch;
        private boolean mIsEnabled;
        private boolean mIsStarted;

        protected ScanTask(ScanIdx scanIdx, long initDelayMs, long normalIntervalMs, long retryIntervalMs, long reScanIntervalMs) {
            mScanIdx = scanIdx;
            mInitDelayMs = initDelayMs;
            mNormalIntervalMs = normalIntervalMs;
            mRetryIntervalMs = retryIntervalMs;
            mReScanIntervalMs = reScanIntervalMs;

            mLastScanStopwatch = Stopwatch.createUnstarted();

            mIsEnabled = true;
            mIsStarted = false;
        }

        public ScanIdx scanIdx() {
            return mScanIdx;
        }

        public boolean isEnabled() {
            return mIsEnabled;
        }

        public void setEnabled(boolean enabled) {
            mIsEnabled = enabled;
        }

        /**
         * After stop the stopwatch is reset to zero and not running, and before the first run it
         * was never started, so this stays false at those times when the rescan interval is above
         * zero.
         */
        public boolean canReScan() {
            return mLastScanStopwatch.elapsed(TimeUnit.MILLISECONDS) >= mReScanIntervalMs;
        }

        @Override
        public void run() {
            // Restarted before the scan itself so a failed attempt also counts as a recent scan
            // for canReScan.
            mLastScanStopwatch.reset().start();

            // A disabled task takes the success branch: nothing is scanned and the next check is
            // one normal interval later.
            if (isEnabled() && !doStart()) {
                Log.e(TAG, "Scan: " + getClass().getSimpleName() + ", False");
                mNotifier.postDelayed(this, mRetryIntervalMs);
            } else {
                Log.e(TAG, "Scan: " + getClass().getSimpleName() + ", True");
                mNotifier.postDelayed(this, mNormalIntervalMs);
            }
        }

        /**
         * mIsStarted makes repeated starts no-ops, so a task never has two pending runs from
         * start.
         */
        public boolean start() {
            if (mIsStarted)
                return false;

            mNotifier.postDelayed(this, mInitDelayMs);
            mIsStarted = true;
            return true;
        }

        public boolean reScan() {
            return doReScan(0);
        }

        /**
         * Pending runs are removed before doStop so the scanner is not restarted after being
         * stopped.
         */
        public boolean stop() {
            if (!mIsStarted)
                return false;

            mNotifier.removeCallbacks(this);

            mLastScanStopwatch.reset();
            boolean bResult = doStop();
            mIsStarted = false;
            return bResult;
        }

        protected abstract boolean doStart();
        protected abstract boolean doStop();

        /**
         * A task that is not started is simply started with its initial delay, ignoring delayMs. A
         * started task within its rescan interval is refused; otherwise its pending run is
         * replaced by one after delayMs, e.g. 0 from reScan runs it on the next looper pass.
         */
        protected boolean doReScan(long delayMs) {
            if (!mIsStarted)
                return start();

            if (!canReScan())
                return false;

            mNotifier.removeCallbacks(this);
            return mNotifier.postDelayed(this, delayMs);
        }
    }

    /**
     * Runs at once, then every 30 s, or 5 s after a failed scan; a manual rescan is allowed 6 s
     * after the last run. The other tasks differ only in initial delay.
     */
    private class ScanUsbCameraTask extends ScanTask {
        private static final long INIT_DELAY_MS = 0;
        private static final long NORMAL_INTERVAL_MS = 30 * 1000;
        private static final long RETRY_INTERVAL_MS = 5 * 1000;
        private static final long RE_SCAN_INTERVAL_MS = 6 * 1000;

        protected ScanUsbCameraTask() {
            super(ScanIdx.USB, INIT_DELAY_MS, NORMAL_INTERVAL_MS, RETRY_INTERVAL_MS, RE_SCAN_INTERVAL_MS);
        }

        @Override
        protected boolean doStart() {
            // The USB connection listener is attached with every scan, and removed in doStop, so
            // connection events are handled only while this task is started.
            mUsbCameraScanner.registerConnectionListener(mInternalUsbConnectionListener);
            return mUsbCameraScanner.scan(mInternalScanListener);
        }

        @Override
        protected boolean doStop() {
            mUsbCameraScanner.unregisterConnectionListener(mInternalUsbConnectionListener);
            return mUsbCameraScanner.stopScan();
        }
    }

    private class ScanUpnpCameraTask extends ScanTask {
        private static final long INIT_DELAY_MS = 1000L;
        private static final long NORMAL_INTERVAL_MS = 30 * 1000;
        private static final long RETRY_INTERVAL_MS = 5 * 1000;
        private static final long RE_SCAN_INTERVAL_MS = 6 * 1000;

        protected ScanUpnpCameraTask() {
            super(ScanIdx.UPNP, INIT_DELAY_MS, NORMAL_INTERVAL_MS, RETRY_INTERVAL_MS, RE_SCAN_INTERVAL_MS);
        }

        @Override
        protected boolean doStart() {
            return mUpnpCameraScanner.scan(mInternalScanListener);
        }

        @Override
        protected boolean doStop() {
            return mUpnpCameraScanner.stopScan();
        }
    }

    private class ScanIpCameraTask extends ScanTask {
        private static final long INIT_DELAY_MS = 3 * 1000;
        private static final long NORMAL_INTERVAL_MS = 30 * 1000;
        private static final long RETRY_INTERVAL_MS = 5 * 1000;
        private static final long RE_SCAN_INTERVAL_MS = 6 * 1000;

        protected ScanIpCameraTask() {
            super(ScanIdx.IP, INIT_DELAY_MS, NORMAL_INTERVAL_MS, RETRY_INTERVAL_MS, RE_SCAN_INTERVAL_MS);
        }

        @Override
        protected boolean doStart() {
            // The current UPnP addresses travel with each IP scan request; its result arrives in
            // onIpCamerasDiscovered.
            return mIpCameraScanner.scan(mInternalScanListener, mFilteredIPs);
        }

        @Override
        protected boolean doStop() {
            return mIpCameraScanner.stopScan();
        }
    }

    private class ScanWiFiApTask extends ScanTask {
        private static final long INIT_DELAY_MS = 0;
        private static final long NORMAL_INTERVAL_MS = 30 * 1000;
        private static final long RETRY_INTERVAL_MS = 5 * 1000;
        private static final long RE_SCAN_INTERVAL_MS = 6 * 1000;

        protected ScanWiFiApTask() {
            super(ScanIdx.WIFI_AP, INIT_DELAY_MS, NORMAL_INTERVAL_MS, RETRY_INTERVAL_MS, RE_SCAN_INTERVAL_MS);
        }

        @Override
        protected boolean doStart() {
            return mWiFiApScanner.scan(mInternalScanListener);
        }

        @Override
        protected boolean doStop() {
            return mWiFiApScanner.stopScan();
        }
    }

    /**
     * Starts 5 s after start, later than the other tasks.
     */
    private class ScanWiFiP2pTask extends ScanTask {
        private static final long INIT_DELAY_MS = 5 * 1000;
        private static final long NORMAL_INTERVAL_MS = 30 * 1000;
        private static final long RETRY_INTERVAL_MS = 5 * 1000;
        private static final long RE_SCAN_INTERVAL_MS = 6 * 1000;

        protected ScanWiFiP2pTask() {
            super(ScanIdx.WIFI_P2P, INIT_DELAY_MS, NORMAL_INTERVAL_MS, RETRY_INTERVAL_MS, RE_SCAN_INTERVAL_MS);
        }

        @Override
        protected boolean doStart() {
            // The scan here only initializes the connector if it is not yet initialized; otherwise
            // the run counts as a success with no new request.
            if (!mWiFiP2pConnector.isInit()) {
                return mWiFiP2pConnector.init(mInternalStateListener);
            } else {
                return true;
            }
        }

        @Override
        protected boolean doStop() {
            // Stopping only detaches the scan listener; the connector itself keeps running until
            // shutdown.
            mWiFiP2pConnector.unregisterScanListener(mInternalScanListener);
            return true;
        }
    }


    private class InternalStateListener implements WiFiP2pConnector.StateListener {

        @Override
        public void onWiFiP2pConnectorInitDone(boolean result) {
            Stream.of(mStateListeners).forEach( l -> {
                l.onWiFiP2pConnectorInitDone(result);
            });
        }

        /**
         * The P2P cameras are cleared and scan listeners notified before state listeners hear of
         * the shutdown, so a listener that reads the list at that point sees no P2P entries.
         */
        @Override
        public void onWiFiP2pConnectorShutDown(WiFiP2pConnector.ShutDownCode code) {
            mWiFiP2pCameras.clear();
            doNotifyCameraListUpdated();
            Stream.of(mStateListeners).forEach( l -> {
                l.onWiFiP2pConnectorShutDown(code);
            });
        }
    }

    /**
     * Receives every scanner's results; full updates build a new map, so anything not rediscovered
     * is either aged with its unreachable count or dropped.
     */
    private class InternalScanListener implements UsbCameraScanner.ScanListener, UpnpCameraScanner.ScanListener, IpCameraScanner.ScanListener, WiFiApScanner.ScanListener, WiFiP2pConnector.ScanListener {
        @Override
        public void onUsbCameraAttached(USBMonitor usbMonitor, UsbDevice attachedUsbDevice) {
            Log.e(TAG,"QQQQQQQQQQQQQQQQQQQQQQQQ onUsbCameraAttached: " + attachedUsbDevice.getProductName()
                    + ", device ID =" + attachedUsbDevice.getDeviceId());

            // Skip devices that are already listed
            for(DiscoveredCamera camera : mUsbCameras.values()) {
                // A device id already in the list means this attach is a repeat, and it is ignored
                // without notifying.
                if(attachedUsbDevice.getDeviceId() == (camera.deviceID())) {
                    return;
                } else {
                    Log.d(TAG, "attach camera : " + camera.cameraName() + ", device ID = " + camera.deviceID());
                }
            }

            // The model comes from the USB vendor and product ids, and its USB display name
            // becomes the camera name.
            CameraModel cameraModel = CameraModel.fromVidAndPid(attachedUsbDevice.getVendorId(), attachedUsbDevice.getProductId());
            UsbCamera usbCamera = UsbCameraFactory.create(cameraModel);
            usbCamera.setUsbMonitor(usbMonitor);
            usbCamera.setUsbDevice(attachedUsbDevice);

            usbCamera.setCameraName(cameraModel.usbDisplayName());
            DiscoveredCamera discoveredUsbCamera = DiscoveredCamera.create(usbCamera, true);

            mUsbCameras.put(attachedUsbDevice.getDeviceId(), discoveredUsbCamera);
            // Also listed as preparing so its first connection is treated as a probe by
            // InternalUsbConnectionListener.
            mPrepareingUsbCameras.put(attachedUsbDevice.getDeviceId(), discoveredUsbCamera);
            doNotifyCameraListUpdated();

            // Only a camera without a known tail MAC is connected here, which leads to
            // onUsbCameraConnect running the probe.
            if(usbCamera.getTailMacAddr() == null)
                usbCamera.connectToUsbCamera();
        }

        @Override
        public void onUsbCameraDetached(UsbDevice detachedUsbDevice) {
            Log.e(TAG,"QQQQQQQQQQQQQQQQQQQQQQQQ onUsbCameraDetached: " + detachedUsbDevice.getProductName());

            // Removal uses the device id key from attach; any receiver of the local broadcast
            // below learns of the detach even if this device was never listed.
            DiscoveredCamera mdc = mUsbCameras.remove(Integer.valueOf(detachedUsbDevice.getDeviceId()));

            Intent intent = new Intent();
            intent.setAction("usb.detached.broadcast");
            LocalBroadcastManager.getInstance( mContext ).sendBroadcast( intent );

            doNotifyCameraListUpdated();
        }

        @Override
        public void onUpnpCamerasDiscovered(boolean updateAll, Collection<UPnPDevice> cameras) {
            // A partial update only adds or replaces the reported cameras and their addresses;
            // nothing is aged or removed.
            if (!updateAll) {
                Stream.of(cameras).forEach(camera -> {
                    DiscoveredCamera discoveredWifiCamera = createDiscoveredWiFiCamera(camera);
                    mUpnpCameras.put(camera.getUUID(), discoveredWifiCamera);
                    mFilteredIPs.add(camera.getIpAddress());
                });
                doNotifyCameraListUpdated();
            } else {
                // A full update rebuilds the address set from scratch, so addresses of dropped
                // cameras leave mFilteredIPs.
                mFilteredIPs.clear();
                Map<String, DiscoveredCamera> newUpnpCameras = new TreeMap<>();
                Stream.of(cameras).forEach(camera -> {
                    DiscoveredCamera discoveredWifiCamera = createDiscoveredWiFiCamera(camera);
                    // Removing each found camera from the old map first keeps it out of the aging
                    // pass below, so a rediscovered camera is never counted as unreachable.
                    mUpnpCameras.remove(discoveredWifiCamera.uuid());
                    newUpnpCameras.put(discoveredWifiCamera.uuid(), discoveredWifiCamera);
                    mFilteredIPs.add(camera.getIpAddress());
                });

                // Only cameras missing from this scan remain here; those under the limit are
                // carried with their count raised and their address kept in the filter set.
                Stream.of(mUpnpCameras.values()).forEach( upnpCamera -> {
                    if(upnpCamera.unreachableCount() < UNREACHABLE_LIMIT_OF_UPNP) {
                        upnpCamera.incUnreachableCount();
                        newUpnpCameras.put(upnpCamera.uuid(), upnpCamera);
                        InetAddress ipAddress = ((WiFiCamera) upnpCamera.averCameraObj()).ipAddress();
                        mFilteredIPs.add(ipAddress);
                    }
                });

                mUpnpCameras = newUpnpCameras;
                doNotifyCameraListUpdated();
            }
        }

        @Override
        public void onIpCamerasDiscovered(boolean updateAll, Collection<UPnPDevice> cameras) {
            // Same partial and full rules as the UPnP handler, except that mFilteredIPs is left
            // alone.
            if (!updateAll) {
                Stream.of(cameras).forEach(camera -> {
                    DiscoveredCamera discoveredWifiCamera = createDiscoveredWiFiCamera(camera);
                    mIpCameras.put(camera.getUUID(), discoveredWifiCamera);
                });
                doNotifyCameraListUpdated();
            } else {
                // Found cameras are removed from the old map before aging so only missing ones are
                // counted.
                Map<String, DiscoveredCamera> newIpCameras = new TreeMap<>();
                Stream.of(cameras).forEach(camera -> {
                    DiscoveredCamera discoveredWifiCamera = createDiscoveredWiFiCamera(camera);
                    mIpCameras.remove(discoveredWifiCamera.uuid());
                    newIpCameras.put(discoveredWifiCamera.uuid(), discoveredWifiCamera);
                });

                Stream.of(mIpCameras.values()).forEach( ipCamera -> {
                    if(ipCamera.unreachableCount() < UNREACHABLE_LIMIT_OF_IP) {
                        ipCamera.incUnreachableCount();
                        newIpCameras.put(ipCamera.uuid(), ipCamera);
                    }
                });

                mIpCameras = newIpCameras;
                doNotifyCameraListUpdated();
            }
        }

        @Override
        public void onWiFiAPsDiscovered(Collection<ScanResult> scanResults) {
            Map<String, DiscoveredCamera> newSmartApCameras = new TreeMap<>();
            Map<String, DiscoveredCamera> newAverWiFiP2pCameras = new TreeMap<>();
            Map<String, GeneralWiFiAP> newOtherAPs = new TreeMap<>();

            // Hidden networks without an SSID are skipped. The prefix checks run in order, so the
            // specific P2P prefix is tested before the general "DIRECT-" rule; other "DIRECT-"
            // SSIDs are dropped, and every remaining SSID is kept as a general access point.
            Stream.of(scanResults).forEach(scanResult -> {
                if (Strings.isNullOrEmpty(scanResult.SSID)) {
                    return;
                }

                if (scanResult.SSID.startsWith("SDC650")) {
                    CameraModel cameraModel = getSmartModelFromSSID(scanResult.SSID);
                    if (cameraModel == null)
                        return;

                    DiscoveredCamera discoveredWiFiCamera = DiscoveredCamera.create(ApModeCameraFactory.create(cameraModel, scanResult), false);
                    // Removing the found SSID from the old map keeps it out of the aging pass
                    // below.
                    mWiFiApCameras.remove(discoveredWiFiCamera.ssid());
                    newSmartApCameras.put(discoveredWiFiCamera.ssid(), discoveredWiFiCamera);
                } else if(scanResult.SSID.startsWith("AVer")) {
                    CameraModel cameraModel = getModelFromSSID(scanResult.SSID);
                    if (cameraModel == null)
                        return;

                    DiscoveredCamera discoveredWiFiCamera = DiscoveredCamera.create(ApModeCameraFactory.create(cameraModel, scanResult), false);
                    mWiFiApCameras.remove(discoveredWiFiCamera.ssid());
                    newSmartApCameras.put(discoveredWiFiCamera.ssid(), discoveredWiFiCamera);
                } else if (scanResult.SSID.startsWith("DIRECT-M15W-")) {
                    CameraModel cameraModel = getModelFromP2pSSID(scanResult.SSID);
                    if (cameraModel == null)
                        return;

                    DiscoveredCamera discoveredWiFiP2pCamera = DiscoveredCamera.create(WiFiP2pCameraFactory.createByNetworkName(cameraModel, scanResult.SSID), false);
                    mWiFiP2pCameras.remove(discoveredWiFiP2pCamera.ssid());
                    newAverWiFiP2pCameras.put(discoveredWiFiP2pCamera.ssid(), discoveredWiFiP2pCamera);
                } else if (!scanResult.SSID.startsWith("DIRECT-")) {
                    mOtherAPs.remove(scanResult.SSID);
                    GeneralWiFiAP generalAP = new GeneralWiFiAP(scanResult);
                    newOtherAPs.put(scanResult.SSID, generalAP);
                }
            });

            // Entries left in the old maps were not seen in this scan; each is kept once more with
            // its count raised, or dropped once it reaches its limit.
            Stream.of(mWiFiApCameras.values()).forEach( wifiApCamera -> {
                if(wifiApCamera.unreachableCount() < UNREACHABLE_LIMIT_OF_WIFI_AP) {
                    wifiApCamera.incUnreachableCount();
                    newSmartApCameras.put(wifiApCamera.ssid(), wifiApCamera);
                }
            });

            Stream.of(mWiFiP2pCameras.values()).forEach( wifiP2pCamera -> {
                if(wifiP2pCamera.unreachableCount() < UNREACHABLE_LIMIT_OF_WIFI_P2P) {
                    wifiP2pCamera.incUnreachableCount();
                    newAverWiFiP2pCameras.put(wifiP2pCamera.ssid(), wifiP2pCamera);
                }
            });

            Stream.of(mOtherAPs.values()).forEach( otherAP -> {
                if(otherAP.unreachableCount() < UNREACHABLE_LIMIT_OF_OTHER_AP) {
                    otherAP.incUnreachableCount();
                    newOtherAPs.put(otherAP.ssid(), otherAP);
                }
            });

            // All three maps are swapped in together, then one notification covers the whole scan.
            mWiFiApCameras = newSmartApCameras;
            mWiFiP2pCameras = newAverWiFiP2pCameras;
            mOtherAPs = newOtherAPs;

            doNotifyCameraListUpdated();
        }

        @Override
        public void onWiFiP2pDevicesDiscovered(Collection<WifiP2pDevice> devices) {

            // Device names go through the same parsing as AP SSIDs, and entries are keyed by
            // camera name rather than SSID.
            Map<String, DiscoveredCamera> newAverWiFiP2pCameras = new TreeMap<>();

            Stream.of(devices).forEach(device -> {
                CameraModel cameraModel = getModelFromSSID(device.deviceName);
                if (cameraModel == null)
                    return;

                DiscoveredCamera discoveredWiFiP2pCamera = DiscoveredCamera.create(WiFiP2pCameraFactory.createByDeviceName(cameraModel, device.deviceName), false);

                mWiFiP2pCameras.remove(discoveredWiFiP2pCamera.cameraName());
                newAverWiFiP2pCameras.put(discoveredWiFiP2pCamera.cameraName(), discoveredWiFiP2pCamera);
            });

            // P2P cameras not reported this time are aged by the same one-miss rule.
            Stream.of(mWiFiP2pCameras.values()).forEach( wifiP2pCamera -> {
                if(wifiP2pCamera.unreachableCount() < UNREACHABLE_LIMIT_OF_WIFI_P2P) {
                    wifiP2pCamera.incUnreachableCount();
                    newAverWiFiP2pCameras.put(wifiP2pCamera.cameraName(), wifiP2pCamera);
                }
            });

            mWiFiP2pCameras = newAverWiFiP2pCameras;

            doNotifyCameraListUpdated();
        }
    }


    // Only UsbCameraScanner will use it for now.
    private class InternalUsbConnectionListener implements UsbCameraScanner.ConnectionListener {

        /**
         * The first connection after attach, while the device is still preparing, is a probe
         * handled here and not passed on; later connections are passed on to the registered USB
         * connection listeners.
         */
        @Override
        public void onUsbCameraConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            DiscoveredCamera discoveredUsbCamera = mPrepareingUsbCameras.get(device.getDeviceId());
            if (discoveredUsbCamera != null) {
                // Prepare in detail

                if (mActivityForUsbCamera == null) {
                    mPrepareingUsbCameras.remove(device.getDeviceId());
                    return;
                }

                UsbCamera usbCamera = (UsbCamera) discoveredUsbCamera.averCameraObj();

                usbCamera.setUsbControlBlock(ctrlBlock);

                UVCCameraHandler usbCameraHandler;
                // Built for the stored activity and opened with the camera's control block; the
                // network-interface command below goes through this handler.
                usbCameraHandler = UVCCameraHandler.createHandler(mActivityForUsbCamera, null, 0, 1280, 720, 1);

                usbCameraHandler.open(usbCamera.getUsbControlBlock());
                usbCamera.setUSBCameraHandler(usbCameraHandler);

                ThreadUtil.sleepSilently(250);

                // The reply is only logged here; the tail MAC used by doGetCameraList is read
                // separately through getTailMacAddr.
                String sendCmdResult = usbCamera.sendGetNetworkInterfaceCmd();
                Log.e(TAG, "### jordan ### tailMacAddr#1 = " + sendCmdResult);

                // The probe ends by disconnecting, and removing the device from the preparing map
                // means its next connection is handled by the else branch.
                usbCamera.disconnect();

                mPrepareingUsbCameras.remove(device.getDeviceId());
                doNotifyCameraListUpdated();

            } else {

                // Any device that connects here is expected to be in mUsbCameras, since
                // onUsbCameraAttached adds it there.
                DiscoveredCamera discoveredCamera = mUsbCameras.get(device.getDeviceId());
                UsbCamera usbCamera = (UsbCamera) discoveredCamera.averCameraObj();
                // The probe is repeated on a real connection while the tail MAC is still unknown;
                // here the handler is closed rather than the camera disconnected, so the
                // connection stays open for the listeners notified below.
                if (usbCamera.getTailMacAddr() == null && mActivityForUsbCamera != null) {

                    usbCamera.setUsbControlBlock(ctrlBlock);

                    UVCCameraHandler usbCameraHandler;
                    usbCameraHandler = UVCCameraHandler.createHandler(mActivityForUsbCamera, null, 0, 1280, 720, 1);

                    usbCameraHandler.open(usbCamera.getUsbControlBlock());
                    usbCamera.setUSBCameraHandler(usbCameraHandler);

                    ThreadUtil.sleepSilently(250);

                    String sendCmdResult = usbCamera.sendGetNetworkInterfaceCmd();
                    Log.e(TAG, "### jordan ### tailMacAddr#2 = " + sendCmdResult);

                    usbCameraHandler.close();
                    doNotifyCameraListUpdated();
                }

                Stream.of(mUsbConnectionListeners).forEach(usbConnectionListener -> usbConnectionListener.onUsbCameraConnect(device, ctrlBlock));
            }
        }

        @Override
        public void onUsbCameraDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            // Disconnects of a preparing device end its probe state and stay internal; others go
            // to the registered USB listeners.
            if (mPrepareingUsbCameras.containsKey(device.getDeviceId())) {
                // Prepare in detail
                mPrepareingUsbCameras.remove(device.getDeviceId());
            } else {
                Stream.of(mUsbConnectionListeners).forEach(usbConnectionListener -> usbConnectionListener.onUsbCameraDisconnect(device, ctrlBlock));
            }
        }

        @Override
        public void onUsbCameraCancel(UsbDevice device) {
            // A cancelled permission or connection request follows the same rule as a disconnect:
            // internal while preparing, forwarded otherwise.
            if (mPrepareingUsbCameras.containsKey(device.getDeviceId())) {
                // Prepare in detail
                mPrepareingUsbCameras.remove(device.getDeviceId());
            } else {
                Stream.of(mUsbConnectionListeners).forEach(usbConnectionListener -> usbConnectionListener.onUsbCameraCancel(device));
            }
        }

    }


}

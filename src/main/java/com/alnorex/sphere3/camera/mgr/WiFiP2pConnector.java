/*
 * Manages a Wi-Fi Direct (P2P) link to camera devices through Android's WifiP2pManager, turning
 * its asynchronous callbacks and broadcasts into listener events. The public calls (init, scan,
 * connect, disconnect, scanThenConnect) check shared flags and a RequestState, then issue one
 * framework request. Each request callback first checks the instance id captured when the request
 * was issued. A broadcast receiver drives the rest: P2P state changes start or tear down the
 * channel, peer changes feed scan results or the scan-then-connect match, and connection changes
 * complete pending connect and disconnect requests. doShutdown advances the instance id, clears
 * all runtime state and tells listeners what was lost, while static helpers convert between the
 * device-name and P2P network-name forms.
 */
package com.alnorex.sphere3.camera.mgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.alnorex.sphere3.camera.util.RequestState;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class WiFiP2pConnector {
    public static final String TAG = WiFiP2pConnector.class.getSimpleName();

    /**
     * Maps a network name to a device name by swapping the 7-character "DIRECT-" prefix for the
     * device prefix; for example "DIRECT-Cam-aabbccddeeff" becomes the device prefix followed by
     * "Cam-aabbccddeeff". Any other prefix gives null.
     */
    public static String networkNameToDeviceName(String networkName) {
        if (!networkName.startsWith("DIRECT-"))
            return null;

        return "AVer" + networkName.substring(7);
    }

    /**
     * Inverse of networkNameToDeviceName: a valid device name with name part "Cam" and address
     * "aabbccddeeff" yields "DIRECT-Cam-aabbccddeeff"; names rejected by parseDeviceName give
     * null.
     */
    public static String deviceNameToNetworkName(String deviceName) {
        String[] parts = parseDeviceName(deviceName);
        if (parts == null)
            return null;

        return "DIRECT-" + parts[0] + "-" + parts[1];
    }

    /**
     * Splits a device name into {name, raw 12-character MAC}, or returns null when the prefix,
     * length or shape is wrong.
     */
    private static String[] parseDeviceName(String deviceName) {
        if (!deviceName.startsWith("AVer"))
            return null;

        // needs "AVer" + at least one name char + '-' + 12-char MAC address
        if (deviceName.length() <= 17)
            return null;

        // Exactly one '-' is allowed after the prefix: "Cam-x-aabbccddeeff" splits into three
        // parts and is rejected, and a name without '-' gives one part.
        final String[] parts = deviceName.substring(4).split("-");
        if (parts.length != 2 || parts[0].length() <= 0 || parts[1].length() != 12)
            return null;

        return parts;
    }

    /**
     * Inserts ':' before every even index after the first, so "aabbccddeeff" becomes
     * "aa:bb:cc:dd:ee:ff"; any length other than 12 gives null.
     */
    private static String transToFormattedMacAddr(String rawMacAddr) {
        if (rawMacAddr.length() != 12)
            return null;

        StringBuilder sd = new StringBuilder();
        for (int i = 0; i < rawMacAddr.length(); ++i) {
            if (i != 0 && i % 2 == 0)
                sd.append(':');
            sd.append(rawMacAddr.charAt(i));
        }

        return sd.toString();
    }

    // fields: primary data
    private Context mContext;
    private WifiP2pManager mWiFiP2pManager;
    private WifiP2pManager.Channel mWiFiP2pChannel;
    private final IntentFilter mWiFiP2pReceiverFilter = new IntentFilter();
    /**
     * Broadcast handler that drives the connector's state; it reads and writes the same fields as
     * the public methods and the request callbacks.
     */
    private BroadcastReceiver mWiFiP2pDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                boolean isP2pEnabled = (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1)
                        == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
                Log.e(TAG, "Receive: WIFI_P2P_STATE_CHANGED_ACTION: mIsInit:" + mIsInit +
                        ", isP2pEnabled: " + isP2pEnabled);

                // Before init completes, an enabled state starts channel setup, and init finishes
                // later in syncConnectionState; a disabled state clears state and, if an init call
                // is waiting, reports failure to the state listeners.
                if (!mIsInit) {
                    if (isP2pEnabled) {
                        mIsP2pEnabled = true;
                        initChannelAndSyncConnectionState();
                    }
                    else {
                        mIsP2pEnabled = false;
                        // Here mIsInit is false, so doShutdown only clears fields and returns
                        // without notifying; the failure report below is the only signal sent.
                        doShutdown(ShutDownCode.P2P_DISABLED);

                        if (mIsActiveInitProc) {
                            mIsActiveInitProc = false;
                            Stream.of(mStateListeners).forEach(l -> l.onWiFiP2pConnectorInitDone(false));
                        }
                    }
                    return;
                }

                // Once initialized, disabling P2P tears down with P2P_DISABLED and notifies
                // listeners; the receiver stays registered, so a later enable re-enters the branch
                // above and initializes again.
                if (!isP2pEnabled)
                    doShutdown(ShutDownCode.P2P_DISABLED);
            }
            else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                Log.e(TAG, "Receive: WIFI_P2P_PEERS_CHANGED_ACTION: mIsInit:" + mIsInit);
                if (!mIsInit)
                    return;

                // Peer lists are fetched only when someone wants them: a pending scan-then-connect
                // or at least one scan listener.
                if (mCurrentScanThenConnectWrapper == null && mScanListeners.isEmpty())
                    return;

                doRequestPeers();
            }
            else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo =
                        (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                Log.e(TAG, "Receive: WIFI_P2P_CONNECTION_CHANGED_ACTION: mIsInit: " + mIsInit +
                        ", networkInfo.isConnected(): " + networkInfo.isConnected());
                if (!mIsInit)
                    return;

                WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);

                // On connect, a repeated event for a group whose owner has the same device name is
                // ignored, so listeners hear each connection once.
                if (networkInfo.isConnected()) {
                    if (mConnectedGroup != null) {
                        if (mConnectedGroup.getOwner().deviceName.equals(group.getOwner().deviceName))
                            return;

                        // connected to another group without a disconnect event in between
                        Log.e(TAG, "Receive: WIFI_P2P_CONNECTION_CHANGED_ACTION: You must lost the connected events.");
                    }

                    mConnectedGroup = group;

                    // A pending connect completes only here, not in the connect onSuccess
                    // callback, which merely stores the wrapper; clearing it and calling done
                    // frees the request state for the next call.
                    if (mCurrentConnectWrapper != null) {
                        mCurrentConnectWrapper = null;
                        mRequestState.done();
                    }

                    Stream.of(mConnectionListeners).forEach(l -> l.onWiFiP2pConnected(mConnectedGroup));
                }
                else {
                    // Disconnect events without a known group are dropped; otherwise the group is
                    // cleared before notifying, so listeners see isConnected() as false.
                    if (mConnectedGroup == null)
                        return;

                    final WifiP2pGroup lostGroup = mConnectedGroup;
                    mConnectedGroup = null;

                    // Completes a pending disconnect the same way a pending connect is completed
                    // above.
                    if (mCurrentDisconnectWrapper != null) {
                        mCurrentDisconnectWrapper = null;
                        mRequestState.done();
                    }

                    Stream.of(mConnectionListeners).forEach(l -> l.onWiFiP2pDisconnected(lostGroup));
                }
            }
        }
    };

    /**
     * Wraps registration of mWiFiP2pDiscoveryReceiver; its isRegistered state decides whether init
     * registers the receiver or reuses it, and whether doShutdown does anything.
     */
    private ReceiverContext mWiFiP2pReceiverContext;
    /**
     * Looper of the thread that called init while the receiver was unregistered; the channel and
     * mNotifier use it.
     */
    private Looper mWorkLooper;
    private Handler mNotifier;
    /**
     * Holds the in-progress flag that refuses overlapping requests, and the instance id that
     * callbacks compare against; doShutdown calls incInstanceIdToDiscardListeners on it.
     */
    private RequestState mRequestState;

    // fields: runtime
    private WifiP2pGroup mConnectedGroup;
    /**
     * True while an init call awaits its outcome, so onWiFiP2pConnectorInitDone(false) is sent
     * only when init was asked for; it starts true in the constructor.
     */
    private boolean mIsActiveInitProc;
    private boolean mIsP2pEnabled;
    /**
     * Set only in syncConnectionState after the group info arrives; every public request requires
     * it.
     */
    private boolean mIsInit;

    // registered listeners for state, scan and connection events
    private Set<StateListener> mStateListeners;
    private Set<ScanListener> mScanListeners;
    private Set<ConnectionListener> mConnectionListeners;

    // the single request currently pending, if any
    private ConnectWrapper mCurrentConnectWrapper;
    private DisconnectWrapper mCurrentDisconnectWrapper;
    private ScanThenConnectWrapper mCurrentScanThenConnectWrapper;
    /**
     * Timeout runnable posted on mNotifier for the pending scan-then-connect; kept so a match or a
     * shutdown can remove it.
     */
    private CancelScanThenConnectTask mCancelScanThenConnectTask;

    private Predicate<WifiP2pDevice> mP2pFilter; // Applied to scan results delivered to mScanListeners


    // functions: primary APIs
    public WiFiP2pConnector(Context context) {
        // Only prepares state; no framework call happens until init. The listener sets are
        // LinkedHashSet, so notifications follow registration order and a listener added twice is
        // held once.
        mContext = context;
        mRequestState = new RequestState();
        mWiFiP2pReceiverContext = new ReceiverContext(mContext, mWiFiP2pDiscoveryReceiver);

        mWiFiP2pReceiverFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mWiFiP2pReceiverFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mWiFiP2pReceiverFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mWiFiP2pReceiverFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        mConnectedGroup = null;
        mIsActiveInitProc = true;
        mIsP2pEnabled = false;
        mIsInit = false;

        mStateListeners = new LinkedHashSet<>();
        mScanListeners = new LinkedHashSet<>();
        mConnectionListeners = new LinkedHashSet<>();

        mCurrentConnectWrapper = null;
        mCurrentDisconnectWrapper = null;
        mCurrentScanThenConnectWrapper = null;
        mCancelScanThenConnectTask = null;
    }

    // return true: initialize request success
    // return false: initialize request fail
    //      1. is already initialized
    //      2. has in progress action
    //      3. WIFI-P2P didn't enabled
    public boolean init(StateListener stateListener) {
        // The listener is kept even if init then returns false, so it still hears later init and
        // shutdown events.
        mStateListeners.add(stateListener);

        if (mIsInit || mRequestState.isInProgress())
            return false;

        mRequestState.makeInProgress();

        // First call: register the receiver with a Handler bound to the calling thread's Looper;
        // init then completes asynchronously once the P2P state broadcast reports enabled.
        if (!mWiFiP2pReceiverContext.isRegistered()) {
            mWorkLooper = Looper.myLooper();
            mNotifier = new Handler(mWorkLooper);
            mIsActiveInitProc = true;
            mWiFiP2pReceiverContext.register(mWiFiP2pReceiverFilter, mNotifier);
            return true;
        }

        // Receiver already registered, as after a P2P_DISABLED shutdown: when P2P is known to be
        // enabled, set up the channel now; otherwise return false.
        if (!mIsP2pEnabled)
            return false;

        mIsActiveInitProc = true;
        initChannelAndSyncConnectionState();
        return true;
    }

    public boolean shutdown() {
        return doShutdown(ShutDownCode.TERMINATED);
    }

    /**
     * Tears down in two phases: every field is copied to a local and cleared first, so listener
     * callbacks that re-enter the connector see a reset state, then notifications use the locals.
     * Returns false only when the receiver is not registered.
     */
    private boolean doShutdown(ShutDownCode shutDownCode) {
        if (!mWiFiP2pReceiverContext.isRegistered())
            return false;

        // Advances the instance id before anything else, so callbacks that captured the old id
        // fail their checks.
        mRequestState.incInstanceIdToDiscardListeners();

        // Captured before TERMINATED nulls mNotifier, so the timeout task can still be removed
        // below.
        Handler notifier = mNotifier;

        // Only TERMINATED unregisters the receiver; P2P_DISABLED keeps it so a later enable
        // broadcast can re-initialize.
        if (shutDownCode == ShutDownCode.TERMINATED) {
            mWiFiP2pReceiverContext.unregister();
            mWorkLooper = null;
            mNotifier = null;
            mIsP2pEnabled = false;
        }

        WifiP2pManager wfp2pMgr = mWiFiP2pManager;
        mWiFiP2pManager = null;

        WifiP2pManager.Channel wfp2pChannel = mWiFiP2pChannel;
        mWiFiP2pChannel = null;

        WifiP2pGroup lastConnectedGroup = mConnectedGroup;
        mConnectedGroup = null;

        ConnectWrapper currentConnectWrapper = mCurrentConnectWrapper;
        mCurrentConnectWrapper = null;

        DisconnectWrapper currentDisconnectWrapper = mCurrentDisconnectWrapper;
        mCurrentDisconnectWrapper = null;

        ScanThenConnectWrapper currentScanThenConnectWrapper = mCurrentScanThenConnectWrapper;
        mCurrentScanThenConnectWrapper = null;

        CancelScanThenConnectTask cancelScanThenConnectTask = mCancelScanThenConnectTask;
        mCancelScanThenConnectTask = null;

        boolean lastIsInit = mIsInit;
        mIsInit = false;

        // A connector that never finished init has nothing to report, so listeners are not told
        // about this shutdown.
        if (!lastIsInit)
            return true;

        if (cancelScanThenConnectTask != null)
            notifier.removeCallbacks(cancelScanThenConnectTask);

        // With a live group, the group is removed and connection listeners get the lost group;
        // otherwise any pending connect or scan-then-connect is reported as failed to its
        // callback.
        if (lastConnectedGroup != null) {
            wfp2pMgr.removeGroup(wfp2pChannel, null);
            Stream.of(mConnectionListeners).forEach(l -> l.onWiFiP2pDisconnected(lastConnectedGroup));
        }
        else {
            if (currentConnectWrapper != null)
                currentConnectWrapper.onFailToConnect();

            if (currentScanThenConnectWrapper != null)
                currentScanThenConnectWrapper.onFailToConnect();
        }

        Stream.of(mStateListeners).forEach(l -> l.onWiFiP2pConnectorShutDown(shutDownCode));
        return true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isP2pEnabled() {
        return mIsP2pEnabled;
    }


    public boolean isConnected() {
        return mConnectedGroup != null;
    }

    public WifiP2pGroup getConnectedGroup() {
        return mConnectedGroup;
    }

    // return true: scan request success
    // return false: scan request fail
    //      1. didn't initialize
    //      2. is connected
    //      3. has in progress action
    public boolean scan(ScanListener scanListener) {
        // The listener stays registered even when the request is refused, so it also receives
        // results of later scans.
        mScanListeners.add(scanListener);

        if (!mIsInit)
            return false;

        if (isConnected())
            return false;

        if (mRequestState.isInProgress())
            return false;

        Log.e(TAG, "Start to scan");
        // Only starts discovery; results reach the scan listeners later through the peers-changed
        // broadcast and doRequestPeers.
        doScan();
        return true;
    }

    // return true: connect request success
    // return false: connect request fail
    //      1. didn't initialize
    //      2. is connected
    //      3. has in progress action
    public boolean connect(WifiP2pDevice device, ConnectCallback connectCallback) {
        if (!mIsInit)
            return false;

        if (isConnected())
            return false;

        if (mRequestState.isInProgress())
            return false;

        // Returning true means the request was issued, not that the link is up; failure arrives
        // through connectCallback and success through onWiFiP2pConnected.
        doConnect(device, connectCallback);
        return true;
    }

    // return true: disconnect request success
    // return false: disconnect request fail
    //      1. didn't initialize
    //      2. hasn't connected
    //      3. has in progress action
    public boolean disconnect(DisconnectCallback disconnectCallback) {
        if (!mIsInit)
            return false;

        if (!isConnected())
            return false;

        if (mRequestState.isInProgress())
            return false;

        // Disconnects by removing the current group; its owner is passed only so a failure can be
        // reported with the owner's device name.
        doDisconnect(getConnectedGroup().getOwner(), disconnectCallback);
        return true;
    }

    public boolean scanThenConnect(String deviceName, ConnectCallback connectCallback) {
        // Default timeout of 10 * 1000 ms, that is 10 seconds, for finding the named device.
        return scanThenConnect(deviceName, connectCallback, 10 * 1000);
    }

    // [deviceName]
    // AVer<DEVICE_NAME>-<MAC_ADDR>
    //
    // [return]
    // true: scan then connect request success
    // false: scan then connect request fail
    //      1. didn't initialize
    //      2. is connected
    //      3. has in progress action
    //      4. deviceName's format error (ex: no prefix - "AVer", delimiter - '-', <MAC_ADDR> part's length != 12)
    public boolean scanThenConnect(String deviceName, ConnectCallback connectCallback, long timeoutMS) {
        if (!mIsInit)
            return false;

        if (isConnected())
            return false;

        if (mRequestState.isInProgress())
            return false;

        // Validates the name format before any framework call, so a malformed name fails at once
        // instead of waiting out the timeout.
        String[] parts = parseDeviceName(deviceName);
        if (parts == null)
            return false;

        parts[1] = transToFormattedMacAddr(parts[1]);
        if (parts[1] == null)
            return false;

        doScanThenConnect(deviceName, connectCallback, timeoutMS);
        return true;
    }

    public boolean registerStateListener(StateListener stateListener) {
        return mStateListeners.add(stateListener);
    }

    public boolean unregisterStateListener(StateListener stateListener) {
        return mStateListeners.remove(stateListener);
    }

    public boolean registerScanListener(ScanListener scanListener) {
        return mScanListeners.add(scanListener);
    }

    public boolean unregisterScanListener(ScanListener scanListener) {
        return mScanListeners.remove(scanListener);
    }

    public boolean registerConnectionListener(ConnectionListener connectionListener) {
        return mConnectionListeners.add(connectionListener);
    }

    public boolean unregisterConnectionListener(ConnectionListener connectionListener) {
        return mConnectionListeners.remove(connectionListener);
    }

    public void setP2pFilter(Predicate<WifiP2pDevice> p2pFilter) {
        mP2pFilter = p2pFilter;
    }


    // functions: private helpers
    private void initChannelAndSyncConnectionState() {
        // Obtains the manager and opens a channel on mWorkLooper, then asks for the current group
        // so init reflects a link that already exists.
        mWiFiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        mWiFiP2pChannel = mWiFiP2pManager.initialize(mContext, mWorkLooper, new WiFiP2pChannelListener());
        syncConnectionState();
    }

    private void syncConnectionState() {
        // Marks a request in progress; the group info callback ends it and then sets mIsInit, so
        // public requests are refused until then. A null group from the framework leaves
        // isConnected() false.
        final int id = mRequestState.captureInstanceIdThenInProgress();
        mWiFiP2pManager.requestGroupInfo(mWiFiP2pChannel, wifiP2pGroup -> {
            if (!mRequestState.checkInstanceId(id))
                return;

            mConnectedGroup = wifiP2pGroup;

            mRequestState.done();
            mIsActiveInitProc = false;
            mIsInit = true;

            Stream.of(mStateListeners).forEach(l -> l.onWiFiP2pConnectorInitDone(true));
        });
    }

    /**
     * Connects with push-button WPS to the device's address. onSuccess leaves the request in
     * progress; it ends in the connection-changed broadcast, through onFailure, or through
     * shutdown.
     */
    private void doConnect(WifiP2pDevice device, ConnectCallback connectCallback) {
        Log.e(TAG, "doConnect: " + device.deviceName);

        final ConnectWrapper connectWrapper = new ConnectWrapper(device, connectCallback);

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;

        final int id = mRequestState.captureInstanceIdThenInProgress();
        mWiFiP2pManager.connect(mWiFiP2pChannel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (!mRequestState.checkInstanceId(id))
                    return;

                Log.e(TAG, "doConnect: onSuccess: " + device.deviceName);
                mCurrentConnectWrapper = connectWrapper;
            }

            @Override
            public void onFailure(int reason) {
                if (!mRequestState.checkInstanceIdThenDone(id))
                    return;

                Log.e(TAG, "doConnect: onFailure: " + device.deviceName);
                connectWrapper.onFailToConnect();
            }
        });
    }

    /**
     * Removes the current group; on success the wrapper waits for the disconnected broadcast,
     * which calls done, while a failure ends the request and calls the callback.
     */
    private void doDisconnect(WifiP2pDevice device, DisconnectCallback disconnectCallback) {
        final DisconnectWrapper disconnectWrapper = new DisconnectWrapper(device, disconnectCallback);

        final int id = mRequestState.captureInstanceId();
        mWiFiP2pManager.removeGroup(mWiFiP2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (!mRequestState.checkInstanceId(id))
                    return;

                mCurrentDisconnectWrapper = disconnectWrapper;
            }

            @Override
            public void onFailure(int reason) {
                if (!mRequestState.checkInstanceIdThenDone(id))
                    return;

                disconnectWrapper.onFailToDisconnect();
            }
        });
    }

    /**
     * Starts discovery and, on success, records the target and posts a timeout on mNotifier;
     * doRequestPeers then looks for the name in each peer list, and CancelScanThenConnectTask
     * fails the request if the delay passes first.
     */
    private void doScanThenConnect(String deviceName, ConnectCallback connectCallback, long timeoutMS) {
        final ScanThenConnectWrapper scanThenConnectWrapper =
                new ScanThenConnectWrapper(deviceName, connectCallback);

        final int id = mRequestState.captureInstanceIdThenInProgress();
        mWiFiP2pManager.discoverPeers(mWiFiP2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (!mRequestState.checkInstanceId(id))
                    return;

                mCurrentScanThenConnectWrapper = scanThenConnectWrapper;
                mCancelScanThenConnectTask = new CancelScanThenConnectTask();
                mNotifier.postDelayed(mCancelScanThenConnectTask, timeoutMS);
            }

            @Override
            public void onFailure(int reason) {
                if (!mRequestState.checkInstanceIdThenDone(id))
                    return;

                scanThenConnectWrapper.onFailToConnect();
            }
        });

    }

    /**
     * Ends the request state as soon as discovery is accepted, so other calls are allowed while
     * peers arrive; a failure sends an empty collection to every scan listener.
     */
    private void doScan() {
        final int id = mRequestState.captureInstanceIdThenInProgress();
        mWiFiP2pManager.discoverPeers(mWiFiP2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (!mRequestState.checkInstanceIdThenDone(id))
                    return;
            }

            @Override
            public void onFailure(int reason) {
                if (!mRequestState.checkInstanceIdThenDone(id))
                    return;

                if (mScanListeners.isEmpty())
                    return;

                Stream.of(mScanListeners).forEach(l -> l.onWiFiP2pDevicesDiscovered(Collections.emptyList()));
            }
        });
    }

    /**
     * Fetches the current peer list and serves either the pending scan-then-connect, which takes
     * priority, or the scan listeners, never both.
     */
    private void doRequestPeers() {
        final int id = mRequestState.captureInstanceId();
        mWiFiP2pManager.requestPeers(mWiFiP2pChannel, wifiP2pDeviceList -> {
            if (!mRequestState.checkInstanceId(id))
                return;

            if (mCurrentScanThenConnectWrapper != null) {
                for (WifiP2pDevice eachDevice : wifiP2pDeviceList.getDeviceList()) {
                    // Only an AVAILABLE peer whose name equals the requested device name exactly
                    // starts a connect; the timeout is removed and the wrapper cleared first, so
                    // the timeout cannot fail a request that is already connecting.
                    if (eachDevice.status != WifiP2pDevice.AVAILABLE)
                        continue;

                    if (!eachDevice.deviceName.equals(mCurrentScanThenConnectWrapper.deviceName()))
                        continue;

                    ConnectCallback connectCallback = mCurrentScanThenConnectWrapper.getConnectCallback();

                    mNotifier.removeCallbacks(mCancelScanThenConnectTask);
                    mCancelScanThenConnectTask = null;

                    mCurrentScanThenConnectWrapper = null;

                    doConnect(eachDevice, connectCallback);
                    break;
                }

                // While a scan-then-connect is pending, peer lists go to nobody else, even when no
                // device matched.
                return;
            }

            if (mScanListeners.isEmpty())
                return;

            Log.e(TAG, "onPeersAvailable #1: " + wifiP2pDeviceList.getDeviceList().size());

            // keep one device per name, sorted by name, passing the optional filter
            Map<String, WifiP2pDevice> scannedResults = new TreeMap<>();
            // Example: peers named "B", "A", "B" give results [A, B]; for each name, the first
            // device that passes the filter is the one kept.
            for (WifiP2pDevice eachDevice : wifiP2pDeviceList.getDeviceList()) {
                if (scannedResults.containsKey(eachDevice.deviceName))
                    continue;

                if (mP2pFilter != null && !mP2pFilter.test(eachDevice))
                    continue;

                scannedResults.put(eachDevice.deviceName, eachDevice);
            }
            Log.e(TAG, "onPeersAvailable #2: " + scannedResults.size());
            // The same values() view of the map is handed to every listener.
            Stream.of(mScanListeners).forEach(l -> l.onWiFiP2pDevicesDiscovered(scannedResults.values()));
        });
    }

    /**
     * Pairs the device being disconnected with its callback; a null callback makes failure
     * reporting a no-op.
     */
    private static class DisconnectWrapper {
        private WifiP2pDevice mDevice;
        private DisconnectCallback mDisconnectCallback;
        public DisconnectWrapper(WifiP2pDevice device, DisconnectCallback disconnectCallback) {
            mDevice = device;
            mDisconnectCallback = disconnectCallback;
        }
        public void onFailToDisconnect() {
            if (mDisconnectCallback == null)
                return;

            mDisconnectCallback.onFailToDisconnect(mDevice.deviceName);
        }
    }

    /**
     * Pairs the device being connected with its callback and reports failure with the device's
     * name, or nothing when no callback was given.
     */
    private static class ConnectWrapper {
        private WifiP2pDevice mDevice;
        private ConnectCallback mConnectCallback;
        public ConnectWrapper(WifiP2pDevice device, ConnectCallback connectCallback) {
            mDevice = device;
            mConnectCallback = connectCallback;
        }
        public void onFailToConnect() {
            if (mConnectCallback == null)
                return;

            mConnectCallback.onFailToConnect(mDevice.deviceName);
        }
    }

    /**
     * Holds the requested name and callback while discovery runs; doRequestPeers takes the
     * callback from it and passes it to doConnect once the device is found.
     */
    private static class ScanThenConnectWrapper {
        private String mDeviceName;
        private ConnectCallback mConnectCallback;
        public ScanThenConnectWrapper(String deviceName, ConnectCallback connectCallback) {
            mDeviceName = deviceName;
            mConnectCallback = connectCallback;
        }
        public void onFailToConnect() {
            if (mConnectCallback == null)
                return;

            mConnectCallback.onFailToConnect(mDeviceName);
        }
        public String deviceName() {
            return mDeviceName;
        }
        public ConnectCallback getConnectCallback() {
            return mConnectCallback;
        }
    }

    /**
     * Timeout for scan-then-connect. It captures the instance id when created, so after a shutdown
     * the check fails and the run does nothing.
     */
    private class CancelScanThenConnectTask implements Runnable {

        private int mInstID;
        public CancelScanThenConnectTask() {
            mInstID = mRequestState.captureInstanceId();
        }

        @Override
        public void run() {
            // Ends the request state before checking the wrapper; when the wrapper is still set,
            // it is cleared and its callback told the connect failed.
            if (!mRequestState.checkInstanceIdThenDone(mInstID))
                return;

            if (mCurrentScanThenConnectWrapper == null)
                return;

            mCancelScanThenConnectTask = null;

            ScanThenConnectWrapper scanThenConnectWrapper = mCurrentScanThenConnectWrapper;
            mCurrentScanThenConnectWrapper = null;

            scanThenConnectWrapper.onFailToConnect();
        }
    }

    /**
     * Channel-loss handler that follows the receiver's disabled path: shut down with P2P_DISABLED
     * and, during a pending init, report init failure.
     */
    private class WiFiP2pChannelListener implements WifiP2pManager.ChannelListener {
        private int mInstID;
        public WiFiP2pChannelListener() {
            mInstID = mRequestState.captureInstanceId();
        }
        @Override
        public void onChannelDisconnected() {
            // The id is captured when the channel is created, so loss of a channel that a later
            // shutdown already discarded is ignored.
            if (!mRequestState.checkInstanceId(mInstID))
                return;

            if (!mIsInit) {
                doShutdown(ShutDownCode.P2P_DISABLED);

                if (mIsActiveInitProc) {
                    mIsActiveInitProc = false;
                    Stream.of(mStateListeners).forEach(l -> l.onWiFiP2pConnectorInitDone(false));
                }

                return;
            }

            doShutdown(ShutDownCode.P2P_DISABLED);
        }
    }


    // interfaces
    public interface StateListener {
        /**
         * isSuccess is true once the group query finishes, false when P2P is disabled or the
         * channel is lost during init.
         */
        void onWiFiP2pConnectorInitDone(boolean isSuccess);
        /**
         * Called only for a connector that had finished init.
         */
        void onWiFiP2pConnectorShutDown(ShutDownCode shutDownCode);
    }

    public interface ScanListener {
        /**
         * Receives the name-deduplicated results sorted by name, or an empty collection when
         * discovery fails.
         */
        void onWiFiP2pDevicesDiscovered(Collection<WifiP2pDevice> wifiP2pDevices);
    }

    public interface ConnectCallback {
        /**
         * Gets the device name of the failed target; success is reported through
         * ConnectionListener instead.
         */
        void onFailToConnect(String deviceName);
    }

    public interface DisconnectCallback {
        void onFailToDisconnect(String deviceName);
    }

    public interface ConnectionListener {
        /**
         * Called for each new group, including a switch to a different owner without a disconnect
         * in between.
         */
        void onWiFiP2pConnected(WifiP2pGroup lastConnectedGroup);
        void onWiFiP2pDisconnected(WifiP2pGroup lostGroup);
    }


    // enums
    public enum ShutDownCode {
        /**
         * TERMINATED comes from shutdown() and unregisters the receiver; P2P_DISABLED keeps it
         * registered.
         */
        TERMINATED,
        P2P_DISABLED,
    }
}

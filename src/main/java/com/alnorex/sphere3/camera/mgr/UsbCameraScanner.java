/*
 * Reports USB devices to listeners through a USBMonitor that init creates. scan registers the
 * monitor and stopScan unregisters it. The monitor's callbacks go to DeviceListener, which posts
 * each one onto the Handler made in init. From there, attach and detach events go to scan
 * listeners after mCameraFilter, and connect, disconnect and cancel events go to connection
 * listeners without it. Every posted callback checks the RequestState instance id captured when
 * the listener was built before it delivers anything.
 */
package com.alnorex.sphere3.camera.mgr;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.alnorex.sphere3.camera.util.RequestState;
import com.serenegiant.usb.USBMonitor;

import java.util.LinkedHashSet;
import java.util.Set;

public class UsbCameraScanner {
    public static final String TAG = UsbCameraScanner.class.getSimpleName();

    private Context mContext;
    private RequestState mRequestState;
    private USBMonitor mUSBMonitor;
    private Handler mNotifier;
    /**
     * Applies only to attach and detach events. A null filter lets every device through.
     */
    private Predicate<UsbDevice> mCameraFilter;
    private Set<ScanListener> mScanListeners;
    private Set<ConnectionListener> mConnectionListeners;
    private boolean mIsInit;

    public UsbCameraScanner(Context context) {
        mContext = context;
        mRequestState = new RequestState();
        mIsInit = false;
        mCameraFilter = null;
        mScanListeners = new LinkedHashSet<>();
        mConnectionListeners = new LinkedHashSet<>();
    }

    public boolean init() {
        if (mIsInit) {
            return false;
        }
        // Binds delivery to the Looper of the thread that calls init, so init must run on a thread
        // that has one. Every listener callback then runs on that thread.
        mNotifier = new Handler(Looper.myLooper());
        // Each init builds a new monitor and DeviceListener, and the DeviceListener captures the
        // instance id current at that moment.
        mUSBMonitor = new USBMonitor(mContext, new DeviceListener(mNotifier));
        mIsInit = true;
        return true;
    }

    public boolean shutdown() {
        if (!mIsInit) {
            return false;
        }
        // This runs before the monitor is torn down, so posts still queued from the old
        // DeviceListener are checked against the changed state.
        mRequestState.incInstanceIdToDiscardListeners();
        if (mUSBMonitor.isRegistered()) {
            mUSBMonitor.unregister();
        }
        mUSBMonitor.destroy();
        mNotifier = null;
        mIsInit = false;
        return true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean scan(ScanListener scanListener) {
        // The listener is kept even when init has not run and false is returned.
        mScanListeners.add(scanListener);
        if (!mIsInit) {
            return false;
        }
        // Scanning stays active until stopScan. Calling scan again while the monitor is registered
        // only adds the listener and returns true.
        doScan();
        return true;
    }

    public boolean stopScan() {
        if (!mIsInit) {
            return false;
        }
        doStopScan();
        return true;
    }

    public boolean registerScanListener(ScanListener listener) {
        return mScanListeners.add(listener);
    }

    public boolean unregisterScanListener(ScanListener listener) {
        return mScanListeners.remove(listener);
    }

    public boolean registerConnectionListener(ConnectionListener listener) {
        return mConnectionListeners.add(listener);
    }

    public boolean unregisterConnectionListener(ConnectionListener listener) {
        return mConnectionListeners.remove(listener);
    }

    public void setCameraFilter(Predicate<UsbDevice> cameraFilter) {
        mCameraFilter = cameraFilter;
    }

    private void doScan() {
        // The register call is skipped when the monitor is already registered, so repeated scans
        // register it only once.
        if (!mUSBMonitor.isRegistered()) {
            mUSBMonitor.register();
        }
    }

    private void doStopScan() {
        if (mUSBMonitor.isRegistered()) {
            mUSBMonitor.unregister();
        }
    }

    public interface ScanListener {
        void onUsbCameraAttached(USBMonitor usbMonitor, UsbDevice usbDevice);

        void onUsbCameraDetached(UsbDevice usbDevice);
    }

    public interface ConnectionListener {
        void onUsbCameraConnect(UsbDevice usbDevice, USBMonitor.UsbControlBlock controlBlock);

        void onUsbCameraDisconnect(UsbDevice usbDevice, USBMonitor.UsbControlBlock controlBlock);

        void onUsbCameraCancel(UsbDevice usbDevice);
    }

    private class DeviceListener implements USBMonitor.OnDeviceConnectListener {

        private int mInstID;
        private Handler mBgNotifier;

        public DeviceListener(Handler bgNotifier) {
            // The id is captured once per listener, not once per scan. stopScan followed by scan
            // keeps delivering under the same id until shutdown.
            mInstID = mRequestState.captureInstanceId();
            mBgNotifier = bgNotifier;
        }

        @Override
        public void onAttach(final UsbDevice usbDevice) {
            // Posting runs the instance check, the filter and the delivery on the init thread.
            // mCameraFilter and the listener set are read when the post runs, not when the
            // callback arrives.
            mBgNotifier.post(() -> {
                if (!mRequestState.checkInstanceId(mInstID)) {
                    return;
                }
                // A device that fails the filter is not reported to any scan listener.
                if (mCameraFilter != null && !mCameraFilter.test(usbDevice)) {
                    return;
                }
                Stream.of(mScanListeners).forEach(l -> l
                        .onUsbCameraAttached(mUSBMonitor, usbDevice));
            });
        }

        @Override
        public void onDettach(final UsbDevice usbDevice) {
            mBgNotifier.post(() -> {
                if (!mRequestState.checkInstanceId(mInstID)) {
                    return;
                }
                if (mCameraFilter != null && !mCameraFilter.test(usbDevice)) {
                    return;
                }
                Stream.of(mScanListeners).forEach(l -> l
                        .onUsbCameraDetached(usbDevice));
            });
        }

        @Override
        public void onConnect(final UsbDevice usbDevice,
                final USBMonitor.UsbControlBlock controlBlock,
                boolean createNew) {
            mBgNotifier.post(() -> {
                if (!mRequestState.checkInstanceId(mInstID)) {
                    return;
                }
                // Connection events skip mCameraFilter, so connection listeners hear about every
                // device the monitor reports.
                Stream.of(mConnectionListeners).forEach(l -> l
                        .onUsbCameraConnect(usbDevice, controlBlock));
            });
        }

        @Override
        public void onDisconnect(final UsbDevice usbDevice,
                final USBMonitor.UsbControlBlock controlBlock) {
            mBgNotifier.post(() -> {
                if (!mRequestState.checkInstanceId(mInstID)) {
                    return;
                }
                Stream.of(mConnectionListeners).forEach(l -> l
                        .onUsbCameraDisconnect(usbDevice, controlBlock));
            });
        }

        @Override
        public void onCancel(final UsbDevice usbDevice) {
            mBgNotifier.post(() -> {
                if (!mRequestState.checkInstanceId(mInstID)) {
                    return;
                }
                Stream.of(mConnectionListeners).forEach(l -> l
                        .onUsbCameraCancel(usbDevice));
            });
        }
    }
}

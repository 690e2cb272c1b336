/*
 * Stand-in for the USB camera library's device monitor (com.serenegiant.usb.USBMonitor). The real
 * library is not served by any registry here. It watches Android's UsbManager: while registered it
 * reports the devices already listed and those attached or detached later, asks the user's
 * permission for a device and, once granted, hands out a UsbControlBlock that holds the opened
 * connection. Only the members the app calls.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class USBMonitor {
    private static final String TAG = USBMonitor.class.getSimpleName();

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final String mPermissionAction;
    /** Opened devices by device name. */
    private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    private PendingIntent mPermissionIntent;
    private boolean mDestroyed;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mListener = listener;
        mPermissionAction = mContext.getPackageName() + ".USB_PERMISSION";
    }

    /**
     * Starts watching: listens for attach, detach and permission results, then reports every
     * device UsbManager already lists through onAttach.
     */
    public synchronized void register() {
        if (mDestroyed || mPermissionIntent != null) {
            return;
        }
        // Explicit and mutable, so the system can add the device and the result to it.
        Intent intent = new Intent(mPermissionAction).setPackage(mContext.getPackageName());
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
        IntentFilter filter = new IntentFilter(mPermissionAction);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
        for (UsbDevice device : getDeviceList()) {
            mListener.onAttach(device);
        }
    }

    public synchronized void unregister() {
        if (mPermissionIntent == null) {
            return;
        }
        mPermissionIntent = null;
        try {
            mContext.unregisterReceiver(mUsbReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver was not registered", e);
        }
    }

    public synchronized boolean isRegistered() {
        return mPermissionIntent != null;
    }

    /**
     * Stops watching and closes every opened device; the monitor cannot be used afterwards.
     */
    public void destroy() {
        unregister();
        List<UsbControlBlock> blocks;
        synchronized (this) {
            mDestroyed = true;
            blocks = new ArrayList<>(mCtrlBlocks.values());
            mCtrlBlocks.clear();
        }
        for (UsbControlBlock block : blocks) {
            block.close();
        }
    }

    private List<UsbDevice> getDeviceList() {
        if (mUsbManager == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(mUsbManager.getDeviceList().values());
    }

    /**
     * Connects at once when permission is already held, otherwise asks the user; the answer
     * arrives as onConnect or onCancel.
     * @return false if the device is null or the request could not be made.
     */
    public boolean requestPermission(UsbDevice device) {
        // The stub returns true once connected or asked and false on failure, with no onCancel for
        // a null device; the library's USBMonitor does the reverse, returning true when the
        // request failed, and calls onCancel for a null device too.
        if (device == null || mUsbManager == null || mDestroyed) {
            return false;
        }
        if (mUsbManager.hasPermission(device)) {
            processConnect(device);
            return true;
        }
        PendingIntent intent = mPermissionIntent;
        if (intent == null) {
            // Not registered: no one would hear the answer.
            mListener.onCancel(device);
            return false;
        }
        try {
            mUsbManager.requestPermission(device, intent);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "requestPermission failed", e);
            mListener.onCancel(device);
            return false;
        }
    }

    private void processConnect(UsbDevice device) {
        UsbControlBlock block;
        boolean createNew = false;
        synchronized (this) {
            block = mCtrlBlocks.get(device.getDeviceName());
            if (block == null) {
                UsbDeviceConnection connection = mUsbManager.openDevice(device);
                if (connection == null) {
                    block = null;
                } else {
                    block = new UsbControlBlock(this, connection);
                    mCtrlBlocks.put(device.getDeviceName(), block);
                    createNew = true;
                }
            }
        }
        if (block == null) {
            Log.w(TAG, "could not open " + device.getDeviceName());
            mListener.onCancel(device);
            return;
        }
        // The stub calls the listener directly; the library's monitor posts its listener calls to
        // its own worker thread.
        mListener.onConnect(device, block, createNew);
    }

    private void processDettach(UsbDevice device) {
        UsbControlBlock block;
        synchronized (this) {
            block = mCtrlBlocks.remove(device.getDeviceName());
        }
        if (block != null) {
            block.close();
            mListener.onDisconnect(device, block);
        }
        mListener.onDettach(device);
    }

    private synchronized void removeCtrlBlock(UsbControlBlock block) {
        mCtrlBlocks.values().remove(block);
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDestroyed) {
                return;
            }
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (mPermissionAction.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                        || mUsbManager.hasPermission(device)) {
                    processConnect(device);
                } else {
                    mListener.onCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                processDettach(device);
            }
        }
    };

    /**
     * Told as devices come and go. Calls come on the thread that registered the monitor, or on
     * the thread that asked for permission when it was already held.
     */
    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        /**
         * @param createNew true when the device was opened for this call, false when it was
         *                  already open.
         */
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        /**
         * Permission was refused or the device could not be opened.
         */
        void onCancel(UsbDevice device);
    }

    /**
     * An opened device connection, until closed.
     */
    public static final class UsbControlBlock {
        private final USBMonitor mMonitor;
        private UsbDeviceConnection mConnection;

        private UsbControlBlock(USBMonitor monitor, UsbDeviceConnection connection) {
            mMonitor = monitor;
            mConnection = connection;
        }

        public synchronized boolean isClosed() {
            return mConnection == null;
        }

        public void close() {
            UsbDeviceConnection connection;
            synchronized (this) {
                connection = mConnection;
                mConnection = null;
            }
            if (connection != null) {
                connection.close();
                mMonitor.removeCtrlBlock(this);
            }
        }
    }
}

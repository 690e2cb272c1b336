/*
 * Lists nearby Wi-Fi access points for listeners. scan passes the scan-results receiver, its
 * filter and the Handler made in init to ReceiverContext.register, then asks WifiManager to start
 * a scan. Each broadcast reads the current results, keeps one result per SSID that passes
 * mApFilter, and hands them to every listener. stopScan and shutdown unregister the receiver.
 */
package com.alnorex.sphere3.camera.mgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class WiFiApScanner {
    public static final String TAG = WiFiApScanner.class.getSimpleName();

    private Context mContext;
    private Handler mNotifier;
    private final IntentFilter mWiFiApDiscoveryReceiverFilter = new IntentFilter();
    /**
     * The receiver is not unregistered after a delivery, so every scan-results broadcast until
     * stopScan or shutdown reaches the listeners again.
     */
    private BroadcastReceiver mWiFiApDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager =
                    (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = wifiManager.getScanResults();
            Log.e(TAG, "WiFiApDiscoveryReceiver #1: " + scanResults.size());

            // Keep the first result per SSID that passes the filter
            TreeMap<String, ScanResult> ssids = new TreeMap<>();
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult sr = scanResults.get(i);
                // The SSID check comes before the filter, so if the first result for an SSID fails
                // the filter, a later one with the same SSID can still be kept. Example: A
                // rejected, then A accepted, then B accepted gives A mapped to the second A, plus
                // B.
                if (!ssids.containsKey(sr.SSID)) {
                    if (mApFilter == null || mApFilter.test(sr)) {
                        ssids.put(sr.SSID, sr);
                    }
                }
            }
            Log.e(TAG, "WiFiApDiscoveryReceiver #2: " + ssids.size());
            // Values come out of the TreeMap in SSID order. With no results, listeners still
            // receive an empty collection.
            Collection<ScanResult> aps = ssids.values();
            Stream.of(mScanListeners).forEach(l ->
                    l.onWiFiAPsDiscovered(aps)
            );
        }
    };
    private ReceiverContext mWiFiApDiscoveryReceiverContext;
    private Set<ScanListener> mScanListeners;
    /**
     * A null filter keeps every result.
     */
    private Predicate<ScanResult> mApFilter;
    private boolean mIsInit;

    public WiFiApScanner(Context context) {
        mContext = context;
        mWiFiApDiscoveryReceiverContext = new ReceiverContext(mContext, mWiFiApDiscoveryReceiver);
        mWiFiApDiscoveryReceiverFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIsInit = false;
        mScanListeners = new LinkedHashSet<>();
    }

    public boolean init() {
        if (mIsInit) {
            return false;
        }
        // Captures the Looper of the thread that calls init. scan later passes this handler to
        // ReceiverContext.register.
        mNotifier = new Handler(Looper.myLooper());
        mIsInit = true;
        return true;
    }

    public boolean shutdown() {
        if (!mIsInit) {
            return false;
        }
        mWiFiApDiscoveryReceiverContext.unregister();
        mNotifier = null;
        mIsInit = false;
        return true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean scan(ScanListener scanListener) {
        // The listener is kept even when false is returned because init has not run.
        mScanListeners.add(scanListener);
        if (!mIsInit) {
            return false;
        }
        Log.e(TAG, "Start to scan");
        mWiFiApDiscoveryReceiverContext.register(mWiFiApDiscoveryReceiverFilter, mNotifier);
        WifiManager wifiManager =
                (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // scan returns true once the scan is requested. Results arrive later through the receiver.
        wifiManager.startScan();
        return true;
    }

    public boolean stopScan() {
        if (!mIsInit) {
            return false;
        }
        mWiFiApDiscoveryReceiverContext.unregister();
        return true;
    }

    public boolean registerScanListener(ScanListener listener) {
        return mScanListeners.add(listener);
    }

    public boolean unregisterScanListener(ScanListener listener) {
        return mScanListeners.remove(listener);
    }

    public void setApFilter(Predicate<ScanResult> apFilter) {
        mApFilter = apFilter;
    }

    public interface ScanListener {
        void onWiFiAPsDiscovered(Collection<ScanResult> aps);
    }
}

/*
 * Wraps one Wi-Fi scan result for an ordinary access point. It exposes the BSSID, SSID and
 * capability string, an unreachable counter that callers drive, and a secure-or-open
 * classification that WiFiHelper computes lazily.
 */
package com.alnorex.sphere3.camera.model;

import android.net.wifi.ScanResult;

import com.alnorex.sphere3.model.wifi.WiFiHelper;

/**
 * Stands for those general WiFi APs, e.g. those WiFi APs on your wireless router.
 */
public class GeneralWiFiAP {
    private ScanResult mScanResult;
    private int mUnreachableCount;
    private NetworkType mNetworkType;

    public GeneralWiFiAP(ScanResult scanResult) {
        mScanResult = scanResult;
        // Null means the classification has not been computed yet.
        mNetworkType = null;
        resetUnreachableCount();
    }

    public String bssid() {
        return mScanResult.BSSID;
    }

    public String ssid() {
        return mScanResult.SSID;
    }

    public String capabilities() {
        return mScanResult.capabilities;
    }

    public int unreachableCount() {
        return mUnreachableCount;
    }

    public void resetUnreachableCount() {
        mUnreachableCount = 0;
    }

    public void incUnreachableCount() {
        mUnreachableCount++;
    }

    public enum NetworkType {
        SECURE,
        OPEN
    }

    public NetworkType networkType() {
        cacheNetworkType();
        return mNetworkType;
    }

    /**
     * Same test as networkType() == SECURE, sharing the same cache.
     */
    public boolean isSecureNetwork() {
        cacheNetworkType();
        return (mNetworkType == NetworkType.SECURE);
    }

    /**
     * Asks WiFiHelper only while the field is null, so the check runs at most once per instance
     * and later calls reuse the stored type.
     */
    private void cacheNetworkType() {
        if (mNetworkType == null) {
            if (WiFiHelper.isSecureNetwork(mScanResult)) {
                mNetworkType = NetworkType.SECURE;
            } else {
                mNetworkType = NetworkType.OPEN;
            }
        }
    }


}

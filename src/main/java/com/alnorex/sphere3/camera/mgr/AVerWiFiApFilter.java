/*
 * Accepts a Wi-Fi scan result only if its SSID is non-empty and starts with neither the stored
 * prefix nor "DIRECT-".
 */
package com.alnorex.sphere3.camera.mgr;

import android.net.wifi.ScanResult;

import com.annimon.stream.function.Predicate;
import com.google.common.base.Strings;

public class AVerWiFiApFilter implements Predicate<ScanResult>
{
    private String mNamePrefix;

    public AVerWiFiApFilter()
    {
        mNamePrefix = "AVer";
    }

    @Override
    public boolean test(ScanResult ap) {
        return !Strings.isNullOrEmpty(ap.SSID) && !ap.SSID.startsWith(mNamePrefix) && !ap.SSID.startsWith("DIRECT-");
    }
}

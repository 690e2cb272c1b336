/*
 * Accepts a Wi-Fi Direct peer whose name is non-empty, starts with the stored prefix, has a '-'
 * after that prefix, and whose status is AVAILABLE.
 */
package com.alnorex.sphere3.camera.mgr;

import android.net.wifi.p2p.WifiP2pDevice;

import com.annimon.stream.function.Predicate;
import com.google.common.base.Strings;

public class AVerWiFiP2pFilter implements Predicate<WifiP2pDevice>
{
    private String mNamePrefix;

    public AVerWiFiP2pFilter()
    {
        mNamePrefix = "AVer";
    }

    @Override
    public boolean test(WifiP2pDevice device)
    {
        // The dash search begins at the prefix length, so the prefix followed by "-01" passes, but
        // a name with no dash after the prefix fails.
        return !Strings.isNullOrEmpty(device.deviceName) && device.deviceName.startsWith(mNamePrefix)
                && device.deviceName.indexOf('-', mNamePrefix.length()) != -1
                && device.status == WifiP2pDevice.AVAILABLE;
    }
}

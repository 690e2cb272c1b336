/*
 * Fetches the system WifiManager from the application context on the first call and caches it in a
 * static field, so later calls return that same instance whatever context they pass.
 */
package com.alnorex.sphere3.model.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SingleWiFiManger {
    private static WifiManager sManager;

    public static WifiManager getWifiManager(Context context) {
        if (sManager == null) {
            Context appContext = context.getApplicationContext();
            sManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        }
        return sManager;
    }
}

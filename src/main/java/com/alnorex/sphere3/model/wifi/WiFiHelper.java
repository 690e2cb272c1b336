/*
 * Static helpers over the Android WiFi stack: they read the current connection through the shared
 * WifiManager from SingleWiFiManger, quote and unquote SSIDs, and add, enable or remove saved
 * WifiConfiguration entries. Each of the three connect methods finds the first saved entry whose
 * SSID equals the wanted name, then disconnects, disables the current network id, enables the
 * match and reconnects, returning whether a match was found. Any exception in those methods yields
 * false. The two specifier methods instead file a NetworkRequest for a WiFi network whose SSID
 * starts with the given text, only on Android Q and later, and report through the caller's
 * callback.
 */
package com.alnorex.sphere3.model.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.util.Log;

import com.google.common.base.Strings;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A helper class for WiFi connectivity.
 */
public class WiFiHelper {
    public static final String TAG = WiFiHelper.class.getSimpleName();

    /**
     * Check if WiFi is enabled
     */
    public static boolean isWiFiEnabled(Context context) {
        WifiManager wifiManager = SingleWiFiManger.getWifiManager(context);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Check if WiFi is connected
     */
    public static boolean isWiFiConnected(Context context) {
        // When the radio is off, connection info is never queried and the result is false.
        if (!isWiFiEnabled(context))
            return false;

        WifiManager wifiManager = SingleWiFiManger.getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int networkId = wifiInfo.getNetworkId();
        // WifiInfo reports network id -1 when it is not associated with any saved network, so any
        // other id counts as connected.
        return networkId != -1;
    }

    /**
     * Get current WiFi BSSID
     */
    @Nullable
    public static String getWiFiBSSID(Context context) {
        WifiManager wifiManager = SingleWiFiManger.getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getBSSID();
    }

    /**
     * Get current WiFi SSID with quotes.
     */
    public static String getWiFiQuotedSSID(Context context) {
        WifiManager wifiManager = SingleWiFiManger.getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The SSID comes back as WifiInfo gives it, usually wrapped in double quotes (for example
        // "\"Lab\""), so callers compare it with quoteSSID output or strip it with
        // unquoteQuotedSSID.
        return wifiInfo.getSSID();
    }

    /**
     * Unquote a quoted SSID.
     */
    public static String unquoteQuotedSSID(String ssid) {
        // The length check stops a lone quote character, which both starts and ends with a quote,
        // from reaching substring(1, 0) and throwing. For example, "\"Lab\"" (5 chars) becomes
        // substring(1, 4) = "Lab", while "Lab" or "\"Lab" are returned unchanged.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }

        return ssid;
    }

    /**
     * Quote an SSID
     */
    public static String quoteSSID(String ssid) {
        // Quotes are added unconditionally, so an already quoted name is double-wrapped, and a
        // null name becomes "\"null\"" through string concatenation.
        return "\"" + ssid + "\"";
    }

    /**
     * Connect to an open WiFi
     */
    public static boolean connectToOpenWiFi(Context context, String ssid) {
        try {
            WifiManager wifiManager = SingleWiFiManger.getWifiManager(context.getApplicationContext());
            // Captured before the new entry is added, so its network id is the connection that
            // gets disabled later.
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            // Create a new SSID entry.
            String quotedSSID = "\"" + ssid + "\"";

            // Create configuration class.
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            // Saved WifiConfiguration SSIDs are stored in double quotes, which lets the equals
            // check below find this entry after it is added.
            wifiConfiguration.SSID = quotedSSID;
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            // Add network
            wifiManager.addNetwork(wifiConfiguration);

            // The id returned by addNetwork is ignored; the saved list is searched instead, so the
            // first entry in list order with the same quoted SSID is the one enabled, even if it
            // was saved earlier.
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            // A null list returns false before anything is disconnected.
            if (configuredNetworks == null)
                return false;

            boolean isConnected = false;
            for (WifiConfiguration network : configuredNetworks) {
                // Entries with a null or empty SSID are skipped so equals is never reached for
                // them.
                if (!Strings.isNullOrEmpty(network.SSID)) {
                    if (network.SSID.equals(quotedSSID)) {
                        // Disconnect before connect to new SSID
                        wifiManager.disconnect();

                        if (connectionInfo != null) {
                            wifiManager.disableNetwork(connectionInfo.getNetworkId());
                        }

                        // Passing true asks the framework to connect to this entry; the disconnect
                        // and disable above keep the old network from being picked instead.
                        wifiManager.enableNetwork(network.networkId, true);
                        wifiManager.reconnect();

                        // True only means a matching entry was found and enabled; the link may not
                        // be up when this returns.
                        isConnected = true;
                        break;
                    }
                }
            }

            return isConnected;

        } catch (Exception e) {
            // Any failure, for example a SecurityException from the framework, is reported as
            // false with no log.
            return false;
        }
    }

    /**
     * Connect to a secure WiFi
     */
    public static boolean connectToSecureWiFi(Context context, String ssid, String pwd) {
        try {
            WifiManager wifiManager = SingleWiFiManger.getWifiManager(context.getApplicationContext());
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            // Create a new SSID entry.
            String quotedSSID = "\"" + ssid + "\"";

            // Create configuration class.
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = quotedSSID;
            // A quoted preSharedKey is read as an ASCII passphrase rather than a raw hex key.
            wifiConfiguration.preSharedKey = "\"" + pwd + "\"";
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
            // Both TKIP and CCMP are allowed for the group and pairwise ciphers, so WPA and WPA2
            // PSK access points both match this configuration.
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            // Add network
            wifiManager.addNetwork(wifiConfiguration);

            // From here on, the flow and return rules are the same as in connectToOpenWiFi.
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null)
                return false;

            boolean isConnected = false;
            for (WifiConfiguration network : configuredNetworks) {
                if (!Strings.isNullOrEmpty(network.SSID)) {
                    if (network.SSID.equals(quotedSSID)) {
                        // Disconnect before connect to new SSID
                        wifiManager.disconnect();

                        if (connectionInfo != null) {
                            wifiManager.disableNetwork(connectionInfo.getNetworkId());
                        }

                        wifiManager.enableNetwork(network.networkId, true);
                        wifiManager.reconnect();

                        isConnected = true;
                        break;
                    }
                }
            }

            return isConnected;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Below Android Q no request is made and the callback is never registered, so the caller gets
     * no signal at all.
     */
    public static void networkSprcifierToConnectOpenWiFi(ConnectivityManager cm, String spaceAP,
                                                         ConnectivityManager.NetworkCallback networkCallback) {
        // Use NetworkSpecifier to connect to the AP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Log.d(TAG, "----- usingNetworkSprcifierToConnect Open SSID = " + spaceAP);

            // PATTERN_PREFIX matches any SSID that starts with spaceAP, so "Cam" would match both
            // "Cam-01" and "Camera".
            WifiNetworkSpecifier specifier =
                    new WifiNetworkSpecifier.Builder()
                            .setSsidPattern(new PatternMatcher(spaceAP, PatternMatcher.PATTERN_PREFIX))
                            .build();

            // Removing the INTERNET capability lets an access point with no internet access
            // satisfy the request.
            NetworkRequest request =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                            .setNetworkSpecifier(specifier)
                            .build();

            // Results arrive asynchronously on networkCallback, and the request stays active until
            // the caller unregisters that callback with the ConnectivityManager.
            cm.requestNetwork(request, networkCallback);
        }
    }

    /**
     * Same request as the open variant, except the specifier only matches WPA2 networks using pwd
     * as the passphrase; below Android Q nothing happens.
     */
    public static void networkSprcifierToConnectSecureWiFi(ConnectivityManager cm, String spaceAP, String pwd,
                                                           ConnectivityManager.NetworkCallback networkCallback) {
        // Use NetworkSpecifier to connect to the AP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Log.d(TAG, "----- usingNetworkSprcifierToConnect conf SSID = " + spaceAP);

            WifiNetworkSpecifier specifier =
                    new WifiNetworkSpecifier.Builder()
                            .setSsidPattern(new PatternMatcher(spaceAP, PatternMatcher.PATTERN_PREFIX))
                            .setWpa2Passphrase(pwd)
                            .build();

            NetworkRequest request =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                            .setNetworkSpecifier(specifier)
                            .build();

            cm.requestNetwork(request, networkCallback);
        }
    }

    /**
     * connect to saved WiFi Setting
     */
    public static boolean connectToSavedWiFi(Context context, String ssid) {
        try {
            WifiManager wifiManager = SingleWiFiManger.getWifiManager(context.getApplicationContext());
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null)
                return false;

            boolean isConnected = false;
            for (WifiConfiguration network : configuredNetworks) {
                if (!Strings.isNullOrEmpty(network.SSID)) {
                    if (network.SSID.equals(ssid)) {
                        // Disconnect before connect to new SSID
                        wifiManager.disconnect();

                        if (connectionInfo != null) {
                            wifiManager.disableNetwork(connectionInfo.getNetworkId());
                        }

                        wifiManager.enableNetwork(network.networkId, true);
                        wifiManager.reconnect();

                        isConnected = true;
                        break;
                    }
                }
            }

            return isConnected;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Remove a saved WiFi access point
     */
    public static boolean removeWiFiAccessPoint(Context context, String ssid) {
        try {
            // Unlike connectToSavedWiFi, this quotes the name itself, so callers pass the plain
            // SSID.
            String quotedSSID = quoteSSID(ssid);

            WifiManager wifiManager = SingleWiFiManger.getWifiManager(context.getApplicationContext());
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null)
                return false;

            boolean isRemoved = false;
            for (WifiConfiguration network : configuredNetworks) {
                if (!Strings.isNullOrEmpty(network.SSID)) {
                    if (network.SSID.equals(quotedSSID)) {
                        // Only the first matching entry is removed, and the return value of
                        // removeNetwork is not checked.
                        wifiManager.removeNetwork(network.networkId);
                        isRemoved = true;
                        break;
                    }
                }
            }

            return isRemoved;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param scan
     * @return boolean value that is true if network encryption is Secure type(WEP/WPA/WPA2), else return false
     */
    public static boolean isSecureNetwork(ScanResult scan) {
        boolean openNetwork = false;
        // Text is upper-cased so lower-case capability tags still match.
        String capabilities = scan.capabilities.toUpperCase();
        // WEP Network, WPA or WPA2 networks
        if (capabilities.contains("WEP")) {
            // WEP Network
            openNetwork = false;
            Log.d(TAG, scan.SSID + " capabilities : WEP");
        } else if (capabilities.contains("WPA") || capabilities.contains("WPA2")) {
            // WPA or WPA2 network
            openNetwork = false;
            Log.d(TAG, scan.SSID + " capabilities : WPA or WPA2");
        } else {
            // Open Network
            openNetwork = true;
            Log.d(TAG, scan.SSID + " capabilities : Open Network");
        }
        // The flag is inverted on return, so "[ESS]" gives false and "[WEP][ESS]" gives true.
        return !openNetwork;
    }

}

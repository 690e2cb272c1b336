package com.alnorex.sphere3.camera.model;

/**
 * Identity getters that a UPnP-discovered network camera adds to the wireless camera commands.
 */
public interface WiFiCamera extends WirelessCamera {
    String cameraName();
    String macAddress();
    String uuid();
    String bssid();
    String ssid();
}

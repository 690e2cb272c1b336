/*
 * Identity getters that an access-point-mode camera adds to the wireless camera commands.
 */
package com.alnorex.sphere3.camera.model;

public interface ApModeCamera extends WirelessCamera {
    String cameraName();
    String bssid();
    String ssid();
}

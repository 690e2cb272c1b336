package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraModel;

/**
 * Identity a Wi-Fi Direct camera must provide: model, camera name, device name and SSID.
 */
public abstract class WiFiP2pCamera {
    public abstract CameraModel cameraModel();
    public abstract String cameraName();

    public abstract String deviceName();

    public abstract String ssid();
}

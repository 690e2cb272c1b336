/*
 * Holds the fixed identity of a Wi-Fi Direct camera: its model, device name and camera name, with
 * the SSID set from the camera name. No setters exist, so the values never change after
 * construction.
 */
package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraModel;

public class AVerWiFiP2pCamera extends WiFiP2pCamera {
    private CameraModel mCameraModel;
    private String mDeviceName;
    private String mCameraName;

    private String mSSID;

    /**
     * Arguments are stored as given without checks; the factory methods supply a device name and
     * network name derived from each other.
     */
    public AVerWiFiP2pCamera(CameraModel cameraModel, String deviceName, String cameraName) {
        mCameraModel = cameraModel;
        mCameraName = cameraName;
        mDeviceName = deviceName;

        // The SSID is taken from the camera name
        mSSID = mCameraName;
    }

    @Override
    public CameraModel cameraModel() {
        return mCameraModel;
    }

    @Override
    public String cameraName() {
        return mCameraName;
    }

    @Override
    public String deviceName() {
        return mDeviceName;
    }

    @Override
    public String ssid() {
        return mSSID;
    }


}

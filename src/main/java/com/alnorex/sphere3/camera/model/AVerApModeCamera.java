/*
 * Wraps a camera found in a Wi-Fi scan as an access-point-mode camera. The scan result's SSID
 * supplies both the camera name and the SSID, and its BSSID is kept. The base class gets a fixed
 * protocol-default address rather than a discovered one.
 */
package com.alnorex.sphere3.camera.model;

import android.net.wifi.ScanResult;

import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;

public class AVerApModeCamera extends AVerWirelessCameraBase implements ApModeCamera {
    private String mCameraName;
    private String mSSID;
    private String mBSSID;
    public static final String TAG = AVerApModeCamera.class.getSimpleName();

    /* package-private */ AVerApModeCamera(CameraModel cameraModel, ScanResult scanResult) {
        // The address is a constant, so every AP-mode camera built here shares it, and only the
        // scan fields tell instances apart.
        super(cameraModel, ProtocolConstant.DEFAULT_AP_MODE_CAMERA_IP_ADDR);
        mCameraName = scanResult.SSID;
        mBSSID = scanResult.BSSID;
        mSSID = scanResult.SSID;
    }

    @Override
    public String cameraName() {
        return mCameraName;
    }

    @Override
    public String ssid() {
        return mSSID;
    }

    @Override
    public String bssid() {
        return mBSSID;
    }
}

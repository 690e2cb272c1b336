/*
 * Builds a network camera from a UPnP discovery record. The device's IP address goes to the base
 * class, and its name, MAC address, UUID, BSSID and SSID are copied once into fields that the
 * WiFiCamera getters return unchanged.
 */
package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.UPnPDevice;

public class AVerWiFiCamera extends AVerWirelessCameraBase implements WiFiCamera {
    private String mCameraName;
    private String mMacAddress;
    private String mUUID;
    private String mBSSID;
    private String mSSID;
    public static final String TAG = AVerWiFiCamera.class.getSimpleName();

    /* package-private */ AVerWiFiCamera(UPnPDevice upnpDevice, CameraModel cameraModel) {
        super(cameraModel, upnpDevice.getIpAddress());
        // Prefers the friendly name and falls back to the model name. For example, a device with
        // no friendly name but model name "X" is named "X". If both are null, the name is null.
        mCameraName = (upnpDevice.getFriendlyName() != null) ?
                upnpDevice.getFriendlyName() : upnpDevice.getModelName();
        mMacAddress = upnpDevice.getMacAddress();
        mUUID = upnpDevice.getUUID();
        mBSSID = upnpDevice.getBSSID();
        mSSID = upnpDevice.getSSID();
    }

    @Override
    public String cameraName() {
        return mCameraName;
    }

    @Override
    public String macAddress() {
        return mMacAddress;
    }

    @Override
    public String uuid() {
        return mUUID;
    }

    @Override
    public String bssid() {
        return mBSSID;
    }

    @Override
    public String ssid() {
        return mSSID;
    }


}

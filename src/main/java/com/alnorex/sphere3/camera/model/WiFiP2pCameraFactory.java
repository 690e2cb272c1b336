/*
 * Builds Wi-Fi Direct cameras from either a network name or a device name. WiFiP2pConnector
 * derives the other name. In both cases the network name becomes the camera name, so the resulting
 * SSID equals it.
 */
package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.mgr.WiFiP2pConnector;

public class WiFiP2pCameraFactory {
    /**
     * The given network name becomes the camera name, and the device name is converted from it.
     */
    public static AVerWiFiP2pCamera createByNetworkName(CameraModel cameraModel, String networkName) {
        return new AVerWiFiP2pCamera(cameraModel,
                WiFiP2pConnector.networkNameToDeviceName(networkName),
                networkName);
    }

    /**
     * The given device name is kept, and the camera name is converted from it.
     */
    public static AVerWiFiP2pCamera createByDeviceName(CameraModel cameraModel, String deviceName) {
        return new AVerWiFiP2pCamera(cameraModel,
                deviceName,
                WiFiP2pConnector.deviceNameToNetworkName(deviceName));
    }
}

/*
 * Turns a UPnP discovery record into a WiFiCamera when its model name maps to a known CameraModel.
 */
package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.UPnPDevice;

import javax.annotation.Nullable;

public class WiFiCameraFactory {
    @Nullable
    public static WiFiCamera create(UPnPDevice upnpDevice) {
        // Returns null when fromName gives no model for the device's model name, so callers must
        // handle a null camera.
        CameraModel cameraModel = CameraModel.fromName(upnpDevice.getModelName());
        if (cameraModel == null) {
            return null;
        }

        return new AVerWiFiCamera(upnpDevice, cameraModel);
    }
}

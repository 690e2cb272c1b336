package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraModel;

/**
 * Returns a new USB camera for the given model on each call.
 */
public class UsbCameraFactory {
    public static UsbCamera create(CameraModel cameraModel) {
        return new AVerUsbCamera(cameraModel);
    }
}

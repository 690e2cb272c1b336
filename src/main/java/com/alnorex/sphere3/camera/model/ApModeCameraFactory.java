/*
 * Builds AP-mode cameras from a Wi-Fi scan result, returning a new concrete instance for each
 * call.
 */
package com.alnorex.sphere3.camera.model;

import android.net.wifi.ScanResult;

import com.alnorex.sphere3.camera.data.CameraModel;

public class ApModeCameraFactory {
    public static ApModeCamera create(CameraModel cameraModel, ScanResult scanResult) {
        return new AVerApModeCamera(cameraModel, scanResult);
    }
}

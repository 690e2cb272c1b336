/*
 * Declares three no-argument hooks that a camera settings component calls on its host.
 */
package com.alnorex.sphere3.callback;

public interface CameraSettingCallback {

    void dismissCameraSettingLoader();

    void exitFullscreen();

    void startSettingMode();
}

/*
 * Stand-in for the USB camera library's preview view contract (com.serenegiant.widget).
 * The real library is not served by any registry here; only the members the app calls.
 */
package com.serenegiant.widget;

import android.graphics.SurfaceTexture;

public interface CameraViewInterface {
    void onResume();

    void onPause();

    void setAspectRatio(float aspectRatio);

    /**
     * The texture the camera preview is drawn to.
     */
    SurfaceTexture getSurfaceTexture();
}

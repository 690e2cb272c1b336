/*
 * Wraps one fetched frame as a Bitmap, with validity check and release.
 */
package com.alnorex.intf.docCam;

import android.graphics.Bitmap;

public interface CameraImage {

    public Bitmap getBitmap();

    public boolean isValid();

    public void release();
}

/*
 * Receives the Bitmap from one high-quality capture of a camera.
 */
package com.alnorex.intf.docCam;

import android.graphics.Bitmap;

public interface ImageHQImageGrabber {

    public void hqImageCaptured(GeneralCamera camera, Bitmap bitmap);
}

/*
 * Extends the stream control with the document-camera adjustments AVerDocCam also declares, from
 * steps of red, blue, exposure and focus to zoom, rotation, mirroring and freezing. An instance is
 * what initiateVideoStream's wrapper is typed to carry, so these calls act through an open stream.
 */
package com.alnorex.intf.docCam;

import android.graphics.Point;

public interface DocCamVisionControl extends CameraVisionControl {

    public int decBlue();

    public int decExposure();

    public int decFocus();

    public int decRed();

    public int freeze(boolean freeze);

    public int getProfile2();

    public int incBlue();

    public int incExposure();

    public int incFocus();

    public int incRed();

    public int mirror(boolean enable);

    public int resetZoom();

    public int rotate(int degree);

    public int setAutoExposure(boolean enable);

    public int setAutoImage(boolean enable);

    public int setAutoWhiteBalance(boolean enable);

    public int setCollorEffect(int effect);

    public int setExposure(int exposure);

    public int setMiscMode(int mode);

    public int setWhiteBalanceRedBlue(int red, int blue);

    public int setWideAngle(boolean enable);

    public int triggerOneAreaFocus(Point point, int width, int height);

    public int triggerOneAutoFocus();

    public int zoomIn();

    public int zoomOut();
}

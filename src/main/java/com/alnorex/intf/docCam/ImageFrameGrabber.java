/*
 * Receives stream frames, as a sized and offset image or as YUV data, and stream aborts with a
 * reason.
 */
package com.alnorex.intf.docCam;

public interface ImageFrameGrabber {

    public void oneFrameFetched(CameraVisionControl control, CameraImage image, int width, int height, int offsetX, int offsetY);

    public void oneFrameFetched(CameraVisionControl control, CameraYuv yuv);

    public void videoStreamAborted(CameraVisionControl control, int reason);
}

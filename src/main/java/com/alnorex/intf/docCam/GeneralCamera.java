/*
 * Operations shared by every camera type: identity, brightness and contrast, video streaming,
 * one-shot high-quality capture and listener registration. isAVerDocCam lets a caller check the
 * kind of camera before relying on AVerDocCam's wider methods.
 */
package com.alnorex.intf.docCam;

import com.alnorex.common.ArgumentWrapper;

public interface GeneralCamera {

    public int decBrightness();

    public int decContrast();

    public int getBrightness(ArgumentWrapper<Integer> brightness);

    public int getContrast(ArgumentWrapper<Integer> contrast);

    public String getIdentifier();

    public String getIp();

    public String getName();

    public int incBrightness();

    public int incContrast();

    public int initiateOneHQCapture();

    /**
     * Opens video in the given mode with a grabber for frames, and the wrapper is typed to carry
     * back the stream's control.
     */
    public int initiateVideoStream(VideoOpenMode mode, ImageFrameGrabber grabber, ArgumentWrapper<DocCamVisionControl> control);

    public boolean isAVerDocCam();

    public int isDecodePaused(ArgumentWrapper<Boolean> paused);

    /**
     * Check this before initiateOneHQCapture; the Bitmap reaches grabbers added with
     * registerHQCaptureGrabber, since the capture call itself returns only an int.
     */
    public boolean isHQCaptureSupported();

    public void registerDocCamParametersListener(DocCamParametersListener listener);

    public void registerHQCaptureGrabber(ImageHQImageGrabber grabber);

    public int setBitrate(int bitrate);

    public int setBrightness(int brightness);

    public int setContrast(int contrast);

    public int setPassword(String password);

    public int setQuality(boolean value, int quality);

    public int setUVCExposureValue(int value);

    public int setUVCWhiteBalanceValue(int red, int blue);

    public void unregisterDocCamParametersListener(DocCamParametersListener listener);

    public void unregisterHQCaptureGrabber(ImageHQImageGrabber grabber);

    public static enum VideoOpenMode {
        OPEN_EXCLUSIVE,
        OPEN_MASTER,
        OPEN_NORMAL;
    }
}

/*
 * Controls one open video stream: frame pacing, decode pause and resume, start and stop, and
 * brightness, contrast and UVC tuning. getCamera links the control back to its GeneralCamera.
 */
package com.alnorex.intf.docCam;

public interface CameraVisionControl {

    public void allowNextFrame();

    public void close();

    public int decBrightness();

    public int decContrast();

    public GeneralCamera getCamera();

    public int incBrightness();

    public int incContrast();

    public int pauseDecode();

    public int resumeDecode();

    public int setBitrate(int bitrate);

    public int setBrightness(int brightness);

    public int setContrast(int contrast);

    public void setRecodingStatus(boolean recording);

    public int setUVCExposureValue(int value);

    public int setUVCWhiteBalanceValue(int red, int blue);

    public int start();

    public int stop();
}

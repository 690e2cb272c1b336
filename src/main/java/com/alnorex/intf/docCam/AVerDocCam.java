/*
 * Declares the full control surface of a document camera on top of GeneralCamera: image tuning by
 * steps or absolute values, focus, zoom, rotation, mirroring, freezing, battery and link status,
 * and capability checks. Most getters return an int and hand their value back through an
 * ArgumentWrapper the caller supplies. The is...Supported methods report what the device can do
 * before a caller tries a setter. Many control methods repeat in DocCamVisionControl, and changes
 * are reported through DocCamParametersListener.
 */
package com.alnorex.intf.docCam;

import android.graphics.Point;

import com.alnorex.common.ArgumentWrapper;
import com.alnorex.docCam.Size;

import java.util.List;

public interface AVerDocCam extends GeneralCamera {

    /**
     * The constants form separate groups whose values overlap: GRAPHIC_MODE, BLACK_WHITE_IMAGE,
     * CAM_QUALITY_YELLOW and RESOLUTION_QUALITY_MIDDEL all equal 1, and NORMAL_MODE shares 2 with
     * MOTION_MODE, so a value means something only within its own group.
     */
    public static final int BLACK_WHITE_IMAGE = 1;
    public static final int CAM_QUALITY_GREEN = 0;
    public static final int CAM_QUALITY_RED = 2;
    public static final int CAM_QUALITY_YELLOW = 1;
    public static final int GRAPHIC_MODE = 1;
    /**
     * INFINITE_MDOE and MACRO_MODE, 32 and 16, sit apart from the 0 to 3 range of the other mode
     * values.
     */
    public static final int INFINITE_MDOE = 32;
    public static final int MACRO_MODE = 16;
    public static final int MICROSCOPE_MODE = 3;
    public static final int MOTION_MODE = 2;
    public static final int NEGATIVE_IMAGE = 2;
    public static final int NORMAL_IMAGE = 0;
    public static final int NORMAL_MODE = 2;
    public static final int RESOLUTION_QUALITY_FINEST = 2;
    public static final int RESOLUTION_QUALITY_MIDDEL = 1;
    public static final int RESOLUTION_QUALITY_NARMAL = 0;
    public static final int TEXT_MODE = 0;

    public int decBlue();

    public int decExposure();

    public int decFocus();

    public int decRed();

    public int freeze(boolean freeze);

    /**
     * The Boolean or Integer result is written into the wrapper passed in, separate from the int
     * return.
     */
    public int getAutoExposureStatus(ArgumentWrapper<Boolean> status);

    public int getAutoImageStatus(ArgumentWrapper<Boolean> status);

    public int getAutoWhiteBalanceStatus(ArgumentWrapper<Boolean> status);

    public int getBatteryPercentage(ArgumentWrapper<Integer> percentage);

    /**
     * Fills two wrappers in one call: the battery status and whether it is charging.
     */
    public int getBatteryStatus(ArgumentWrapper<Integer> status, ArgumentWrapper<Boolean> charging);

    public int getColorEffect(ArgumentWrapper<Integer> effect);

    public int getConnectingQuality(ArgumentWrapper<Integer> quality);

    /**
     * Unlike the wrapper getters, the current frame size comes back directly as the return value.
     */
    public int getCurHeight();

    public int getCurWidth();

    public String getDocCamMac();

    public int getExposure(ArgumentWrapper<Integer> exposure);

    public String getFWVersionInfo();

    public int getFreezeStatus(ArgumentWrapper<Boolean> status);

    public int getMirrorStatus(ArgumentWrapper<Boolean> status);

    public int getMiscMode(ArgumentWrapper<Integer> mode);

    public String getModelName();

    public int getProfile2();

    public int getProtocolVersion();

    public String getQRTag();

    public int getQuality();

    public int getRotationDegree(ArgumentWrapper<Integer> degree);

    public String getSsid();

    public int getSupportedColorEffects();

    public int getSupportedMiscMode();

    /**
     * Reads both white-balance channels in one call; setWhiteBalanceRedBlue takes the same pair.
     */
    public int getWhiteBalanceRedBlue(ArgumentWrapper<Integer> red, ArgumentWrapper<Integer> blue);

    public int getWideAngleStatus(ArgumentWrapper<Boolean> status);

    public int getZoomRatio(ArgumentWrapper<Double> ratio);

    public int incBlue();

    public int incExposure();

    public int incFocus();

    public int incRed();

    /**
     * Redeclared with the same signature as in GeneralCamera; the wrapper is typed to carry a
     * DocCamVisionControl for the opened stream.
     */
    @Override
    public int initiateVideoStream(VideoOpenMode mode, ImageFrameGrabber grabber, ArgumentWrapper<DocCamVisionControl> control);

    /**
     * Capability checks pair with their setters, for example isManualFocusSupported with incFocus
     * and decFocus.
     */
    public boolean isAutoExposureSupported();

    public boolean isAutoFocusTriggerSupported();

    public boolean isAutoImageSupported();

    public boolean isAutoWhiteBalanceSupported();

    public boolean isManualExposureSupported();

    public boolean isManualFocusSupported();

    public boolean isManualWhiteBalanceSupported();

    public boolean isOccupied();

    public boolean isRotate90_270Supported();

    public boolean isSetWideAngleSupported();

    public int mirror(boolean enable);

    public int pauseDecoding(boolean pause);

    public int registerToStealAccess();

    public int resetZoom();

    public int rotate(int degree);

    public int setAutoExposure(boolean enable);

    public int setAutoImage(boolean enable);

    public int setAutoWhiteBalance(boolean enable);

    public void setAutoWhiteBalanceState(boolean enabled);

    public int setCollorEffect(int effect);

    public void setCurResolutionList(List<Size> resolutions);

    public int setExposure(int exposure);

    public int setMiscMode(int mode);

    @Override
    public int setQuality(boolean value, int quality);

    public void setRecodingStatus(boolean recording);

    /**
     * Takes a ratio, a step count and an on/off flag together, so software zoom is set in one
     * call.
     */
    public int setSWZoomParameters(double zoomRatio, int step, boolean enable);

    public void setStopReportWhenFreezed(boolean stop);

    public int setWhiteBalanceRedBlue(int red, int blue);

    public int setWideAngle(boolean enable);

    public int triggerOneAreaFocus(Point point, int width, int height);

    public int triggerOneAutoFocus();

    public int zoomIn();

    public int zoomOut();
}

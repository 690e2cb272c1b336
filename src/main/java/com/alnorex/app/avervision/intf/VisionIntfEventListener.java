/*
 * Callback contract through which an implementer hears of a camera session starting, stopping or
 * being taken over, of the current camera disconnecting or being occupied, of device selection,
 * and of changes to stream, image, zoom, focus, battery and connection settings, plus captured
 * high-quality bitmaps. It declares only signatures, so the meaning of each int code is fixed by
 * whoever calls these methods.
 */
package com.alnorex.app.avervision.intf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;

import java.util.List;

public interface VisionIntfEventListener {

    /**
     * The return codes are passed straight through; this interface defines no constants for them.
     */
    public void started(int returnCode);
    public void stopped(int returnCode);
    public void stealed(int returnCode);

    public void currentCamDisconnected();
    public void currentCamOccupied();

    public void resetSelectView();
    public void returnSelectView(UsbDevice dev);

    public void fpsChanged(int fps);
    public void streamStatusChanged(int streamStatus);

    public void protocolChanged(int protocol);

    public void docCamModeChanged(int mode);

    public void autoImageChanged(boolean isAutoImage);

    public void autoWhiteBalanceChanged(boolean autoWhitebalance);
    public void autoExposureChanged(boolean autoExposure);

    public void mirrorChanged(boolean mirror);

    public void freezeStatusChanged(boolean freezeEnabled);
    public void docResolutionTableChanged(String[] resolutionTable);
    public void docResolutionChanged(int resolution);
    public void actionStatusChanged(int status);

    /**
     * These three report a current value with its maximum and no minimum, unlike
     * whiteBalanceLevelChanged, which also gives a minimum.
     */
    public void brightnessChanged(int value, int max);
    public void rotationChanged(int value, int max);
    public void contrastChanged(int value, int max);

    public void zoomStatusChanged(int status);
    public void zoomRatioChanged(double zoomRatio);
    public void focusAdjStatusChanged(int focusAdjStatus);

    public void autoFocusStatusChanged();
    public void exposureChanged(int value);

    public void whiteBalanceLevelChanged(int value, int min, int max);

    public void hqImageCaptured(Bitmap bitmap);
    public void hqImageCaptureAborted(int reason);

    public void colorEffectChanged(int mode);

    public void imageRatioChanged(double ratio);
    public void miscSupportedModeChanged(boolean isAverSmrtCam, boolean supported);

    /**
     * Status and a boolean arrive together here, while the numeric percentage comes separately
     * through batteryPercentageChanged.
     */
    public void batteryStatusChanged(int status, boolean level);
    public void batteryPercentageChanged(int level);

    public void docCamConnectingQualityChanged(int qualityStatus);
    /**
     * The entries are typed as Object, so an implementer must cast each one to whatever type the
     * caller puts in the list.
     */
    public void docCamListChanged(List<Object> docCamIdxArrayList);

    public void searchTabCamFailed(String status);

    public void activeVisionAreaChanged(Rect activeVisionArea);

}

/*
 * Callbacks for camera parameter changes, added and removed through GeneralCamera's register and
 * unregister methods. Most pass the AVerDocCam that changed, so one listener can serve several
 * cameras; brightness, contrast and protocol pass a GeneralCamera instead, and imageRatioChanged
 * passes no camera.
 */
package com.alnorex.intf.docCam;

public interface DocCamParametersListener {

    public void autoExposureStatusChanged(AVerDocCam docCam, boolean enabled);

    public void autoFocusStatusChanged(AVerDocCam docCam);

    public void autoImageStatusChanged(AVerDocCam docCam, boolean enabled);

    public void autoWhiteBalanceStatusChanged(AVerDocCam docCam, boolean enabled);

    public void batteryPercentageChanged(AVerDocCam docCam, int percentage);

    /**
     * Carries the same pair of values that AVerDocCam.getBatteryStatus fills.
     */
    public void batteryStatusChanged(AVerDocCam docCam, int status, boolean charging);

    /**
     * Brightness and contrast report the current value with its maximum, so a listener can scale
     * it: 40 of 80 is half.
     */
    public void brightnessChanged(GeneralCamera camera, int brightness, int maxBrightness);

    public void camConnectQualityChanged(AVerDocCam docCam, int quality);

    public void colorEffectChanged(AVerDocCam docCam, int effect);

    public void contrastChanged(GeneralCamera camera, int contrast, int maxContrast);

    public void exposureChanged(AVerDocCam docCam, int exposure);

    public void focusAdjStatusChanged(AVerDocCam docCam, int status);

    public void freezeStatusChanged(AVerDocCam docCam, boolean frozen);

    public void hwButtonPressed(AVerDocCam docCam, int button);

    public void imageRatioChanged(double ratio);

    public void mirrorStatusChanged(AVerDocCam docCam, boolean mirrored);

    public void miscModeChanged(AVerDocCam docCam, int mode);

    public void miscSupportedModeChanged(AVerDocCam docCam, boolean first, boolean second);

    /**
     * Pairs with parameterTuningProcessStarted below; only the end of a tuning run carries an int
     * result.
     */
    public void parameterTuningProcessEnded(AVerDocCam docCam, int result);

    public void parameterTuningProcessStarted(AVerDocCam docCam);

    public void protocolChanged(GeneralCamera camera, int protocol);

    public void resolutionChanged(AVerDocCam docCam, int resolution);

    public void resolutionTableChanged(AVerDocCam docCam, String[] resolutions);

    /**
     * Gives both old and new degree, so a listener sees where the rotation came from.
     */
    public void rotationChanged(AVerDocCam docCam, int oldDegree, int newDegree);

    public void tvModeDetected(AVerDocCam docCam);

    public void whiteBalanceBlueChanged(AVerDocCam docCam, int blue, int maxBlue);

    public void whiteBalanceEnabledChanged(AVerDocCam docCam, boolean enabled);

    public void whiteBalanceRedChanged(AVerDocCam docCam, int red, int maxRed);

    public void wideAngleStatusChanged(AVerDocCam docCam, boolean enabled);

    public void zoomRatioChanged(AVerDocCam docCam, double ratio);

    public void zoomStatusChanged(AVerDocCam docCam, int status);
}

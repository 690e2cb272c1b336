/*
 * Instances come only from parse, which reads bits of the second, third and fourth bytes and
 * ignores the first. createTable in CameraMode reads motionModeEnabled and
 * noMarcoAndInfiniteEnabled from this profile.
 */
package com.alnorex.sphere3.camera.data;

/**
 * Feature flags of a camera profile, parsed from four profile bytes.
 */
public class CameraProfile02 {
    public static CameraProfile02 parse(byte p1, byte p2, byte p3, byte p4) {
        CameraProfile02 p = new CameraProfile02();

        p.mMotionModeEnabled = (p2 & 0x80) != 0x00;
        // This flag is true when bit 0x20 is clear, the reverse of its neighbours. For p2 = 0x90
        // the motion, image-capture-by-camera and image-capture-enabled flags are all true.
        p.mImageCaptureImplByCam = (p2 & 0x20) == 0x00;
        p.mImageCaptureEnabled = (p2 & 0x10) != 0x00;
        p.mManualFocusEnabled = (p2 & 0x04) != 0x00;
        p.mPreviewModeEnabled = (p2 & 0x02) != 0x00;
        p.mTvModeEnabled = (p2 & 0x01) != 0x00;
        // A set bit here removes MARCO and INFINITY from the table that CameraMode.createTable
        // builds.
        p.mNoMarcoAndInfiniteEnabled = (p3 & 0x20) != 0x00;
        // Resolution switching is read from the lowest bit of the fourth byte.
        p.mSwitchResolutionSupportEnabled = (p4 & 0x01) != 0x00;

        return p;
    }

    private CameraProfile02() {}

    private boolean mMotionModeEnabled;
    private boolean mImageCaptureImplByCam;
    private boolean mImageCaptureEnabled;
    private boolean mManualFocusEnabled;
    private boolean mPreviewModeEnabled;
    private boolean mTvModeEnabled;
    private boolean mNoMarcoAndInfiniteEnabled;
    private boolean mSwitchResolutionSupportEnabled;

    public boolean motionModeEnabled() {
        return mMotionModeEnabled;
    }
    public boolean imageCaptureImplByCam() {
        return mImageCaptureImplByCam;
    }
    public boolean imageCaptureEnabled() {
        return mImageCaptureEnabled;
    }
    public boolean manualFocusEnabled() {
        return mManualFocusEnabled;
    }
    public boolean previewModeEnabled() {
        return mPreviewModeEnabled;
    }
    public boolean tvModeEnabled() {
        return mTvModeEnabled;
    }
    public boolean noMarcoAndInfiniteEnabled() {
        return mNoMarcoAndInfiniteEnabled;
    }
    public boolean switchResolutionSupportEnabled() {
        return mSwitchResolutionSupportEnabled;
    }
}

/*
 * Instances come only from parse, which reads bit masks from the second, third and fourth bytes
 * and ignores the first. The resulting flags are read through getters and have no setters.
 */
package com.alnorex.sphere3.camera.data;

/**
 * Feature flags of a camera profile, parsed from four profile bytes.
 */

public class CameraProfile01 {
    public static CameraProfile01 parse(byte p1, byte p2, byte p3, byte p4) {
        CameraProfile01 p = new CameraProfile01();

        // The ImplByCam flags are true when their bit is clear, while the Enabled flags are true
        // when their bit is set. For p2 = 0x41 this gives freeze by camera and enabled, contrast
        // by camera but disabled, brightness by camera and enabled. Masking works on negative
        // bytes too, since sign extension leaves the low eight bits as they are.
        p.mFreezeImplByCam = (p2 & 0x80) == 0x00;
        p.mFreezeEnabled = (p2 & 0x40) != 0x00;
        p.mContrastImplByCam = (p2 & 0x08) == 0x00;
        p.mContrastEnabled = (p2 & 0x04) != 0x00;
        p.mBrightnessImplByCam = (p2 & 0x02) == 0x00;
        p.mBrightnessEnabled = (p2 & 0x01) != 0x00;
        // From the third byte, auto exposure uses bit 0x40 and auto focus uses bit 0x20.
        p.mAutoExposureEnabled = (p3 & 0x40) != 0x00;
        p.mAutoFocusEnabled = (p3 & 0x20) != 0x00;
        // From the fourth byte, flicker uses bit 0x80 and text-and-graphics uses bit 0x40, which
        // decides whether createTable adds TEXT and GRAPHICS.
        p.mFlickerEnabled = (p4 & 0x80) != 0x00;
        p.mTextAndGraphicsEnabled = (p4 & 0x40) != 0x00;

        return p;
    }

    /**
     * The private constructor leaves parse as the only way to create an instance.
     */
    private CameraProfile01() {}

    private boolean mFreezeImplByCam;
    private boolean mFreezeEnabled;
    private boolean mContrastImplByCam;
    private boolean mContrastEnabled;
    private boolean mBrightnessImplByCam;
    private boolean mBrightnessEnabled;
    private boolean mAutoExposureEnabled;
    private boolean mAutoFocusEnabled;
    private boolean mFlickerEnabled;
    private boolean mTextAndGraphicsEnabled;

    public boolean freezeImplByCam() {return mFreezeImplByCam;}
    public boolean freezeEnabled() {return mFreezeEnabled;}
    public boolean contrastImplByCam() {return mContrastImplByCam;}
    public boolean contrastEnabled() {return mContrastEnabled;}
    public boolean brightnessImplByCam() {return mBrightnessImplByCam;}
    public boolean brightnessEnabled() {return mBrightnessEnabled;}
    public boolean autoExposureEnabled() {return mAutoExposureEnabled;}
    public boolean autoFocusEnabled() {return mAutoFocusEnabled;}
    public boolean flickerEnabled() {return mFlickerEnabled;}
    public boolean textAndGraphicsEnabled() {return mTextAndGraphicsEnabled;}
}

/*
 * Instances come only from parse, which reads three bits of the second byte and ignores the other
 * bytes. CameraMode.createTable adds HIGH_QUALITY and NORMAL when their bits are set, and
 * MICRO_SCOPE only when the noMicroScope bit is clear.
 */
package com.alnorex.sphere3.camera.data;

/**
 * Feature flags of a camera profile, parsed from four profile bytes.
 */
public class CameraProfile03 {
    public static CameraProfile03 parse(byte p1, byte p2, byte p3, byte p4) {
        CameraProfile03 p = new CameraProfile03();

        // For p2 = 0x05 this gives high quality true, no-microscope false and normal true, so
        // createTable adds MICRO_SCOPE, NORMAL and HIGH_QUALITY.
        p.mHighQualityModeEnabled = (p2 & 0x04) != 0x00;
        p.mNoMicroScopeEnabled = (p2 & 0x02) != 0x00;
        p.mNormalModeEnabled = (p2 & 0x01) != 0x00;

        return p;
    }

    private CameraProfile03() {}

    private boolean mHighQualityModeEnabled;
    private boolean mNoMicroScopeEnabled;
    private boolean mNormalModeEnabled;

    public boolean highQualityModeEnabled() {
        return mHighQualityModeEnabled;
    }
    public boolean noMicroScopeEnabled() {
        return mNoMicroScopeEnabled;
    }
    public boolean normalModeEnabled() {
        return mNormalModeEnabled;
    }
}

/*
 * Each flicker setting carries three numbers: the hertz value shown by toString, the code sent in
 * the command, and the code read back from a status response. Two maps built at class load turn
 * either code back into a constant.
 */
package com.alnorex.sphere3.camera.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Flicker setting value is used for
 * 1. cmd -- SetFlickerHZ
 * It's different from Flicker value got from
 * 2. UpdateInfo command response status.
 */
public enum CameraFlicker {
    /**
     * The two codes differ: 60 Hz is sent as 2 but read back as 0, while 50 Hz is 1 both ways.
     */
    F_60_HZ(60, 2, 0),
    F_50_HZ(50, 1, 1),

    ;

    private static final Map<Integer, CameraFlicker> sStatusFromCmdVals = new HashMap<Integer, CameraFlicker>() {{
        for (CameraFlicker st : CameraFlicker.values()) {
            put(st.cmdVal(), st);
        }
    }};

    public static CameraFlicker fromCmdVal(int cmdVal) {
        // Only 1 and 2 resolve; any other code, such as 0, returns null.
        return sStatusFromCmdVals.get(cmdVal);
    }

    private static final Map<Integer, CameraFlicker> sStatusFromUpdRespVals = new HashMap<Integer, CameraFlicker>() {{
        for (CameraFlicker st : CameraFlicker.values()) {
            put(st.updRespVal(), st);
        }
    }};

    public static CameraFlicker fromGetUpdateInfoStatusResponse(int updRespVal) {
        // Only 0 and 1 resolve, so 0 here means 60 Hz, though 0 is not a valid command code.
        return sStatusFromUpdRespVals.get(updRespVal);
    }

    private int mFlickerVal;
    private int mCmdVal;
    private int mUpdRespVal;

    CameraFlicker(int flickerVal, int cmdVal, int updRespVal) {
        mFlickerVal = flickerVal;
        mCmdVal = cmdVal;
        mUpdRespVal = updRespVal;
    }

    @Override
    public String toString() {
        // Gives, for example, "60 Hz".
        return mFlickerVal+" Hz";
    }

    public int flickerVal() {
        return mFlickerVal;
    }

    public int cmdVal() {
        return mCmdVal;
    }

    public int updRespVal() {
        return mUpdRespVal;
    }
}

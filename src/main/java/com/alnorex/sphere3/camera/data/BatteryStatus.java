/*
 * Maps a battery status response code, 0 to 4, to a colour state; a lookup map built once from
 * values() turns a raw code back into its constant.
 */
package com.alnorex.sphere3.camera.data;

import java.util.HashMap;
import java.util.Map;

public enum BatteryStatus {
    DARK(0),
    GREEN(1),
    ORANGE(2),
    RED(3),
    RED_AND_FLASH(4),

    ;

    private static final Map<Integer, BatteryStatus> sStatusFromRespVals = new HashMap<Integer, BatteryStatus>() {{
        for (BatteryStatus st : BatteryStatus.values()) {
            put(st.respVal(), st);
        }
    }};

    public static BatteryStatus fromGetBatteryStsResponse(int respVal) {
        // Unknown codes such as 5 have no map entry and return null, so callers must handle null.
        return sStatusFromRespVals.get(respVal);
    }

    private int mRespVal;

    BatteryStatus(int respVal) {
        mRespVal = respVal;
    }

    public int respVal() {
        return mRespVal;
    }
}

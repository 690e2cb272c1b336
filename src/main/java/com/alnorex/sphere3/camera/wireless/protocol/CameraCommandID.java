/*
 * Maps the camera protocol's 32-bit command codes to enum constants in both directions. Each
 * constant holds its code, and val() returns it. fromVal() looks a received code up in a static
 * map that is filled once from values() when the enum class initializes. The decimal literals are
 * the signed int form of codes with the top bit set: 0x80000002 is Integer.MIN_VALUE (-2147483648)
 * plus 2, which gives -2147483646.
 */
package com.alnorex.sphere3.camera.wireless.protocol;

import java.util.HashMap;
import java.util.Map;

public enum CameraCommandID
{
    PROTOCOL_NEGOTIATION(                   -2147483646 /* 0x80000002 */),
    PASSWORD_CHECK(                         -2147483636 /* 0x8000000C */), 
    CHANGE_ADMIN_PASSWD(                    -2147483635 /* 0x8000000D */),
    GET_FW_VERSION(                         -2147483632 /* 0x80000010 */),
    GET_SERIAL_NUMBER(                      -2147483631 /* 0x80000011 */), 
    UPDATE_UPNP_CONFIG(                     -2147483628 /* 0x80000014 */),
    USER_CHANGE(                            -2147483627 /* 0x80000015 */),
    SET_BIT_RATE(                           -2147483625 /* 0x80000017 */),  
    GET_DOCCAM_CONF_PATH(                   -2147483621 /* 0x8000001B */),
    SWITCH_CAMERA_FUNC_MODE(                -2147483620 /* 0x8000001C */),
    SET_BRIGHTNESS(                         -2147483129 /* 0x80000207 */),
    SET_CONTRAST(                           -2147483126 /* 0x8000020A */),
    SET_PREVIEW_MODE(                       -2147483120 /* 0x80000210 */),
    SET_FOCUS(                              -2147483119 /* 0x80000211 */),
    SET_EXPOSURE_MODE(                      -2147483115 /* 0x80000215 */),
    SET_EXPOSURE(                           -2147483114 /* 0x80000216 */),
    SET_FLICKER(                            -2147483109 /* 0x8000021B */),
    SET_RESOLUTION(                         -2147483108 /* 0x8000021C */),
    SET_FREEZE(                             -2147483107 /* 0x8000021D */),
    GET_BRIGHTNESS(                         -2147482624 /* 0x80000400 */),
    GET_CONTRAST(                           -2147482623 /* 0x80000401 */),
    GET_PREVIEW_MODE(                       -2147482619 /* 0x80000405 */),
    GET_FOCUS_POS(                          -2147482618 /* 0x80000406 */), 
    GET_EXPOSURE_MODE(                      -2147482616 /* 0x80000408 */),
    GET_EXPOSURE(                           -2147482615 /* 0x80000409 */),
    GET_FLICKER(                            -2147482611 /* 0x8000040D */),
    GET_BATTERY_STS(                        -2147482610 /* 0x8000040E */),
    GET_RESOLUTION(                         -2147482609 /* 0x8000040F */),
    GET_RESOLUTION_TABLE(                   -2147482608 /* 0x80000410 */),
    GET_UPDATEINFO_STATUS(                  -2147482607 /* 0x80000411 */),
    GET_BRIGHTNESS_RANGE(                   -2147482606 /* 0x80000412 */),
    GET_CONTRAST_RANGE(                     -2147482605 /* 0x80000413 */),
    GET_EXPOSURE_RANGE(                     -2147482603 /* 0x80000415 */),  
    GET_PROFILE_1(                          -2147482602 /* 0x80000416 */),
    GET_PROFILE_2(                          -2147482601 /* 0x80000417 */),
    GET_FREEZE(                             -2147482600 /* 0x80000418 */),
    GET_PROFILE_3(                          -2147482599 /* 0x80000419 */), 
    GET_FOCUS_RANGE(                        -2147482598 /* 0x8000041A */),
    GET_BITRATE(                            -2147482597 /* 0x8000041B */),
    FOPEN(                                  -2147482109 /* 0x80000603 */),
    FCLOSE(                                 -2147482108 /* 0x80000604 */),
    FWRITE(                                 -2147482107 /* 0x80000605 */),
    FREAD(                                  -2147482106 /* 0x80000606 */);  
    
    //----------------------------------
    
    private static final Map<Integer, CameraCommandID> sCameraIDs;
    
    /**
     * The wire code of this command, set once by the constructor and read by val() and by the
     * lookup map.
     */
    private int mVal;
    
    //----------------------------------
    
    static {
        // Enum constants are initialized before this block runs, so values() already holds every
        // constant here.
        sCameraIDs = new HashMap<>();
        
        CameraCommandID[] enumItems = CameraCommandID.values();
        for(CameraCommandID tmpEnumItem : enumItems) {
            // Keys are the int codes. If a code appeared twice, HashMap.put would keep only the
            // later constant, but every code listed is distinct.
            sCameraIDs.put(tmpEnumItem.mVal, tmpEnumItem);
        }
    }
    
    /**
     * Returns null for a code that no constant carries, so callers must check the result before
     * using it.
     */
    public static CameraCommandID fromVal(int val) {
        return sCameraIDs.get(val);
    }
    
    //----------------------------------
    
    CameraCommandID(int val) {
        mVal = val;
    }
    
    /**
     * Returns the raw code. For example, GET_FW_VERSION gives -2147483632 (0x80000010), and
     * fromVal(-2147483632) gives GET_FW_VERSION back.
     */
    public int val() {
        return mVal;
    }
}

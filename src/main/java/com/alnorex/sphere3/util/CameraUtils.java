/*
 * Holds two camera helpers: one takes the text after the last hyphen of an identifier, and the
 * other rescales an integer linearly from one range to another.
 */
package com.alnorex.sphere3.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Utility class to fetch camera-specific information
 */
public class CameraUtils {

    /**
     * Returns the last hyphen-separated part, so "cam-01-AABB" gives "AABB"; input without a
     * hyphen comes back whole, and null gives an empty string.
     */
    public static String getMacAddressOfCamera(String input) {
        if (input != null) {
            String []  parts = input.split("-");
            if (parts != null && parts.length > 0) {
                return parts[parts.length - 1];
            }
        }
        return "";
    }

    public static int convertRangeValue(int oldValue, int[] oldRange, int[] newRange) {
        // Assume the default value range in case we are not given one
        // 0 to 100
        if (oldRange[0] == 0 && oldRange[1] == 0) {
            // A range of {0,0} is replaced in place, so the caller's own array becomes {0,100}.
            oldRange[0] = 0;
            oldRange[1] = 100;
        }
        if (newRange[0] == 0 && newRange[1] == 0) {
            newRange[0] = 0;
            newRange[1] = 100;
        }
        // Integer arithmetic truncates: 37 from 0..100 into 0..255 gives 37*255/100 = 9435/100 =
        // 94.
        int newValue = (oldValue - oldRange[0]) * (newRange[1] - newRange[0]) / (oldRange[1] - oldRange[0]) + newRange[0] ;
        Log.d("CameraUtils", "convertRangeValue - oldValue: " + oldValue + ", newValue: " + newValue + ", oldRange: " + Arrays.toString(oldRange) + ", newRange: " + Arrays.toString(newRange));
        return newValue;
    }
}

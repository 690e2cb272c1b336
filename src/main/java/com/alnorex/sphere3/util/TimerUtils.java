/*
 * Builds a day-first stamp of the current time in the device's default time zone, and converts
 * minutes plus seconds to milliseconds.
 */
package com.alnorex.sphere3.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerUtils {

    public static String getDateTime() {
        // "HH" is a 24-hour clock, so 01:00 and 13:00 format differently.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy_HHmmss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * For example, 2 minutes and 30 seconds give 120000 + 30000 = 150000 ms.
     */
    public static long convertTime(long mins, long secs) {
        return (60 * mins * 1000) + (secs * 1000);
    }
}

package com.alnorex.sphere3.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerUtils {

    public static String getDateTime() {
        // "hh" is a 12-hour clock with no AM/PM marker, so 01:00 and 13:00 format alike.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy_hhmmss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * For example, convertTime(2, 30) returns 150000 ms.
     */
    public static long convertTime(long mins, long secs) {
        return (60 * mins * 1000) + (secs * 1000);
    }
}

package com.alnorex.sphere3.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimestampConverter {

    /**
     * Both methods share this one formatter and reset its time zone on every call: parsing and
     * formatting both use "IST".
     */
    private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Unparseable text returns null, as null input does.
     */
    public static Date fromTimestamp(String value) {
        if (value != null) {
            try {
                df.setTimeZone(TimeZone.getTimeZone("IST"));
                return df.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }


    public static String dateToTimestamp(Date date) {
        TimeZone tZone = TimeZone.getTimeZone("IST");
        df.setTimeZone(tZone);
        return date == null ? null : df.format(date);
    }
}

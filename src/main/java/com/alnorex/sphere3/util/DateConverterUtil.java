/*
 * Static helpers that move dates into and out of the forms the library uses: a cutoff seven days
 * before now, a local file's timestamp, Drive's UTC time strings and a short label for the list.
 * They hold no state. Each parse or format call builds its own SimpleDateFormat, so no formatter
 * is shared between callers.
 */
package com.alnorex.sphere3.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateConverterUtil {

    /**
     * The library's "recent" files are those changed after this moment: now less seven days.
     */
    public static Date get7DaysBeforeDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the month and year, so on 3 January the result is 27 December
        // of the year before, at the same time of day.
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        return calendar.getTime();
    }

    /**
     * A local file's date in the library is its last-modified time.
     */
    public static Date getCreatedDateTime(File file) {
        return new Date(file.lastModified());
    }

    /**
     * Google Drive gives times as RFC 3339 in UTC, e.g. 2023-05-01T10:20:30.123Z (the
     * milliseconds may be missing). Unparseable text returns null.
     */
    public static Date getDateFormatForGdriveFiles(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // The trailing Z is matched only as literal text, so without UTC set here the time
            // would be read in the device's zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(dateTime);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * The date as the library's list shows it, e.g. 01 May 2023.
     */
    public static String getSimpleDateFormate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }
}

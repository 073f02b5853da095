package com.garroto.vmssdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The playback time labels are "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The date part of a time label: "2024-05-01 08:30:00" gives "2024-05-01".
     */
    public static String getStrDate(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        int space = t.indexOf(' ');
        return space < 0 ? t : t.substring(0, space);
    }

    /**
     * Milliseconds of a time label, 0 when it does not parse.
     */
    public static long getStringToDate(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}

package com.dratetia.support.clutils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a time with the pattern. Times below 10^12 are taken as seconds (as the server
     * sends them), larger ones as milliseconds.
     */
    public static String format(long time, String pattern) {
        long millis = time < 1000000000000L ? time * 1000 : time;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }
}

/*
 * Checks whether a millisecond timestamp falls on today's date by comparing year, month and day of
 * month of both times in the default time zone.
 */
package com.tormeren.duobao.utils;

import android.text.format.Time;

public class TimeUtils {

    public static boolean isSameDay(long when) {
        Time then = new Time();
        then.set(when);
        int thenYear = then.year;
        int thenMonth = then.month;
        int thenMonthday = then.monthDay;

        then.set(System.currentTimeMillis());
        return (thenYear == then.year
                && thenMonth == then.month
                && thenMonthday == then.monthDay);
    }

}

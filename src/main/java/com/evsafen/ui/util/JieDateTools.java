/*
 * Converts between dates and text with a pattern and does simple date arithmetic in the device's
 * default locale and time zone. A new SimpleDateFormat is made on each call, so no formatter is
 * shared between calls.
 */
package com.evsafen.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as text, in the device's default locale.
 */
public class JieDateTools {

    /**
     * Used by getTodayString when no pattern is given.
     */
    public static final String DEFAULT_PATTERN = "yyyy/MM/dd HH:mm:ss";

    public static Date getDateFromString(String text, String pattern) {
        try {
            // Both an unparseable string and a null text or pattern give null instead of an
            // exception.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String getStringFromDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getDateStringFromTime(long time, String pattern) {
        return getStringFromDate(new Date(time), pattern);
    }

    public static String getTodayString() {
        return getTodayString(DEFAULT_PATTERN);
    }

    public static String getTodayString(String pattern) {
        return getStringFromDate(new Date(), pattern);
    }

    public static String getDateFromToday(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls the month over: for example, 31 January plus 1 day gives 1 February, and
        // a negative count goes back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return getStringFromDate(calendar.getTime(), pattern);
    }

    /**
     * -1, 0 or 1 as date a is before, equal to or after date b.
     */
    public static int compareDate(String a, String b, String pattern) {
        // Both strings must parse with the pattern; a null from either makes compareTo throw.
        Date dateA = getDateFromString(a, pattern);
        Date dateB = getDateFromString(b, pattern);
        return Integer.signum(dateA.compareTo(dateB));
    }

    /**
     * Whole minutes from now until the date, negative when it has passed.
     */
    public static int timeIntervalSinceNowMinute(Date date) {
        // Integer division truncates toward zero: 90 seconds ahead gives 1, and 90 seconds ago
        // gives -1.
        return (int) ((date.getTime() - System.currentTimeMillis()) / 60000);
    }

    public static Date addHour(Date date, int hours) {
        // The long constant makes the product a long, so large hour counts do not overflow an int.
        return new Date(date.getTime() + hours * 3600000L);
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }
}

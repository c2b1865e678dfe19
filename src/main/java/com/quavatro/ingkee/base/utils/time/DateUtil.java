/*
 * Formats and compares timestamps in seconds against the device clock and default time zone, and
 * turns yyyy-MM-dd birth dates into ages. convertVisitorTime calls the day checks in order, and
 * each check builds one Calendar for now and one for the timestamp. Every call makes fresh
 * Calendar and SimpleDateFormat objects, so the methods share no state.
 */
package com.quavatro.ingkee.base.utils.time;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Timestamps passed as {@code long} are in seconds and are
 * multiplied by 1000 before formatting or comparing.
 */
public class DateUtil {

    /**
     * The checks run in order and the first match wins. Today gives HH:mm. Yesterday and the day
     * before put a fixed prefix before HH:mm. Another year gives year-month-day with no time.
     * Anything else gives month-day, then HH:mm.
     */
    public static String convertVisitorTime(long j) {
        return isToday(j) ? getSpecificTime(j) : isYesterday(j) ? "昨天" + getSpecificTime(j) : isBeforeYesterday(j) ? "前天" + getSpecificTime(j) : !isSameYear(j) ? getYMD(j) : getMD(j) + getSpecificTime(j);
    }

    /**
     * Returns -1 when the string is empty, fails to parse, or is later than now.
     */
    public static int calculateAge(String str) {
        int i = -1;
        if (!TextUtils.isEmpty(str)) {
            Date parseDate = parseDate(str);
            if (parseDate != null) {
                Calendar instance = Calendar.getInstance();
                if (!instance.getTime().before(parseDate)) {
                    int i2 = instance.get(Calendar.YEAR);
                    int i3 = instance.get(Calendar.MONTH);
                    int i4 = instance.get(Calendar.DAY_OF_MONTH);
                    instance.setTime(parseDate);
                    int i5 = instance.get(Calendar.YEAR);
                    int i6 = instance.get(Calendar.MONTH);
                    int i7 = instance.get(Calendar.DAY_OF_MONTH);
                    i = i2 - i5;
                    // The year difference drops by one if the birthday has not come yet this year.
                    // With a difference of 24, birth month 5 day 15 and now month 5 day 10, the
                    // result is 23. A later current month keeps 24.
                    if (i3 <= i6) {
                        if (i3 == i6 && i4 >= i7) {
                            return i;
                        }
                        i--;
                    }
                }
            }
        }
        return i;
    }

    public static String getMD(long j) {
        Calendar instance = Calendar.getInstance();
        // The Calendar round trip returns j unchanged, so the formatted instant is j * 1000
        // milliseconds, as in the other formatters.
        instance.setTimeInMillis(j);
        return new SimpleDateFormat("MM月dd日", Locale.US).format(instance.getTimeInMillis() * 1000);
    }

    public static String getYMD(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(instance.getTimeInMillis() * 1000);
    }

    public static boolean isToday(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        Calendar instance2 = Calendar.getInstance();
        // Converts seconds to milliseconds, then compares year, month and day in the default time
        // zone.
        instance2.setTimeInMillis(j * 1000);
        return isToday(instance, instance2);
    }

    private static boolean isToday(Calendar calendar, Calendar calendar2) {
        return calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar2.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && calendar2.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(long j, long j2) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j * 1000);
        Calendar instance2 = Calendar.getInstance();
        instance2.setTimeInMillis(j2 * 1000);
        return instance2.get(Calendar.YEAR) == instance.get(Calendar.YEAR) && instance2.get(Calendar.MONTH) == instance.get(Calendar.MONTH) && instance2.get(Calendar.DAY_OF_MONTH) == instance.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isBeforeYesterday(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        Calendar instance2 = Calendar.getInstance();
        instance2.setTimeInMillis(j * 1000);
        // Moving the timestamp two days forward lands on today only if it was two calendar days
        // ago. add rolls over month and year ends.
        instance2.add(Calendar.DAY_OF_MONTH, 2);
        return isToday(instance, instance2);
    }

    public static boolean isYesterday(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        Calendar instance2 = Calendar.getInstance();
        instance2.setTimeInMillis(j * 1000);
        // The same test as above, shifted by one day.
        instance2.add(Calendar.DAY_OF_MONTH, 1);
        return isToday(instance, instance2);
    }

    public static boolean isSameYear(long j) {
        // Compares year strings, so any moment in the current calendar year matches.
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date(System.currentTimeMillis())).equals(getYear(j));
    }

    public static String getYear(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        return new SimpleDateFormat("yyyy", Locale.US).format(instance.getTimeInMillis() * 1000);
    }

    public static String getSpecificTime(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        return new SimpleDateFormat("HH:mm", Locale.US).format(instance.getTimeInMillis() * 1000);
    }

    public static String getTime(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        // Splits on whitespace and returns the HH:mm half.
        String[] split = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(instance.getTimeInMillis() * 1000).split("\\s");
        return split.length > 1 ? split[1] : null;
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    public static String getDayTime(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(instance.getTimeInMillis() * 1000);
    }

    public static String getAllTime(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(instance.getTimeInMillis() * 1000);
    }

    /**
     * Returns null instead of throwing on text that does not match. calculateAge then returns -1.
     */
    public static Date parseDate(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long transferCreateTime(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        // Null or empty gives 0. Non-numeric text makes parseLong throw NumberFormatException.
        return Long.parseLong(str);
    }
}

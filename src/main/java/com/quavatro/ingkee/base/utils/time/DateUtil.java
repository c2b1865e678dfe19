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
    public static String convertVisitorTime(long seconds) {
        return isToday(seconds) ? getSpecificTime(seconds) : isYesterday(seconds) ? "昨天" + getSpecificTime(seconds) : isBeforeYesterday(seconds) ? "前天" + getSpecificTime(seconds) : !isSameYear(seconds) ? getYMD(seconds) : getMD(seconds) + getSpecificTime(seconds);
    }

    /**
     * Returns -1 when the string is empty, fails to parse, or is later than now.
     */
    public static int calculateAge(String birthday) {
        int age = -1;
        if (!TextUtils.isEmpty(birthday)) {
            Date birthDate = parseDate(birthday);
            if (birthDate != null) {
                Calendar calendar = Calendar.getInstance();
                if (!calendar.getTime().before(birthDate)) {
                    int nowYear = calendar.get(Calendar.YEAR);
                    int nowMonth = calendar.get(Calendar.MONTH);
                    int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.setTime(birthDate);
                    int birthYear = calendar.get(Calendar.YEAR);
                    int birthMonth = calendar.get(Calendar.MONTH);
                    int birthDay = calendar.get(Calendar.DAY_OF_MONTH);
                    age = nowYear - birthYear;
                    // The year difference drops by one if the birthday has not come yet this year.
                    // With a difference of 24, birth month 5 day 15 and now month 5 day 10, the
                    // result is 23. A later current month keeps 24.
                    if (nowMonth <= birthMonth) {
                        if (nowMonth == birthMonth && nowDay >= birthDay) {
                            return age;
                        }
                        age--;
                    }
                }
            }
        }
        return age;
    }

    public static String getMD(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // The Calendar round trip returns seconds unchanged, so the formatted instant is
        // seconds * 1000 milliseconds, as in the other formatters.
        calendar.setTimeInMillis(seconds);
        return new SimpleDateFormat("MM月dd日", Locale.US).format(calendar.getTimeInMillis() * 1000);
    }

    public static String getYMD(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds);
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(calendar.getTimeInMillis() * 1000);
    }

    public static boolean isToday(long seconds) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar date = Calendar.getInstance();
        // Converts seconds to milliseconds, then compares year, month and day in the default time
        // zone.
        date.setTimeInMillis(seconds * 1000);
        return isToday(now, date);
    }

    private static boolean isToday(Calendar now, Calendar date) {
        return date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date.get(Calendar.MONTH) == now.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(long seconds, long otherSeconds) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(seconds * 1000);
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(otherSeconds * 1000);
        return otherDay.get(Calendar.YEAR) == day.get(Calendar.YEAR) && otherDay.get(Calendar.MONTH) == day.get(Calendar.MONTH) && otherDay.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isBeforeYesterday(long seconds) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(seconds * 1000);
        // Moving the timestamp two days forward lands on today only if it was two calendar days
        // ago. add rolls over month and year ends.
        date.add(Calendar.DAY_OF_MONTH, 2);
        return isToday(now, date);
    }

    public static boolean isYesterday(long seconds) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(seconds * 1000);
        // The same test as above, shifted by one day.
        date.add(Calendar.DAY_OF_MONTH, 1);
        return isToday(now, date);
    }

    public static boolean isSameYear(long seconds) {
        // Compares year strings, so any moment in the current calendar year matches.
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date(System.currentTimeMillis())).equals(getYear(seconds));
    }

    public static String getYear(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds);
        return new SimpleDateFormat("yyyy", Locale.US).format(calendar.getTimeInMillis() * 1000);
    }

    public static String getSpecificTime(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds);
        return new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTimeInMillis() * 1000);
    }

    public static String getTime(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds);
        // Splits on whitespace and returns the HH:mm half.
        String[] split = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(calendar.getTimeInMillis() * 1000).split("\\s");
        return split.length > 1 ? split[1] : null;
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    public static String getDayTime(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTimeInMillis() * 1000);
    }

    public static String getAllTime(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds);
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(calendar.getTimeInMillis() * 1000);
    }

    /**
     * Returns null instead of throwing on text that does not match. calculateAge then returns -1.
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long transferCreateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Null or empty gives 0. Non-numeric text makes parseLong throw NumberFormatException.
        return Long.parseLong(text);
    }
}

/*
 * Checks DateUtil's visitor time labels, age calculation and seconds parsing against expectations
 * built from the current Calendar, so the assertions hold on any run date. convertVisitorTime
 * takes epoch seconds and is expected to give HH:mm for today, a 昨天 or 前天 prefix for the two days
 * before, MM月dd日HH:mm for other days this year and yyyy年MM月dd日 for past years.
 */
package com.quavatro.ingkee.base.utils.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    /**
     * The current moment shifted by amount of field; amount 0 leaves it as now.
     */
    private static Calendar now(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return c;
    }

    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    private static void assertVisitorTime(String prefix, String pattern, Calendar c) {
        // Divides by 1000 because convertVisitorTime takes seconds, not millis.
        assertEquals(prefix + format(pattern, c), DateUtil.convertVisitorTime(c.getTimeInMillis() / 1000));
    }

    @Test
    public void convertVisitorTimeByDay() {
        assertVisitorTime("", "HH:mm", now(Calendar.SECOND, 0));
        assertVisitorTime("昨天", "HH:mm", now(Calendar.DATE, -1));
        assertVisitorTime("前天", "HH:mm", now(Calendar.DATE, -2));
        assertVisitorTime("", "yyyy年MM月dd日", now(Calendar.YEAR, -1));
        // January 1st, or December 31st in the year's first days.
        Calendar thisYear = now(Calendar.SECOND, 0);
        // In the year's first three days, January 1st would be today, yesterday or the day before,
        // which get their own labels, so December 31st of the same year is used instead.
        boolean early = thisYear.get(Calendar.DAY_OF_YEAR) <= 3;
        thisYear.set(Calendar.MONTH, early ? Calendar.DECEMBER : Calendar.JANUARY);
        thisYear.set(Calendar.DATE, early ? 31 : 1);
        assertVisitorTime("", "MM月dd日HH:mm", thisYear);
    }

    /** The age of someone born 20 years ago, moved by amount of field. */
    private static int ageOfTwenty(int field, int amount) {
        // Born exactly 20 years ago today, then shifted.
        Calendar born = now(Calendar.YEAR, -20);
        born.add(field, amount);
        return DateUtil.calculateAge(format("yyyy-MM-dd", born));
    }

    @Test
    public void calculateAgeCountsThisYearsBirthday() {
        // A birthday today or a month ago counts as 20; a day or a month later means this year's
        // birthday has not come yet, so 19.
        assertEquals(20, ageOfTwenty(Calendar.DATE, 0));
        assertEquals(20, ageOfTwenty(Calendar.MONTH, -1));
        assertEquals(19, ageOfTwenty(Calendar.DATE, 1));
        assertEquals(19, ageOfTwenty(Calendar.MONTH, 1));
    }

    @Test
    public void calculateAgeRefusesEmptyUnparsableAndFutureDates() {
        // Empty and unparsable text both give -1.
        assertEquals(-1, DateUtil.calculateAge(""));
        assertEquals(-1, DateUtil.calculateAge("born 1990"));
        // A birth date one year ahead is refused with -1.
        assertEquals(-1, DateUtil.calculateAge(format("yyyy-MM-dd", now(Calendar.YEAR, 1))));
    }

    @Test
    public void transferCreateTimeParsesSeconds() {
        // The seconds string is parsed as a long, and an empty string gives 0.
        assertEquals(1700000000L, DateUtil.transferCreateTime("1700000000"));
        assertEquals(0L, DateUtil.transferCreateTime(""));
    }
}

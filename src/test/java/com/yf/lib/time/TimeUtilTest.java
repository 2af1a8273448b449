/*
 * Checks the date helpers of TimeUtil and MonthUtil on fixed dates: month lengths and month
 * counts, the first and last second of a day in a given zone, minutes and days between date
 * strings, and the text forms of durations.
 */
package com.yf.lib.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yf.smart.weloopx.util.MonthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilTest {

    @Test
    public void monthLengthsComeFromTheMinutesBetweenMonthEnds() {
        // 2024 is a leap year, so offset 0 (February) gives 29 days and offset 1 (March) gives 31.
        Calendar february = new GregorianCalendar(2024, Calendar.FEBRUARY, 10);

        assertEquals(29, MonthUtil.getDaysInMonthOffset(february, 0));
        assertEquals(31, MonthUtil.getDaysInMonthOffset(february, 1));
        // 15 January to 1 February counts both January and February, giving 2 although the dates
        // are less than a month apart.
        assertEquals(2, MonthUtil.getMonthCountBetween("2024-01-15", "2024-02-01"));
    }

    @Test
    public void dayBoundsCoverEverySecondOfTheDayInTheZone() {
        // A fixed +8 offset has no daylight saving, so this day lasts exactly 86400 seconds.
        TimeZone zone = TimeZone.getTimeZone("GMT+08:00");

        long[] bounds = TimeUtil.getDayBoundsForDate("2024-03-05", zone);

        Calendar start = Calendar.getInstance(zone);
        start.clear();
        start.set(2024, Calendar.MARCH, 5);
        assertEquals(start.getTimeInMillis() / 1000, bounds[0]);
        // The end bound is inclusive: the start plus 86399 seconds.
        assertEquals(bounds[0] + 24 * 3600 - 1, bounds[1]);
        // Formatting the last second of the day must still give the same date.
        assertEquals("2024-03-05", TimeUtil.formatSecondsInZone(TimeUtil.datePattern, bounds[1], 32));
    }

    @Test
    public void minutesBetweenTakeTimesWithOrWithoutTheTimeOfDay() {
        assertEquals(90, TimeUtil.minutesBetweenStrings("2024-03-05 10:00", "2024-03-05 11:30"));
        assertEquals(24 * 60, TimeUtil.minutesBetweenStrings("2024-03-05", "2024-03-06"));
        // An empty string gives 0 rather than an error.
        assertEquals(0, TimeUtil.minutesBetweenStrings("", "2024-03-06"));
        // A later first date gives a negative result.
        assertTrue(TimeUtil.daysBetweenStrings("2024-03-06", "2024-03-05") < 0);
    }

    @Test
    public void durationsAreShownAsHoursAndMinutesOrAPlaceholder() {
        // 5400 is shown as 01h30m, that is 5400 seconds read as 1 h 30 min. A value of 0 gives the
        // "--" placeholder.
        assertEquals("01h30m", TimeUtil.formatMinutesWithSeparators(5400, "hh:mm", "h:m"));
        assertEquals("--", TimeUtil.formatMinutesWithSeparators(0, "hh:mm", "h:m"));
        assertEquals("5'30\"", TimeUtil.formatMinSec(330));
        // 3723 = 3600 + 2 * 60 + 3, so the result is 01:02:03.
        assertEquals("01:02:03", TimeUtil.formatHms(3723));
    }
}

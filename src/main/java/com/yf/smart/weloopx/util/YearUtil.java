package com.yf.smart.weloopx.util;

import com.yf.lib.time.TimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Years of the statistics pages; offset 0 is the year of the given calendar, -1 the year before.
 */
public class YearUtil {

    /**
     * Calendar years from the year of beginDate to this year, both counted: the same year gives
     * 1. An unparsable date gives 0.
     */
    public static int getYearCount(String beginDate) {
        Calendar begin;
        try {
            begin = TimeUtil.parseCalendar(beginDate, TimeUtil.datePattern);
        } catch (ParseException e) {
            return 0;
        }
        // Only the year fields are compared, so a beginDate of 31 December last year already gives
        // 2.
        int years = Calendar.getInstance().get(Calendar.YEAR) - begin.get(Calendar.YEAR);
        return years < 0 ? 0 : years + 1;
    }

    /**
     * Months in the year at the offset: always 12.
     */
    public static int getMonthCount(Calendar calendar, int offset) {
        Calendar year = yearAt(calendar, offset);
        // MONTH counts from 0, so its maximum is 11 and the count is 12.
        return year.getActualMaximum(Calendar.MONTH) + 1;
    }

    public static String getYearStartString(Calendar calendar, int offset) {
        Calendar year = yearAt(calendar, offset);
        year.set(Calendar.DAY_OF_YEAR, 1);
        return TimeUtil.formatCalendar(year, TimeUtil.datePattern);
    }

    public static String getYearEndString(Calendar calendar, int offset) {
        Calendar year = yearAt(calendar, offset);
        // The last day is 366 in a leap year and 365 otherwise.
        year.set(Calendar.DAY_OF_YEAR, year.getActualMaximum(Calendar.DAY_OF_YEAR));
        return TimeUtil.formatCalendar(year, TimeUtil.datePattern);
    }

    private static Calendar yearAt(Calendar calendar, int offset) {
        Calendar c = GregorianCalendar.getInstance();
        // This works on a copy, so the caller's calendar is left unchanged.
        c.setTime(calendar.getTime());
        // A 29 February moved to a year without one becomes 28 February. The callers here only go
        // on to set the day of the year or read the month count.
        c.add(Calendar.YEAR, offset);
        return c;
    }
}

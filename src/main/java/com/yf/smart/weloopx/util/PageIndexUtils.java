package com.yf.smart.weloopx.util;

import com.yf.lib.time.TimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Weeks of the statistics pages. Weeks run Monday to Sunday; offset 0 is the week of the given
 * calendar, -1 the week before. In the pager the first and last pages are blank, so the page of
 * offset o is o + count - 2.
 */
public class PageIndexUtils {

    /**
     * Weeks from the week of beginDate to the current week, both counted: the same week gives 1.
     * An unparsable date gives 0.
     */
    public static int getPageIndex(String beginDate) {
        Calendar begin;
        try {
            begin = TimeUtil.parseCalendar(beginDate, TimeUtil.datePattern);
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int weeks = weeksBetween(begin, now);
        // A beginDate in a later week than now gives 0 rather than a negative count.
        return weeks < 0 ? 0 : weeks + 1;
    }

    /**
     * The pager position of the week holding date, kept within the pages that show data; an
     * unparsable date gives the current week's page.
     */
    public static int getPageIndex(Calendar calendar, String date, int count) {
        Calendar day = TimeUtil.parseCalendarSafe(TimeUtil.datePattern, date);
        int offset = -weeksBetween(day, calendar);
        int position = offset + count - 2;
        // Pages 0 and count - 1 are the blank ones. With count 10, offset -1 gives page 7, and
        // offset -7 or older stays on page 1.
        return Math.max(1, Math.min(count - 2, position));
    }

    public static String getWeekStartString(Calendar calendar, int offset) {
        return TimeUtil.formatCalendar(weekStart(calendar, offset), TimeUtil.datePattern);
    }

    public static String getWeekEndString(Calendar calendar, int offset) {
        Calendar end = weekStart(calendar, offset);
        end.add(Calendar.DATE, 6);
        return TimeUtil.formatCalendar(end, TimeUtil.datePattern);
    }

    private static Calendar weekStart(Calendar calendar, int offset) {
        Calendar c = GregorianCalendar.getInstance();
        // This works on a copy, so the caller's calendar is left unchanged.
        c.setTime(calendar.getTime());
        TimeUtil.clearTimeOfDay(c);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday gives (2 + 5) % 7 = 0 and
        // Sunday gives (1 + 5) % 7 = 6.
        int daysFromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DATE, -daysFromMonday + 7 * offset);
        return c;
    }

    private static int weeksBetween(Calendar from, Calendar to) {
        Calendar a = weekStart(from, 0);
        Calendar b = weekStart(to, 0);
        // Rounding to whole days absorbs a daylight-saving hour, where two Mondays lie 6 days 23
        // hours apart.
        long days = Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 3600 * 1000d));
        // Both ends are Mondays, so days is a multiple of 7. A from in a later week gives a
        // negative count.
        return (int) Math.floor(days / 7d);
    }
}

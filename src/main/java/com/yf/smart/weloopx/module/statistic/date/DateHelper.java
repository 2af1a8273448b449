/*
 * Static helpers that turn a StatisticsType level and a page offset into chart sizes and period
 * date strings, and that format dates for display. The format methods parse with
 * TimeUtil.datePattern and return "" on any failure. Offset 1, which the pager gives to its first
 * and last pages, makes getStartDate and getEndDate return "" without looking at the calendar.
 */
package com.yf.smart.weloopx.module.statistic.date;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.util.PageIndexUtils;
import com.yf.smart.weloopx.util.MonthUtil;
import com.yf.smart.weloopx.util.YearUtil;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class DateHelper {

    // 图表日期范围
    public static String formatRange(String startDate, String endDate) {
        // A new formatter is made on each call, so no formatter is shared between callers. Any
        // parse failure, including null input, is swallowed and leaves "".
        SimpleDateFormat format = new SimpleDateFormat(TimeUtil.datePattern, Locale.CHINA);
        String dateRange = "";
        try {
            dateRange = TimeUtil.formatDate(format.parse(startDate), "M-d") + " - " +
                    TimeUtil.formatDate(format.parse(endDate), "M-d");
        } catch (Exception e) {}
        return dateRange;
    }

    // 显示年月
    public static String formatYearMonth(String date) {
        SimpleDateFormat format = new SimpleDateFormat(TimeUtil.datePattern, Locale.CHINA);
        String yearMonth = "";
        try {
            yearMonth = TimeUtil.formatDate(format.parse(date), "yyyy-M");
        } catch (Exception e) {}
        return yearMonth;
    }

    // 显示年份
    public static String formatYear(String date) {
        SimpleDateFormat format = new SimpleDateFormat(TimeUtil.datePattern, Locale.CHINA);
        String formattedVal = "";
        try {
            formattedVal = TimeUtil.formatDate(format.parse(date), "yyyy");
        } catch (Exception e) {}
        return formattedVal;
    }

    /**
     * Sets the x-axis slots: 7 for level 2, 12 for level 4. Any other level falls through to the
     * day count of the month at this offset.
     */
    public static int getSlotCount(Calendar calendar, StatisticsType statisticsType, int offset) {
        if (statisticsType.getLevel() == 2) {
            return 7;
        } else if (statisticsType.getLevel() == 4) {
            return 12;
        } else {
            return MonthUtil.getDaysInMonthOffset(calendar, offset);
        }
    }

    /**
     * This branches differently from getSlotCount. Level 4 uses YearUtil's month count, level 3
     * uses the month's days, and every other level, level 2 included, gets 7.
     */
    public static int getWindowCount(Calendar calendar, StatisticsType statisticsType, int offset) {
        if (statisticsType.getLevel() == 4) {
            return YearUtil.getMonthCount(calendar, offset);
        } else if (statisticsType.getLevel() == 3) {
            return MonthUtil.getDaysInMonthOffset(calendar, offset);
        } else {
            return 7;
        }
    }

    public static String getStartDate(Calendar calendar, StatisticsType statisticsType, int offset) {
        if (offset == 1) return "";

        // Level 4 uses YearUtil, level 3 uses MonthUtil, and every other level uses
        // PageIndexUtils' week start.
        if (statisticsType.getLevel() == 4) {
            return YearUtil.getYearStartString(calendar, offset);
        } else if (statisticsType.getLevel() == 3) {
            return MonthUtil.getMonthStartString(calendar, offset);
        } else {
            return PageIndexUtils.getWeekStartString(calendar, offset);
        }
    }

    public static String getEndDate(Calendar calendar, StatisticsType statisticsType, int offset) {
        if (offset == 1) return "";

        // The level branching mirrors getStartDate, so a page's start and end always come from the
        // same helper family.
        if (statisticsType.getLevel() == 4) {
            return YearUtil.getYearEndString(calendar, offset);
        } else if (statisticsType.getLevel() == 3) {
            return MonthUtil.getMonthEndString(calendar, offset);
        } else {
            return PageIndexUtils.getWeekEndString(calendar, offset);
        }
    }

    /**
     * Returns true when today falls between the start day's 00:00:00 and the end day's 23:59:59,
     * both in the default time zone.
     */
    public static boolean isInRange(String startTime, String endTime) {
        DateTime now = DateTime.now();
        // Pinning now to noon stops the time of day from mattering. A moment such as 23:59:59.5
        // would otherwise fall after an end that keeps 0 milliseconds.
        now = now.withHourOfDay(12);

        long nowTime = now.getMillis();

        DateTime startDateTime = new DateTime(startTime);
        // Only hours, minutes and seconds are set. Milliseconds stay at whatever the parsed string
        // carried.
        long start = startDateTime.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();

        DateTime endDateTime = new DateTime(endTime);
        long end = endDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();

        return nowTime >= start && nowTime <= end;
    }
}

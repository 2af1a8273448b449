/*
 * Counts months between date strings and builds first-day and last-day strings for months offset
 * from a given calendar, all using TimeUtil.datePattern. The month-string helpers copy the input
 * calendar's time into a new calendar, so the caller's calendar is not changed.
 */
package com.yf.smart.weloopx.util;

import com.yf.lib.time.TimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MonthUtil {

    /**
     * 计算两个日期间隔多少月
     * @param beginDate beginDate
     * @return 月数：非月末日 算一个月
     */
    public static int getMonthCountSince(String beginDate){

        // Today, formatted in the same pattern, serves as the end date.
        String endDate = TimeUtil.formatNow(TimeUtil.datePattern);

        return getMonthCountBetween(beginDate,endDate);
    }



    /**
     * Counts calendar months from begin to end inclusively. For example, 2023-11 to 2024-02 gives
     * 1*12 - 9 + 1 = 4. A parse failure returns 0.
     */
    public static int getMonthCountBetween(String beginDate,String endDate){
        int yearOffset =0;
        int monthOffset =0;
        try {


            Calendar begin = TimeUtil.parseCalendar(beginDate, TimeUtil.datePattern);
            Calendar end = TimeUtil.parseCalendar(endDate, TimeUtil.datePattern);
            yearOffset = end.get(Calendar.YEAR) - begin.get(Calendar.YEAR);
            // Only the year difference is clamped; the month difference is still added. For
            // example, begin 2024-05 and end 2023-02 give 0*12 + (1-4) + 1 = -2.
            yearOffset = yearOffset < 0 ? 0 : yearOffset;
            monthOffset = end.get(Calendar.MONTH) - begin.get(Calendar.MONTH);
            return yearOffset *12+ monthOffset +1;
        } catch (ParseException e) {
            return 0;
        }

    }

    /**
     * Counts the days of the month at the offset by measuring minutes from the previous month's
     * last day to this month's last day and dividing by 1440. For example, March 2024 gives Feb 29
     * to Mar 31, which is 31 days.
     */
    public static int getDaysInMonthOffset(Calendar calendar,int month){
        int minutes= TimeUtil.minutesBetweenStrings(
                getMonthEndString(calendar, month -1),
                getMonthEndString(calendar, month)
        );
        int day= minutes/(60*24);
        return day;
    }

    public static String getMonthEndString(Calendar calendar,int monthOffset){
        Calendar month=GregorianCalendar.getInstance();
        month.setTime(calendar.getTime());
        month.add(Calendar.MONTH,monthOffset);
        // getActualMaximum follows month length and leap years, for example 29 for February 2024.
        int lastDay=month.getActualMaximum(Calendar.DAY_OF_MONTH);
        month.set(Calendar.DAY_OF_MONTH,lastDay);
        return TimeUtil.formatCalendar(month,TimeUtil.datePattern);

    }

    public static String getMonthStartString(Calendar calendar,int monthOffset){
        Calendar month=GregorianCalendar.getInstance();
        month.setTime(calendar.getTime());
        month.add(Calendar.MONTH,monthOffset);
        int firstDay=month.getActualMinimum(Calendar.DAY_OF_MONTH);
        month.set(Calendar.DAY_OF_MONTH,firstDay);
        return TimeUtil.formatCalendar(month,TimeUtil.datePattern);
    }
}

package com.yf.smart.weloopx.util;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;

import java.util.TimeZone;

/**
 * Dates of the daily pages: page n is the n-th day from the first day, titles read "Today" and
 * "Yesterday" where they fit.
 */
public class DateHelper {

    /**
     * The date (yyyy-MM-dd) of the page at this position, counted in days from the first date.
     */
    public static String formatDate(String firstDate, int position) {
        // A null or empty first date counts from today.
        String start = TextUtils.isEmpty(firstDate) ? TimeUtil.formatNow(TimeUtil.datePattern) : firstDate;
        return TimeUtil.addDays(start, position);
    }

    public static boolean isToday(String date) {
        return TimeUtil.formatNow(TimeUtil.datePattern).equals(date);
    }

    public static String getDateTitle(Context context, String date) {
        if (isToday(date)) {
            return context.getString(R.string.today);
        }
        // A date is yesterday when the day after it is today.
        if (TimeUtil.addDays(date, 1).equals(TimeUtil.formatNow(TimeUtil.datePattern))) {
            return context.getString(R.string.yesterday);
        }
        return date;
    }

    /**
     * The phone's time zone at the given time (milliseconds), in quarter hours east of UTC, as the
     * server takes it: UTC+8 gives "32".
     */
    public static String getZoneByQuarterHours(long millis) {
        // A non-positive time means now. The offset includes daylight saving at that instant.
        int offset = TimeZone.getDefault().getOffset(millis <= 0 ? System.currentTimeMillis() : millis);
        // UTC+5:30 gives 22 and UTC-5 gives -20.
        return String.valueOf(offset / (15 * 60 * 1000));
    }
}

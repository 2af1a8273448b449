package com.yf.lib.time;

import android.text.TextUtils;

import com.yf.lib.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers: formatting of dates, clock times and durations, parsing of date strings,
 * and day bounds as timestamps in seconds.
 */
public class TimeUtil {

    /** The date form used for day keys ("happenDate") throughout the app. */
    public static final String datePattern = "yyyy-MM-dd";
    /**
     * An alias with the same value as datePattern.
     */
    public static final String DATE_PATTERN = datePattern;

    /**
     * 86,400 seconds.
     */
    private static final long SECONDS_OF_DAY = 24 * 60 * 60;
    /**
     * 86,400,000 ms, held in a long.
     */
    private static final long MILLIS_OF_DAY = SECONDS_OF_DAY * 1000L;

    /** Forms tried, longest first, when a date string may or may not carry a time of day. */
    private static final String[] DATE_TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", datePattern};

    /**
     * SimpleDateFormat is not thread-safe, so a new one is made per call. The default locale
     * decides digits and names.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String formatNow(String pattern) {
        return format(pattern).format(new Date());
    }

    public static String formatDate(Date date, String pattern) {
        return format(pattern).format(date);
    }

    public static String formatCalendar(Calendar calendar, String pattern) {
        return format(pattern).format(calendar.getTime());
    }

    /**
     * Formats a timestamp in seconds in the default time zone.
     */
    public static String formatSeconds(String pattern, long seconds) {
        return format(pattern).format(new Date(seconds * 1000L));
    }

    /**
     * Formats a timestamp in seconds in a fixed time zone given in quarter hours east of UTC
     * (32 is UTC+8).
     */
    public static String formatSecondsInZone(String pattern, long seconds, int zoneInQuarterHours) {
        SimpleDateFormat f = format(pattern);
        // 32 gives 480 minutes and the id "GMT+08:00"; -14 gives -210 minutes and "GMT-03:30". An
        // id TimeZone cannot read falls back to GMT.
        int offsetMinutes = zoneInQuarterHours * 15;
        String id = String.format(Locale.US, "GMT%s%02d:%02d", offsetMinutes < 0 ? "-" : "+",
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
        f.setTimeZone(TimeZone.getTimeZone(id));
        return f.format(new Date(seconds * 1000L));
    }

    /**
     * A timestamp in seconds as "yyyy-MM-dd HH:mm:ss", for logs.
     */
    public static String formatEpochSeconds(long seconds) {
        return formatSeconds("yyyy-MM-dd HH:mm:ss", seconds);
    }

    /**
     * The time of day of a timestamp in seconds, as "HH:mm".
     */
    public static String formatHourMinute(long seconds) {
        return formatSeconds("HH:mm", seconds);
    }

    /**
     * A duration in seconds as "HH:mm:ss"; hours go past 24 when the duration does.
     */
    public static String formatHms(long seconds) {
        // Negative input shows as 00:00:00. 90061 gives "25:01:01".
        long s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    /**
     * A duration in seconds shown as a clock, "HH:mm:ss".
     */
    public static String formatClock(int seconds) {
        return formatHms(seconds);
    }

    /**
     * A duration (or a pace, seconds per unit) in seconds as minutes and seconds: 330 gives 5'30".
     */
    public static String formatMinSec(int seconds) {
        return DateUtils.formatDuration(seconds);
    }

    /**
     * A duration in seconds as "mm:ss": 330 gives "05:30".
     */
    public static String formatMinuteColon(int seconds) {
        // Negative input shows as "00:00".
        int s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * A duration in seconds as hours and minutes. The pattern ("hh:mm") gives the digits of each
     * part, the separators ("h:m") the unit written after each part: 5400 with "hh:mm" and "h:m"
     * gives "01h30m". No duration gives "--".
     */
    public static String formatMinutesWithSeparators(int seconds, String pattern, String separators) {
        if (seconds <= 0) {
            return "--";
        }
        String[] widths = pattern.split(":");
        String[] units = separators.split(":");
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        // Widths are minimums, and a part longer than its width is kept whole. A pattern without
        // ":" pads minutes to one digit, and separators without ":" put nothing after the minutes.
        return pad(hours, widths[0].length()) + units[0]
                + pad(minutes, widths.length > 1 ? widths[1].length() : 1) + (units.length > 1 ? units[1] : "");
    }

    private static String pad(int value, int width) {
        String s = String.valueOf(value);
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * A timestamp in milliseconds as "HH:mm" when it falls on today, else as "MM-dd HH:mm".
     */
    public static String formatTimeOrDate(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        // Comparing the year as well keeps the same date in another year from counting as today.
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return format(today ? "HH:mm" : "MM-dd HH:mm").format(then.getTime());
    }

    public static Date parseDate(String date, String pattern) throws ParseException {
        // Parsing is lenient by default, so out-of-range fields roll over; month 13 becomes
        // January of the next year.
        return format(pattern).parse(date);
    }

    /**
     * A timestamp in seconds as a date string of the pattern.
     */
    public static String parseDate(String pattern, long seconds) {
        // This formats despite its name. Only the argument order tells it apart from the parsing
        // overload.
        return formatSeconds(pattern, seconds);
    }

    public static Calendar parseCalendar(String date, String pattern) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(parseDate(date, pattern));
        return c;
    }

    /**
     * Like {@link #parseCalendar} with the pattern first; a missing or unparsable date gives the
     * current time.
     */
    public static Calendar parseCalendarSafe(String pattern, String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                return parseCalendar(date, pattern);
            } catch (ParseException ignored) {
            }
        }
        return Calendar.getInstance();
    }

    /**
     * Reads a date in the given pattern and writes it in another.
     */
    public static String convertDateFormat(String fromPattern, String toPattern, String date) throws ParseException {
        return formatDate(parseDate(date, fromPattern), toPattern);
    }

    /**
     * "HH:mm" as {hour, minute}.
     */
    public static int[] parseHourMinute(String hourMinute) {
        String[] parts = hourMinute.trim().split(":");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }

    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentMinute(TimeZone zone) {
        return Calendar.getInstance(zone).get(Calendar.MINUTE);
    }

    /**
     * The moment the given number of days before now, in milliseconds.
     */
    public static long getMillisDaysAgo(int days) {
        // days is widened to long by MILLIS_OF_DAY. Thirty days is 2,592,000,000 ms, which is
        // beyond int range.
        return System.currentTimeMillis() - days * MILLIS_OF_DAY;
    }

    /**
     * The first and the last second of the day of a "yyyy-MM-dd" date in the default time zone,
     * as timestamps in seconds. An unparsable date gives today's bounds.
     */
    public static long[] getDayBounds(String date) {
        return getDayBoundsForDate(date, TimeZone.getDefault());
    }

    /**
     * The first and the last second of the day of a "yyyy-MM-dd" date in the given time zone, as
     * timestamps in seconds. An unparsable date gives today's bounds.
     */
    public static long[] getDayBoundsForDate(String date, TimeZone zone) {
        Calendar c = Calendar.getInstance(zone);
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat f = format(datePattern);
            f.setTimeZone(zone);
            try {
                // On a parse failure the calendar keeps the current time, so today's bounds are
                // returned.
                c.setTime(f.parse(date));
            } catch (ParseException ignored) {
            }
        }
        // Midnight is set in the given zone's calendar, so start is that zone's 00:00:00.
        clearTimeOfDay(c);
        long start = c.getTimeInMillis() / 1000L;
        // The end is always start plus 86,399 seconds, whatever the actual length of the day.
        return new long[]{start, start + SECONDS_OF_DAY - 1};
    }

    /**
     * Today's first and last second in the default time zone, as timestamps in seconds.
     */
    public static long[] getTodayBoundsDefault() {
        return getDayBoundsForDate(null, TimeZone.getDefault());
    }

    /**
     * Adds days to a "yyyy-MM-dd" date; the result is in the same form.
     */
    public static String addDaysToDateString(String date, int days) {
        // A missing or unparsable date counts from today.
        Calendar c = parseCalendarSafe(datePattern, date);
        c.add(Calendar.DATE, days);
        return formatCalendar(c, datePattern);
    }

    public static String addDays(String date, int days) {
        return addDaysToDateString(date, days);
    }

    /**
     * Adds months to a "yyyy-MM-dd" date; the result is in the same form.
     */
    public static String withMonth(String date, int months) {
        Calendar c = parseCalendarSafe(datePattern, date);
        // Calendar clamps the day, so the 31st plus one month lands on the last day of a shorter
        // month.
        c.add(Calendar.MONTH, months);
        return formatCalendar(c, datePattern);
    }

    /**
     * The first day of the month of a "yyyy-MM-dd" date.
     */
    public static String firstDayOfMonth(String date) {
        Calendar c = parseCalendarSafe(datePattern, date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return formatCalendar(c, datePattern);
    }

    /**
     * Days from one "yyyy-MM-dd" date to another, as measured in time (a day with a clock change
     * is not a whole day). Unparsable dates give 0.
     */
    public static double daysBetweenAsDouble(String from, String to) {
        Date a = parseAny(from);
        Date b = parseAny(to);
        if (a == null || b == null) {
            return 0;
        }
        // Across a spring-forward change one calendar day measures 23/24, about 0.958.
        return (b.getTime() - a.getTime()) / (double) MILLIS_OF_DAY;
    }

    /**
     * Whole calendar days from one "yyyy-MM-dd" date to another, negative when the second is
     * earlier. Unparsable dates give 0.
     */
    public static int daysBetweenStrings(String from, String to) {
        // Rounding absorbs the hour lost or gained at a clock change, so 23 or 25 hours still
        // count as one day.
        return (int) Math.round(daysBetweenAsDouble(from, to));
    }

    /**
     * Minutes from one date to another, each as "yyyy-MM-dd HH:mm(:ss)" or "yyyy-MM-dd".
     * Unparsable dates give 0.
     */
    public static int minutesBetweenStrings(String from, String to) {
        Date a = parseAny(from);
        Date b = parseAny(to);
        if (a == null || b == null) {
            return 0;
        }
        // Truncated toward zero, so 90 seconds gives 1 minute and -90 seconds gives -1.
        return (int) ((b.getTime() - a.getTime()) / 60000L);
    }

    /**
     * Whole years from a "yyyy-MM-dd" birthday to today. A missing or unparsable date gives 0.
     */
    public static int yearsSince(String date) {
        Date birth = parseAny(date);
        if (birth == null) {
            return 0;
        }
        Calendar from = Calendar.getInstance();
        from.setTime(birth);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        // If the birthday has not yet come this year, one year is subtracted.
        if (now.get(Calendar.MONTH) < from.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        // A birthday in the future gives 0.
        return Math.max(0, years);
    }

    private static Date parseAny(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // The order matters. parse ignores trailing text, so trying the date-only form first would
        // drop the time of day.
        for (String pattern : DATE_TIME_PATTERNS) {
            try {
                SimpleDateFormat f = format(pattern);
                // Strict parsing makes day 30 of February fail instead of rolling into March.
                f.setLenient(false);
                return f.parse(date.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}

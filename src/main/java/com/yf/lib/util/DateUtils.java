/*
 * Formats and parses dates with SimpleDateFormat patterns: the current time, a given Calendar, or
 * a timestamp in seconds. It also builds a minutes-and-seconds duration string, and shiftTime
 * parses a time string, moves it by some minutes and formats it back with the same pattern. Each
 * call builds its own SimpleDateFormat, so no formatter state is shared between calls.
 */
package com.yf.lib.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 处理日期相关的功能
 */
public class DateUtils {

    /**
     * Ready-made patterns for a full date and for a year and month.
     */
    public static String DATE_PATTERN = "yyyy-MM-dd";
    public static String MONTH_PATTERN = "yyyy-MM";

    /**
     * 格式化当前时间
     * @param format 格式化类型
     * @return 当前时间的字串
     */
    public static String formatNow(String format) {
        Calendar c = GregorianCalendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(c.getTime());
    }

    /**
     * 格式化特定时间
     * @param calendar 特定时间
     * @param format 格式
     * @return 时间的字串
     */
    public static String formatCalendar(Calendar calendar, String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 格式化时间戳
     * @param format 时间戳的显示格式
     * @param timestamp 时间戳（秒）
     * @return 时间字符串
     */
    public static String formatTimestamp(String format, long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Calendar c = GregorianCalendar.getInstance();
        // The timestamp is in seconds and Calendar takes milliseconds, hence the factor of 1000.
        c.setTimeInMillis(timestamp * 1000L);
        return dateFormat.format(c.getTime());
    }

    public static String formatDuration(int ealpse) {
        // Splits seconds into whole minutes and two-digit seconds: 125 gives 2'05" and 600 gives
        // 10'00".
        int second = ealpse % 60;
        return ealpse / 60 + "'" + (second < 10 ? "0" + second : second) + "\"";
    }

    /**
     * 按格式解析日期字符串
     * @param dateString 日期字符串
     * @param pattern 日期格式
     * @return 解析出的日期，解析失败时为null
     */
    public static Date parseDate(String dateString, String pattern){
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 时分变化
     * @param sourceTime 原时间字符串
     * @param gap_time  你想推后或者提前的分钟数
     * @return 变化后的时间字符串，原时间为空或无法解析时为空串
     */
    public static String shiftTime(String sourceTime, int gap_time, String whichFormat){

        if(TextUtils.isEmpty(sourceTime))
            return "";

        // The shift works in whole seconds: "08:10" with pattern HH:mm and gap 30 gives "08:40",
        // and "00:10" with gap -20 gives "23:50" because the pattern drops the day.
        long mTimeStamp = 0;
        Date mDate = parseDate(sourceTime, whichFormat);
        if (mDate != null)
            mTimeStamp = mDate.getTime() / 1000;
        else
            return "";
        long finalStamp =  mTimeStamp + 60 * gap_time;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(whichFormat);
        String dresult =  simpleDateFormat.format(new Date(finalStamp*1000));
        return dresult;
    }
}

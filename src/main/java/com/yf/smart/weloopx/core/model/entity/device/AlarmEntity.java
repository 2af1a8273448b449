/*
 * Holds one alarm's id, time text, hour, minute, message, run, valid and delete flags, and a
 * seven-slot weekday repeat array. It is Serializable and also turns into JSON through IsGson. The
 * static helpers compare the alarm's hour and minute with the device clock: timeOutForToday
 * decides whether that time has already passed today, and enableOnceTime uses that answer to store
 * the weekday of the next occurrence in msg. isOnceAlarm reads the weekday array to tell a
 * one-shot alarm from a repeating one.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.Serializable;
import java.util.Calendar;

public class AlarmEntity extends IsGson implements Serializable {

    private static final long serialVersionUID = 1L;

    public final static int BASE_INDEX = 1001;

    private int id;
    private String time = "";
    private int hour;
    private int minute;
    private String msg = "";
    private boolean isRun;
    private boolean isValid;
    private boolean isDelete;

    /**
     * 一个星期内闹钟设置是否开启
     * 需要重复的日期，置为true
     * 起始为星期天
     */
    private boolean alarmWeek[] = new boolean[7];

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * 设置闹钟在最早可设置的时间(在已经调整时间的情况下调用)
     */
    public static void enableOnceTime(AlarmEntity alarm) {
        // Writes Calendar.DAY_OF_WEEK as text into msg, where 1 is Sunday and 7 is Saturday. It
        // stores today's value if the alarm time is still ahead and tomorrow's if it has passed,
        // so a 07:00 alarm checked on a Monday at 08:00 stores "3".
        Calendar today = Calendar.getInstance();
        boolean isTimeOut = timeOutForToday(alarm);
        if (isTimeOut) {
            today.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarm.setMsg("" + today.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 闹钟指定时间今天是否已经过期
     */
    public static boolean timeOutForToday(AlarmEntity alarm) {
        int hour = alarm.getHour();
        int minute = alarm.getMinute();
        Calendar today = Calendar.getInstance();
        int curHour = today.get(Calendar.HOUR_OF_DAY);
        int curMin = today.get(Calendar.MINUTE);
        // Equal times count as passed: with the alarm at 07:30, a clock reading of 07:30 returns
        // true and 07:29 returns false.
        return (curHour > hour) || (curHour == hour && curMin >= minute);
    }

    public void setAlarmWeek(boolean alarmWeek[]) {
        this.alarmWeek = alarmWeek;
    }

    /**
     * 设置某一天的行为是否开启
     * weekDayIndex，星期天起始为0。
     */
    public void setAlarmWeek(int weekDayIndex, boolean isEnable) {
        // Indexes outside 0 to 6 are ignored silently rather than thrown.
        if (weekDayIndex >= 0 && weekDayIndex < 7) {
            alarmWeek[weekDayIndex] = isEnable;
        }
    }

    public boolean[] getAlarmWeek() {
        return alarmWeek;
    }

    /**
     * 没有任何重复日期时为一次性闹钟
     */
    public boolean isOnceAlarm() {
        boolean isOnceAlarm = false;
        for (boolean isSet : alarmWeek) {
            // The flag latches to true once any day is set, so the method returns true only when
            // all seven entries are false.
            if (isSet || isOnceAlarm) {
                isOnceAlarm = true;
            }
        }
        return !isOnceAlarm;
    }

}

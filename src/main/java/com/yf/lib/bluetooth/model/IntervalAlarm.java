package com.yf.lib.bluetooth.model;

/**
 * Alarm with an interval and a duration; duration has no getter here.
 */
public class IntervalAlarm extends Alarm {
    private int interval;
    private int duration;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The slot the watch keeps this alarm in.
     */
    private int id;
    /**
     * 1 when the alarm repeats on its weekdays, 0 for a once alarm.
     */
    private int repeatSingle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRepeatSingle(int repeatSingle) {
        this.repeatSingle = repeatSingle;
    }
}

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
}

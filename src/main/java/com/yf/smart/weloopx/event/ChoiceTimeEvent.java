package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

/**
 * The hour and minute picked in the time chooser.
 */
public class ChoiceTimeEvent extends BaseEvent {
    private final int hour;
    private final int minute;

    /**
     * The values are stored as given; no range is checked here.
     */
    public ChoiceTimeEvent(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}

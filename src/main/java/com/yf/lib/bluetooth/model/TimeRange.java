/*
 * A daily start-to-end time span, with each hour and minute stored as a byte. The getters mask
 * with 0xff so values from 0 to 255 round-trip. isValid, isEmpty, isSameStartAndEnd and toString
 * read the raw signed bytes.
 */
package com.yf.lib.bluetooth.model;

import java.util.Locale;

public class TimeRange {
    private byte startHour;
    private byte startMinute;
    private byte endHour;
    private byte endMinute;

    @Override
    public String toString() {
        // Uses the raw fields with %d, so a span from 22:00 to 7:30 prints "22:00-7:30".
        return String.format(Locale.US, "%d:%02d-%d:%02d", startHour, startMinute, endHour, endMinute);
    }

    public int getStartHour() {
        return startHour & 0xff;
    }

    public TimeRange setStartHour(int startHour) {
        this.startHour = (byte) startHour;
        return this;
    }

    public int getStartMinute() {
        return startMinute & 0xff;
    }

    public TimeRange setStartMinute(int startMinute) {
        this.startMinute = (byte) startMinute;
        return this;
    }

    public int getEndHour() {
        return endHour & 0xff;
    }

    public TimeRange setEndHour(int endHour) {
        this.endHour = (byte) endHour;
        return this;
    }

    public int getEndMinute() {
        return endMinute & 0xff;
    }

    public TimeRange setEndMinute(int endMinute) {
        this.endMinute = (byte) endMinute;
        return this;
    }

    /**
     * No start-before-end order is required, so 22:00-7:00 is valid, and so is 8:00-8:00.
     * 0:00-0:00 fails because isEmpty is true.
     */
    public boolean isValid() {
        //起止时间都合法，且不能全部为 0
        return TimeValidator.isValidTime(startHour, startMinute) && TimeValidator.isValidTime(endHour, endMinute) && !isEmpty();
    }

    public void copyFrom(TimeRange timeSpan) {
        startHour = timeSpan.startHour;
        startMinute = timeSpan.startMinute;
        endHour = timeSpan.endHour;
        endMinute = timeSpan.endMinute;
    }

    public boolean isEmpty() {
        // True only when all four fields are 0.
        return startHour == startMinute && endHour == endMinute && startHour == endHour && startHour == 0;
    }

    /**
     * 起始时间与结束时间是否相同
     *
     * @return true 相同
     */
    public boolean isSameStartAndEnd() {
        return startHour == endHour && startMinute == endMinute;
    }
}

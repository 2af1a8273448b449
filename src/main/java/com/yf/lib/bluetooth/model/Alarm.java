/*
 * Holds one watch alarm: seven weekday flags, an hour and minute kept as bytes, and valid and
 * switch flags. Setters fill it, and isTimeValid checks the stored time against TimeValidator's 0
 * to 23 and 0 to 59 ranges.
 */
package com.yf.lib.bluetooth.model;

import java.util.Arrays;

public class  Alarm  {
    /**
     * Indexed 0 to 6. setWeekFlag outside that range throws ArrayIndexOutOfBoundsException.
     * getWeek hands out this same array, so edits through it change the alarm.
     */
    private boolean[] week = new boolean[7];
    private byte hour;
    private byte minute;
    private boolean valid;
    private boolean switchState;
    private int timeStamp;

    public void setWeekFlag(int index, boolean flag) {
        week[index] = flag;
    }

    public int getHour() {
        // Masking undoes the byte cast: setHour(200) stores -56, and getHour returns 200.
        return hour & 0xff;
    }

    public void setHour(int hour) {
        this.hour = (byte) hour;
    }

    public int getMinute() {
        return minute & 0xff;
    }

    public void setMinute(int minute) {
        this.minute = (byte) minute;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isSwitchState() {
        return switchState;
    }

    public void setSwitchState(boolean switchState) {
        this.switchState = switchState;
    }

    public boolean isTimeValid() {
        return TimeValidator.isValidTime(hour, minute);
    }

    public boolean[] getWeek() {
        return week;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "week=" + Arrays.toString(week) +
                ", hour=" + hour +
                ", minute=" + minute +
                ", valid=" + valid +
                ", switchState=" + switchState +
                ", timeStamp=" + timeStamp +
                '}';
    }
}

/*
 * Holds an alarm together with the position it goes in, as a Device parameter with plain getters
 * and setters.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.Alarm;

/**
 * 闹钟类
 */
public class AlarmParam implements Device {
    /**
     * 位置
     */
    private int position;
    /**
     * 闹钟
     */
    private Alarm alarm;

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Alarm getAlarm() {
        return this.alarm;
    }

    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }


    @Override
    public String toString() {
        // The text form lists the position and then the alarm, which is shown through the alarm's
        // own toString.
        return "YfBtParamSetAlarm{" +
                "position=" + this.position +
                ", alarm=" + this.alarm +
                '}';
    }
}

/*
 * Event that carries a device's id and address with the start and end times of one connection
 * attempt, all set by the constructor.
 */
package com.yf.smart.weloopx.core.model.event;

import com.yf.lib.event.BaseEvent;

public class StatisticsConnectEvent extends BaseEvent {


    /**
     * These fields are package-private, so classes in this package can read them without the
     * getters. The two times have no setters, so only the constructor sets them.
     */
    Object deviceId;
    String deviceAddress;
    long startConnectingTime;
    long endConnectingTime;

    /**
     * Nothing checks the order of the times; whatever the caller passes is kept as is.
     */
    public StatisticsConnectEvent(Object deviceId, String deviceAddress, long startConnectingTime, long endConnectingTime) {
        this.deviceId = deviceId;
        this.deviceAddress = deviceAddress;
        this.startConnectingTime = startConnectingTime;
        this.endConnectingTime = endConnectingTime;
    }

    public Object getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Object deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public long getStartConnectingTime() {
        return startConnectingTime;
    }

    public long getEndConnectingTime() {
        return endConnectingTime;
    }
}

/*
 * Event that carries one device connection's id and address with two timestamps, the end of
 * connecting and the start of disconnecting. The constructor sets all four values, and each has a
 * getter and setter, so a receiver can read or change them after the event is built.
 */
package com.yf.smart.weloopx.core.model.event;

import com.yf.lib.event.BaseEvent;

public class StaticticsConnectedEvent extends BaseEvent {

    private long endConnectingTime;
    private long startDisconnectTime;
    private Object deviceId;
    private String deciveAddress;

    /**
     * The address parameter is stored in deciveAddress. Nothing checks that startDisconnectTime
     * comes after endConnectingTime; both are stored as given.
     */
    public StaticticsConnectedEvent(Object deviceId, String address, long endConnectingTime, long startDisconnectTime) {
        this.endConnectingTime = endConnectingTime;
        this.startDisconnectTime = startDisconnectTime;
        this.deviceId = deviceId;
        this.deciveAddress = address;
    }

    public long getEndConnectingTime() {
        return endConnectingTime;
    }

    public void setEndConnectingTime(long endConnectingTime) {
        this.endConnectingTime = endConnectingTime;
    }

    public long getStartDisconnectTime() {
        return startDisconnectTime;
    }

    public void setStartDisconnectTime(long startDisconnectTime) {
        this.startDisconnectTime = startDisconnectTime;
    }

    public Object getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Object deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeciveAddress() {
        return deciveAddress;
    }

    public void setDeciveAddress(String deciveAddress) {
        this.deciveAddress = deciveAddress;
    }
}

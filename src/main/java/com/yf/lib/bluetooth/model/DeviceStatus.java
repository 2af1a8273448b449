/*
 * A task result holding one device's status report: sub-command, status, rssi, device type and id,
 * each filled through a setter.
 */
package com.yf.lib.bluetooth.model;

import com.yf.lib.bluetooth.command.TaskResult;

public class DeviceStatus implements TaskResult {

    private byte subCmd;
    private byte status;
    private byte rssi;
    private byte deviceType;
    private String deviceId;

    public DeviceStatus() {
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setRssi(byte rssi) {
        this.rssi = rssi;
    }

    public void setSubCmd(byte subCmd) {
        this.subCmd = subCmd;
    }

    public void setStatus(byte status) {
        this.status = status;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Bytes print as signed decimals, so 0xC8 shows as -56; a deviceId that was never set
        // prints as null.
        return "subCmd:" + subCmd + ";" + "status" + status + ";" + "rssi:" + rssi + ";" + "deviceType:" + deviceType + ";" + "deviceId:" + deviceId;
    }
}

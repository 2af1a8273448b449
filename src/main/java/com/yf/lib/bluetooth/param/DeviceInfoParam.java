/*
 * Describes a device by its model, firmware and serial texts plus a connected flag, all with
 * getters and setters.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

/**
 * 设备信息
 */
public class DeviceInfoParam implements Device {
    /**
     * 型号
     */
    private String model;
    /**
     * 固件版本
     */
    private String firmware;
    /**
     * 序列号
     */
    private String serial;
    /**
     * 是否连接
     */
    private boolean connected;

    /**
     * The three texts start as "unknown" rather than null, so readers get a printable value before
     * any setter runs, while connected starts false.
     */
    public DeviceInfoParam() {
        this.model = "unknown";
        this.firmware = "unknown";
        this.serial = "unknown";
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmware() {
        return this.firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getSerial() {
        return this.serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * 连接
     *
     * @param connected
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}

/*
 * Holds one process-wide instance. Each subclass constructor replaces it, and getInstance returns
 * null until a subclass is constructed.
 */
package com.yf.smart.weloopx.module.device.cache;

public abstract class DeviceNameCache {

    protected DeviceNameCache() {
        instance = this;
    }

    private static DeviceNameCache instance;

    public abstract void saveDeviceName(String mac, String fwversion, String deviceName);
    public abstract String getDeviceName(String mac);

    public static DeviceNameCache getInstance() {
        return instance;
    }

}

/*
 * Callback for device events and protocol install results, each tagged with the sending device.
 */
package com.yf.lib.bluetooth.device;

public interface DeviceEventListener {
    void onDeviceEvent(Object sender);
    void onInstallResult(Object sender, boolean result);
}

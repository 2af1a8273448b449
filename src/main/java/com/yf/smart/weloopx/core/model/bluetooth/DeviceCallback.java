/*
 * Callback that hands a device-originated Bluetooth request to the app.
 */
package com.yf.smart.weloopx.core.model.bluetooth;

import com.yf.lib.bluetooth.command.YfBtRequest;

/**
 * Description:  设备数据用户响应
 */
public interface DeviceCallback {
    void onDeviceEvent(YfBtRequest request);
}

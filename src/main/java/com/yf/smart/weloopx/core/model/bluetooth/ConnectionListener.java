/*
 * Callback through which listeners are told that a Bluetooth connection state has changed.
 */
package com.yf.smart.weloopx.core.model.bluetooth;

/**
 * Description: 蓝牙连接状态监听
 */
public interface ConnectionListener {
    void onStateChanged(Object source, ConnectionState connectionState);
}

/*
 * Receives device selection, device removal and plain refresh notifications.
 */
package com.yf.smart.weloopx.module.base.common;

public interface StateListener {

    void onDeviceSelected(String deviceAddress);

    void onDeviceRemoved(String deviceAddress);

    void onRefresh();

}

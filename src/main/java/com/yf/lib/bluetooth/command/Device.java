package com.yf.lib.bluetooth.command;

/**
 * 设备数据参数
 *
 */

public interface Device {
}

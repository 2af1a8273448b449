package com.yf.smart.weloopx.event.third;

import com.yf.lib.event.BaseEvent;

/**
 * Analytics: Bluetooth was turned off while a device was in use.
 */
public class StatisticsBluetoothOff extends BaseEvent {
}

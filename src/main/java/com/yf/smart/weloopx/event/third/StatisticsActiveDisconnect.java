package com.yf.smart.weloopx.event.third;

import com.yf.lib.event.BaseEvent;

/**
 * Analytics: the user disconnected the device.
 */
public class StatisticsActiveDisconnect extends BaseEvent {
}

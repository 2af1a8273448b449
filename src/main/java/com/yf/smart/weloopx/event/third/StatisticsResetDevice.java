package com.yf.smart.weloopx.event.third;

import com.yf.lib.event.BaseEvent;

/**
 * Analytics: the user reset the device.
 */
public class StatisticsResetDevice extends BaseEvent {
}

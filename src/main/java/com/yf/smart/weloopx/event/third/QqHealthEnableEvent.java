package com.yf.smart.weloopx.event.third;

import com.yf.lib.event.BaseEvent;

/**
 * QQ health sync was switched on or off.
 */
public class QqHealthEnableEvent extends BaseEvent {
}

package com.yf.smart.weloopx.event.main;

import com.yf.lib.event.BaseEvent;

/**
 * 打开通知
 */
public class OpenNotificationEvent extends BaseEvent {
}

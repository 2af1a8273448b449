package com.yf.smart.weloopx.event.main;

import com.yf.lib.event.BaseEvent;

/**
 * 关闭通知
 */
public class CloseNotificationEvent extends BaseEvent {
}

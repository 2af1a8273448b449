package com.yf.smart.weloopx.event.main;

import com.yf.lib.event.BaseEvent;

/**
 * 提醒用户目标未设置的事件
 */
public class WarningUserTargetEvent extends BaseEvent {
}

package com.yf.smart.weloopx.event.main;

import com.yf.lib.event.BaseEvent;

/**
 * 提醒用户头像或用户名未设置的事件
 */
public class WarningUserHeadPicOrNickNameEvent extends BaseEvent {
}

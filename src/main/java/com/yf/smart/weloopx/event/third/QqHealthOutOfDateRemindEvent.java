package com.yf.smart.weloopx.event.third;

import com.yf.lib.event.BaseEvent;

/**
 * The QQ health authorization has expired; the main screen asks to renew it.
 */
public class QqHealthOutOfDateRemindEvent extends BaseEvent {
}

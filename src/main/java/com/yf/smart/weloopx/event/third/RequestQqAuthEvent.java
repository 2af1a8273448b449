package com.yf.smart.weloopx.event.third;

import com.yf.lib.event.BaseEvent;

/**
 * Asks the open QQ screen to start the QQ authorization.
 */
public class RequestQqAuthEvent extends BaseEvent {
}

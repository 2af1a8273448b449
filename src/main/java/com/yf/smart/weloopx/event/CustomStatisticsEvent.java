/*
 * Immutable event pairing an integer code with a message string, both public final fields.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class CustomStatisticsEvent extends BaseEvent {
    public final String msg;
    public final int code;

    public CustomStatisticsEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

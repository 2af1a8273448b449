/*
 * Event holding one Date; the reference is final but the Date object is mutable.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

import java.util.Date;

public class PickedDateEvent extends BaseEvent {
    public final Date date;

    public PickedDateEvent(Date date) {
        this.date = date;
    }
}

/*
 * Event carrying an activity id and a happenDate string, both public mutable fields set by the
 * constructor.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class ActivityDataChangedEvent extends BaseEvent {
    public static final int CODE_OTA_SYNC = 3;
    public int activityId;
    public String happenDate;

    public ActivityDataChangedEvent(int activityId, String happenDate) {
        this.activityId = activityId;
        this.happenDate = happenDate;
    }
}

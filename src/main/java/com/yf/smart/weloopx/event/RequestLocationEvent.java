/*
 * Event carrying an int code read through getmEvent; the constructor accepts any int, not only the
 * two constants declared here.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class RequestLocationEvent extends BaseEvent {

    public static final int REQUEST_LOCATION_EVENT = 1;
    public static final int OPEN_REGISTER_SCREEN_EVENT = 2;

    private int mEvent;

    public RequestLocationEvent(int requestEvent) {
        this.mEvent = requestEvent;
    }

    public int getmEvent() {
        return mEvent;
    }
}

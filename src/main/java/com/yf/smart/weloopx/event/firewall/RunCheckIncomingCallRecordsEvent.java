/*
 * Marker event with no fields; subscribers can distinguish it only by class.
 */
package com.yf.smart.weloopx.event.firewall;

import com.yf.lib.event.BaseEvent;

public class RunCheckIncomingCallRecordsEvent extends BaseEvent {
    public RunCheckIncomingCallRecordsEvent() {
    }
}

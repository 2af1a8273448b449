/*
 * Marker event with no fields; its class alone carries the meaning.
 */
package com.yf.smart.weloopx.event.firewall;

import com.yf.lib.event.BaseEvent;

public class UpdateBlackListCountEvent extends BaseEvent {
    public UpdateBlackListCountEvent() {
    }
}

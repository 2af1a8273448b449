/*
 * Event pairing an AncsContent with a byte flag; both fields are final.
 */
package com.yf.lib.bt.server.ancs;

import com.yf.lib.event.BaseEvent;

public class AncsEvent extends BaseEvent{

    public final AncsContent content;
    public final byte flag;

    public AncsEvent(AncsContent content, byte flag) {
        this.content = content;
        this.flag = flag;
    }
}

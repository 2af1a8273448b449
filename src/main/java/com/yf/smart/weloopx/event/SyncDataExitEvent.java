/*
 * Immutable event with two int fields; the no-argument constructor sets both index and titleId to
 * 0.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class SyncDataExitEvent extends BaseEvent {
    public final int titleId;
    public final int index;

    public SyncDataExitEvent(int index, int titleId) {
        this.index = index;
        this.titleId = titleId;
    }

    public SyncDataExitEvent() {
        index = 0;
        titleId = 0;
    }
}

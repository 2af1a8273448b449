/*
 * Event object holding one mutable boolean, isSnapshot. The constructor sets it, and the getter
 * and setter read or replace it afterwards.
 */
package com.yf.smart.weloopx.module.sport.event;

import com.yf.lib.event.BaseEvent;

public class LocusSnapshotMapEvent extends BaseEvent {
    private boolean isSnapshot;

    public LocusSnapshotMapEvent(boolean isSnapshot){
        this.isSnapshot = isSnapshot;
    }

    public boolean isSnapshot() {
        return isSnapshot;
    }

    public void setSnapshot(boolean isSnapshot) {
        this.isSnapshot = isSnapshot;
    }
}

/*
 * Event carrying one on/off boolean, set only by the constructor and read through isOpen.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class SyncWeatherSwitchEvent extends BaseEvent {

    private boolean isOpen = false;

    public SyncWeatherSwitchEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}

/*
 * Event holding a city name; the constructor overwrites the empty default, even with null.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class CityChangeConfirmEvent extends BaseEvent {
    public String lastCityName = "";

    public CityChangeConfirmEvent(String lastCityName) {
        this.lastCityName = lastCityName;
    }
}

/*
 * Event holding one string, model, read back through getModel; it has no setter.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class ReplaceFragmentEvent extends BaseEvent {
    private String model;

    public ReplaceFragmentEvent(String model){
        this.model = model;
    }

    public String getModel(){
        return model;
    }
}

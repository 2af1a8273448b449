/*
 * Event wrapping a single WearHand, exposed only through getWearMode.
 */
package com.yf.smart.weloopx.event;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.event.BaseEvent;

public class ChoiceWearModelEvent extends BaseEvent{
    private WearHand wearMode;

    public ChoiceWearModelEvent(@NonNull WearHand wearMode){
        this.wearMode = wearMode;
    }

    public WearHand getWearMode(){
        return wearMode;
    }
}

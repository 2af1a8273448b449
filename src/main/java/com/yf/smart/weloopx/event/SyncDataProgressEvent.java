/*
 * Immutable progress event; the constructor takes the total first, then the current step.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class SyncDataProgressEvent extends BaseEvent {
    public final int sumSteps;
    public final int curStep;

    public SyncDataProgressEvent(int sum, int current) {
        sumSteps = sum;
        curStep = current;
    }
}

/*
 * Abstract entry point for device ride updates and for the end of a ride, each returning the
 * current RidingContext; create supplies RidingManagerImpl.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.content.Context;

import com.yf.lib.bluetooth.param.RidingParam;

public abstract class RidingManager {
    abstract public RidingContext onRiding(RidingParam paramRiding);

    abstract public RidingContext onEndRiding(RidingParam paramRiding);

    public abstract void release();
    public static RidingManager create(Context context) {
        return new RidingManagerImpl(context);
    }
}

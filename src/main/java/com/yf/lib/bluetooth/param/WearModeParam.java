/*
 * Records which hand the device is worn on, read through getWearMode and printed by toString.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.WearHand;

/**
 * 佩戴在哪只手上
 */
public class WearModeParam implements Device {
    private WearHand wearMode;

    /**
     * Defaults to the left hand when no hand is given, while the other constructor takes any
     * value, including null.
     */
    public WearModeParam() {
        this.wearMode = WearHand.leftHand;
    }

    public WearModeParam(WearHand wearMode) {
        this.wearMode = wearMode;
    }

    /**
     * 佩戴模式
     * 详见{@link WearHand}
     *
     * @return
     */
    public WearHand getWearMode() {
        return this.wearMode;
    }

    @Override
    public String toString() {
        return "YfBtParamWearMode{" +
                "wearMode=" + this.wearMode +
                '}';
    }
}

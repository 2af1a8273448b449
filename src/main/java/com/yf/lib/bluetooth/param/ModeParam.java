/*
 * Wraps one CallAction value, fixed at construction because the field is final.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.CallAction;

public class ModeParam implements Device {

    private final CallAction mode;


    public ModeParam(CallAction mode) {
        this.mode = mode;
    }

    public CallAction getMode() {
        return this.mode;
    }
}

/*
 * Holds one int value, given at construction or zero by default, and read through getValue.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

/**
 * 值类型
 */
public class ValueParam implements Device {
    private int value;

    public ValueParam(int value) {
        this.value = value;
    }

    public ValueParam() {
        this.value = 0;
    }

    public int getValue() {
        return value;
    }
}

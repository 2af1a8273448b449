/*
 * Pairs a fixed BytePayload type with a start value and an end value, which are set through
 * chaining setters.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.BytePayload;

/**
 * 枚举类型与值范围
 */
public class EnumRangeParam implements Device {
    private int start;
    private int end;
    /**
     * Final and set only by the constructor; start and end default to zero and are not checked
     * against each other, so end may be below start.
     */
    private final BytePayload type;

    public EnumRangeParam(BytePayload type) {
        this.type = type;
    }

    public BytePayload getType() {
        return type;
    }

    public EnumRangeParam setStart(int start) {
        this.start = start;
        return this;
    }

    public int getStart() {
        return start;
    }

    public EnumRangeParam setEnd(int end) {
        this.end = end;
        return this;
    }

    public int getEnd() {
        return end;
    }
}

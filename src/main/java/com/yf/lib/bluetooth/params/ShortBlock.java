/*
 * Holds a single int value and a short array side by side as a task result; the array is stored by
 * reference, not copied.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class ShortBlock implements TaskResult {
    private int value;
    private short[] values;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValues(short[] values) {
        this.values = values;
    }

    public short[] getValues() {
        return values;
    }
}

/*
 * Formats an int as lowercase hex right-aligned in four places, so 26 prints as "  1a".
 */
package com.yf.lib.bluetooth.model;

public class HexValue {
    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.format("%4x", value);
    }
}

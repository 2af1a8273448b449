/*
 * Holds a primary and a secondary byte array plus a name as a task result. Both length getters
 * return 0 for a null array, so callers can ask for lengths before any data is set. setPrimaryData
 * returns this for chaining, and setSecondaryData returns void.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class ByteBundle implements TaskResult {
    private byte[] secondaryData;
    private byte[] primaryData;
    private String name;

    public byte[] getPrimaryData() {
        return primaryData;
    }

    public ByteBundle setPrimaryData(byte[] primaryData) {
        this.primaryData = primaryData;
        return this;
    }

    public String getName() {
        return name;
    }

    public int getPrimaryLength() {
        return this.primaryData == null ? 0 : this.primaryData.length;
    }

    public byte[] getSecondaryData() {
        return secondaryData;
    }

    public void setSecondaryData(byte[] image) {
        this.secondaryData = image;
    }

    public int getSecondaryLength() {
        return this.secondaryData == null ? 0 : this.secondaryData.length;
    }
}

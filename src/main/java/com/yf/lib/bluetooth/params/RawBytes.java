/*
 * Holds one byte array as a task result; getLength returns 0 while data is null instead of
 * throwing.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class RawBytes implements TaskResult {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLength() {
        return data == null ? 0 : data.length;
    }
}

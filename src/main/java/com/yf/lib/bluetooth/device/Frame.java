/*
 * Serializable holder of a frame's payload bytes, a length and a flag. getData and getBytes return
 * the same stored array.
 */
package com.yf.lib.bluetooth.device;

import com.yf.lib.bluetooth.command.Device;

import java.io.Serializable;

public class Frame implements Device, Serializable {

    private boolean flag;

    private byte[] data;

    private int length;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public byte[] getBytes() {
        return data;
    }
}

/*
 * Holds a data byte array, which can be replaced, and an extra byte array that is only read.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

public class RawDataParam implements Device
{
    private byte[] data;
    private byte[] extra;

    public byte[] getData()
    {
        // Returns the array itself, so changes the caller makes show in this object.
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public byte[] getExtra()
    {
        return extra;
    }
}

/*
 * Pairs a final key from the constructor with a value set through setValue, which returns the
 * instance.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

public class TextParam implements Device
{
    private String value;
    private final String key;

    public TextParam(String key)
    {
         this.key = key;
    }

    public TextParam setValue(String value)
    {
        this.value = value;
        return this;
    }


}

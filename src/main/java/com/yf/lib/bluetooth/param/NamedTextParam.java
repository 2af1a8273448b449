/*
 * Pairs a fixed key with a text value that can be set later; setValue returns the instance, so the
 * value can be chained onto construction.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

/**
 * 命名的文本
 */
public class NamedTextParam implements Device
{
    private String value;
    private final String key;

    public NamedTextParam(String key)
    {
         this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    public NamedTextParam setValue(String value)
    {
        this.value = value;
        return this;
    }

    public String getValue()
    {
        return value;
    }

}

/*
 * Holds one name given to the constructor, and the no-argument constructor leaves it null.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

public class NameParam implements Device {
    private String name;

    public NameParam() {
    }

    /**
     * 以名称作为参数
     * @param name
     */
    public NameParam(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}

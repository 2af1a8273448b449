/*
 * Holds one on/off value fixed at construction, and the no-argument constructor gives off.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

/**
 * 参数-开关
 */
public class SwitchParam implements Device {
    private boolean enabled;

    public SwitchParam(boolean enabled) {
        this.enabled = enabled;
    }

    public SwitchParam() {
        this.enabled = false;
    }

    /**
     * true=开
     * false=关
     * @return
     */
    public boolean isEnabled() {
        return this.enabled;
    }
}

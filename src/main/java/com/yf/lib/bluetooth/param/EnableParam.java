/*
 * Holds one on/off flag, false by default, and setEnabled returns the instance so the parameter
 * can be built in one expression.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

public class EnableParam implements Device {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public EnableParam setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}

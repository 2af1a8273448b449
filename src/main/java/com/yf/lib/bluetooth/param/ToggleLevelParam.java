/*
 * Pairs an on/off flag with an int level that have no setters; the no-argument constructor gives
 * off and level zero.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

public class ToggleLevelParam implements Device {
    private boolean enabled;
    private int level = 0;

    public ToggleLevelParam() {
    }

    public ToggleLevelParam(boolean enable, int level) {
        this.enabled = enable;
        this.level = level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }
}

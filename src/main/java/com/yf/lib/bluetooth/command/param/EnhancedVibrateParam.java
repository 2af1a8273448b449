package com.yf.lib.bluetooth.command.param;

import com.yf.lib.bluetooth.command.Device;

/**
 * Enhanced vibration on or off, sent together with the gesture light flag that shares its setting
 * byte on the device: enabled is the gesture light, enhanced the enhanced vibration.
 */
public class EnhancedVibrateParam implements Device {

    /**
     * This is the gesture light flag, not vibration. Both flags are sent together, so changing one
     * needs the current value of the other.
     */
    private final boolean enabled;
    private final boolean enhanced;

    public EnhancedVibrateParam(boolean enabled, boolean enhanced) {
        this.enabled = enabled;
        this.enhanced = enhanced;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnhanced() {
        return enhanced;
    }

    @Override
    public String toString() {
        return "EnhancedVibrateParam{enabled=" + enabled + ", enhanced=" + enhanced + "}";
    }
}

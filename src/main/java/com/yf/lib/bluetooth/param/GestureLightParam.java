package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

/**
 * Gesture light (raise to light the screen) on or off, sent together with the enhanced flag that
 * shares its setting byte on the device.
 */
public class GestureLightParam implements Device {

    /**
     * Both flags are sent together because the device keeps them in one byte. Toggling only the
     * light still needs the current enhanced value.
     */
    private final boolean enabled;
    private final boolean enhanced;

    public GestureLightParam(boolean enabled, boolean enhanced) {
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
        return "GestureLightParam{enabled=" + enabled + ", enhanced=" + enhanced + "}";
    }
}

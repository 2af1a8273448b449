/*
 * Adds an enabled flag to TimeRange; its own setters return this for chaining.
 */
package com.yf.lib.bluetooth.model;

public class EnabledTimeRange extends TimeRange {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public EnabledTimeRange setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Copies the four time fields through copyFrom and leaves enabled untouched; a null argument
     * throws NullPointerException.
     */
    public EnabledTimeRange setTimeRange(TimeRange timeRange) {
        copyFrom(timeRange);
        return this;
    }
}

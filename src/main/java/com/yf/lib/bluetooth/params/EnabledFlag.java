/*
 * Single boolean task result. The no-argument constructor sets enabled to false explicitly, which
 * matches the field's default value.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class EnabledFlag implements TaskResult {
    private boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public EnabledFlag() {
        this.enabled=false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

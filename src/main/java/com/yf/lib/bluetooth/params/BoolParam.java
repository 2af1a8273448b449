/*
 * Immutable holder of one boolean task result; enabled is final and only the constructor sets it.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class BoolParam implements TaskResult {

    private final boolean enabled;
    public BoolParam(boolean enabled){
        this.enabled=enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

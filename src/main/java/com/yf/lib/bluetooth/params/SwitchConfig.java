/*
 * A task result wrapping one TriState; the no-arg constructor leaves it null.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.TriState;

public class SwitchConfig implements TaskResult {
    private TriState state;

    public SwitchConfig() {
    }

    public SwitchConfig(TriState state) {
        this.state = state;
    }
}

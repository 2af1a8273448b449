/*
 * Wraps one ColorScheme as a task result; the no-argument constructor leaves block null.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.ColorScheme;

public class ShortBlockWrapper implements TaskResult {
    private ColorScheme block;

    public ShortBlockWrapper() {
    }

    public ShortBlockWrapper(ColorScheme block) {
        this.block = block;
    }
}

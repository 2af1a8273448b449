/*
 * Wraps one EqualizerPreset as a task result; the no-argument constructor leaves eqMode null.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.EqualizerPreset;

public class EqModeParam implements TaskResult {
    private EqualizerPreset eqMode;

    public EqModeParam() {
    }

    public EqModeParam(EqualizerPreset eqMode) {
        this.eqMode = eqMode;

    }
}

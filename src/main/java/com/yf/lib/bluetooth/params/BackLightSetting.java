/*
 * Carries one backlight mode as a task result. The no-argument constructor leaves mode null, so
 * getMode then returns null.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.LightModeWithAuto;

public class BackLightSetting implements TaskResult {
    private LightModeWithAuto mode;

    public BackLightSetting() {
    }

    public BackLightSetting(LightModeWithAuto mode) {
        this.mode = mode;
    }

    public LightModeWithAuto getMode() {
        return mode;
    }
}

/*
 * Wraps one DeviceLanguage as a task result. The field is package-private, so classes in this
 * package can read it without calling getCommand.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.DeviceLanguage;

public class WearCommandWrapper implements TaskResult {
    DeviceLanguage command;
    public WearCommandWrapper(DeviceLanguage command) {
        this.command = command;
    }

    public DeviceLanguage getCommand() {
        return command;
    }
}

package com.yf.lib.bluetooth.device;

import com.yf.lib.bluetooth.command.YfBtTask;

/**
 * A protocol that can be installed on or removed from a DeviceContext and runs tasks.
 */
public interface DeviceProtocol {
    int getType();

    boolean unload(DeviceContext context);

    boolean matches(DeviceContext context);

    boolean load(DeviceContext context);

    void executeTask(YfBtTask task);
}

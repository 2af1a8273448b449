/*
 * Abstract device-log facade. shouldPullDeviceLog answers with a boolean for a device id, model
 * and version, and refreshGrayList takes no arguments. uploadDeviceLog and submitRecord take the
 * same device, firmware, user, contact and remark strings. Only submitRecord adds a DeviceManager,
 * a log type and a CompletionCallback, so uploadDeviceLog gives callers no completion signal.
 * getInstance returns one DeviceLogModelImpl.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.cache.DeviceLogModelImpl;

public abstract class ShareManager {

    public abstract boolean shouldPullDeviceLog(String deviceId, String deviceModel, String version);

    public abstract void init(Context context);

    public abstract void refreshGrayList();

    public abstract void uploadDeviceLog(String deviceId, String deviceVersion, String firmwareType, String firmwareVersion, String userId, String contacts, String remark);

    public abstract void submitRecord(DeviceManager manager, String logType, String deviceId, String deviceVersion, String firmwareType, String firmwareVersion, String userId, String contacts, String remark, CompletionCallback callback);

    public static ShareManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final ShareManager INSTANCE = new DeviceLogModelImpl();
    }

}

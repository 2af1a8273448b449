package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.cache.DeviceLogModelImpl;

/**
 * Abstract facade implemented by DeviceLogModelImpl.
 */
public abstract class ShareManager {

    public abstract boolean checkCredentials(String appKey, String signKey, String sid);

    public abstract void init(Context context);

    public abstract void reset();

    /**
     * Every profile field, including height, weight and step goal, is passed as a String.
     */
    public abstract void saveProfile(String name, String gender, String height, String weight, String birthday, String heartRate, String stepGoal);

    /**
     * The outcome is reported through the CompletionCallback.
     */
    public abstract void submitRecord(DeviceManager deviceManager, String deviceType, String other, String getOtherT, String content, String remark, String imei, String brand, String method, CompletionCallback callback);

    public static ShareManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Lazy singleton created on first getInstance.
     */
    private static class InstanceHolder {
        static final ShareManager INSTANCE = new DeviceLogModelImpl();
    }

}

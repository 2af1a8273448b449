/*
 * loadFont takes a ContextParamEntity and delivers a BytePayload through a ResultCallback, and
 * init takes a Context. Both parameters are marked @NonNull, so passing null breaks the contract.
 * The one instance comes from getInstance and is created on its first call.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.model.BytePayload;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.cache.FontModelImpl;

/**
 * Abstract facade for the font data sent to the device, implemented by FontModelImpl.
 */
public abstract class DeviceConnectManager {

    public abstract void loadFont(@NonNull ContextParamEntity paramEntity, @NonNull ResultCallback<BytePayload> callback);

    public abstract void init(@NonNull Context context);

    public static DeviceConnectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final DeviceConnectManager INSTANCE = new FontModelImpl();
    }

}

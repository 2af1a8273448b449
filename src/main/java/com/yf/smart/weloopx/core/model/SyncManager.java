/*
 * Abstract firmware-version facade. queryVersion takes QueryVersionParams and a
 * CompletionCallback. Version state is read through hasNewVersion, canUpgrade, isForceUpgrade,
 * getNewFirmwareVersion, getFirmwareSize and getNewVersionTips. downloadFirmware delivers a byte
 * array through a NetCallback. Extra CompletionCallbacks are managed through addCallback,
 * removeCallback and clearCallbacks. getInstance returns one FirmwareModelImpl.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.cache.FirmwareModelImpl;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.params.QueryVersionParams;

public abstract class SyncManager {

    public static SyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The constructor is protected, so only subclasses and classes in this package can construct
     * one; everyone else goes through getInstance.
     */
    protected SyncManager() {
    }

    public abstract boolean isForceUpgrade();

    public abstract void addCallback(CompletionCallback callback);

    public abstract void updateConfig(@NonNull ContextParamEntity params);

    public abstract void init(Context context);

    public abstract String getNewVersionTips();

    public abstract boolean hasNewVersion();

    public abstract void queryVersion(QueryVersionParams queryVersionParams, CompletionCallback callback);

    public abstract boolean hasNewAppVersion(String curAppVersion);

    public abstract void clearCallbacks();

    public abstract void downloadFirmware(NetCallback<byte[]> netCallback);

    public abstract void resetUpdatingConfig();

    public abstract void removeCallback(CompletionCallback callback);

    public abstract String getNewFirmwareVersion();

    public abstract int getFirmwareSize();

    public abstract boolean canUpgrade();

    /**
     * Returns this SyncManager, for chaining.
     */
    public abstract SyncManager setDeviceSoftwareVersion(String version);

    private static class InstanceHolder {
        private static final SyncManager INSTANCE = new FirmwareModelImpl();
    }
}

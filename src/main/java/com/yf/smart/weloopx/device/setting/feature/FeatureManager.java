/*
 * Declares the app-wide settings store for the connected device. It covers loading settings,
 * saving a single feature item with a network-style callback, adding and removing listeners, and
 * reading the loaded config and flags. Callers reach it through getInstance, which always returns
 * the one DeviceSettingStore held by the nested holder class.
 */
package com.yf.smart.weloopx.device.setting.feature;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.params.BandConfig;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;

import java.util.List;

public abstract class FeatureManager {


    /**
     * May return null, as the annotation states.
     */
    @Nullable
    public abstract FeatureItem getFeatureItem(FeatureType id);

    public abstract void initialize(Context context);

    public abstract void setMode(Context context, byte mode);

    public abstract void loadSettings(DeviceManager bandMng, UserManager userMng, AlarmModel alarmModel);

    public abstract void saveFeature(@NonNull DeviceManager deviceManager, @NonNull FeatureItem featureItem, @NonNull NetCallback<FeatureItem> callback);

    public abstract void addListener(FeatureCallback callback);

    public abstract void setSyncing(boolean syncing);

    public abstract List<FeatureItem> getFeatures();

    public abstract void removeListener(FeatureCallback callback);

    public abstract boolean isLoaded();

    public abstract WearHand getWearMode();

    public abstract boolean isVerticalDisplay();

    public abstract int getVersion();

    public abstract int getSyncProgress();

    public abstract boolean isWeatherEnabled();

    public abstract BandConfig getDeviceConfig();

    public abstract boolean isAutoSync();

    public abstract boolean isAutoSyncEnabled();

    public abstract boolean isDeviceReady();

    protected FeatureManager() {
        // 避免类在外部被实例化
    }

    /**
     * The holder class is initialized on the first call, so the store is created lazily and only
     * once under the JVM's class-initialization locking.
     */
    public static FeatureManager getInstance() {
        return FeatureManager.InstanceHolder.instance;
    }

    // 使用内部类的方式实现单例模式，避免线程安全问题
    private static class InstanceHolder {
        private final static FeatureManager instance = new DeviceSettingStore();
    }
}

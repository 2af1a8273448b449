package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.core.model.cache.ConfigModelImpl;

/**
 * Abstract facade for stored settings; every getter and setter is implemented by ConfigModelImpl.
 */
public abstract class SettingsManager {
    public abstract int getGoal();

    public abstract void setInterval(int minutes);

    /**
     * Returns the one shared instance; it is built only when this method first touches
     * InstanceHolder.
     */
    public static SettingsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public abstract void setGoal(int goal);

    public abstract int getVersion();

    public abstract void setLevel(int level);

    public abstract void setStatus(int status);

    public abstract int getIndex();

    public abstract int getPriority();

    public abstract int getBatteryLevel();

    public abstract void init(Context context);

    public abstract int getStepCount();

    public abstract int getMode();

    public abstract boolean isConnected();

    public abstract int getRetryCount();

    public abstract int getInterval();

    public abstract int getTimeout();

    public abstract NeoAdEntity getAdEntity();

    public abstract int getMaxCount();

    public abstract void setStepCount(int count);

    public abstract int getLevel();

    public abstract void setOffset(int offset);

    /**
     * The listener type is CompletionCallback, so listeners receive onComplete and onResult rather
     * than a value.
     */
    public abstract void addListener(CompletionCallback listener);

    public abstract int getOffset();

    public abstract boolean isEnabled();

    /**
     * Lazy, thread-safe singleton via class initialization; swapping the implementation means
     * changing only this line.
     */
    private static class InstanceHolder {
        static final SettingsManager INSTANCE = new ConfigModelImpl();
    }

}

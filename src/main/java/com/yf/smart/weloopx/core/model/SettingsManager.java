/*
 * Abstract settings store. It has int getters for riding timeouts, intervals, location counts,
 * retry count and device language, boolean flags for pose type and Gaussian filtering, and a
 * NeoAdEntity getter. downloadConfig takes a CompletionCallback. getInstance returns one
 * ConfigModelImpl, created by the holder class on first use.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.core.model.cache.ConfigModelImpl;

public abstract class SettingsManager {
    public abstract int getRidingConnTimeout();

    /**
     * Each NoviceBoot setter takes an int status and has a matching getter returning int, for
     * Running, Swim, Device, SleepMonitor, SleepStatistic and SportsStatistic.
     */
    public abstract void setNoviceBootRunning(int status);

    public static SettingsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public abstract void setNoviceBootSportsStatistic(int status);

    public abstract int getNoviceBootDevice();

    public abstract void setNoviceBootSleepStatistic(int status);

    public abstract void setNoviceBootSleepMonitor(int status);

    public abstract int getUserChoiceDeviceLanguage();

    public abstract int getNoviceBootSwim();

    public abstract int getNoviceBootSportsStatistic();

    public abstract void init(Context context);

    public abstract int getRidingCalcSpeedLocationCount();

    public abstract int getNoviceBootSleepStatistic();

    public abstract boolean isShowPoseType();

    public abstract int getRetryCount();

    public abstract int getRidingNoLocationTimeout();

    public abstract int getNightTimeOfRunRiseSetEarly();

    public abstract NeoAdEntity getAdEntity();

    public abstract int getNoviceBootRunning();

    public abstract void setNoviceBootDevice(int status);

    public abstract int getRidingConnInterval();

    public abstract void setNoviceBootSwim(int status);

    /**
     * The outcome arrives through the CompletionCallback's onComplete or onResult, not as a value.
     */
    public abstract void downloadConfig(CompletionCallback callback);

    public abstract int getNoviceBootSleepMonitor();

    public abstract boolean isUseGaussianFilter();

    private static class InstanceHolder {
        static final SettingsManager INSTANCE = new ConfigModelImpl();
    }

}

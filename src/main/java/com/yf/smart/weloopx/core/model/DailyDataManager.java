package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.entity.device.DeviceEntity;
import com.yf.smart.weloopx.core.model.entity.device.OriginalEntity;
import com.yf.smart.weloopx.core.model.cache.DeviceModelImpl;

import java.util.List;
import java.util.Observer;

/**
 * Abstract facade over daily activity, heart-rate, reminder and sync data, implemented by
 * DeviceModelImpl.
 */
public abstract class DailyDataManager {

    public abstract ActivityEntity getLatestActivity();

    public abstract void deleteFinishedReminders();

    public abstract void uploadData(String userId, int deviceType, String nickname, byte[] data);

    public abstract void setSyncStatus(int syncStatus);

    public abstract void saveDeviceMinutes(List<DeviceMinuteEntity> deviceMinutes);

    public abstract void updateToken(String userId, String accessToken);

    public abstract boolean updateReminder(ReminderEntity reminder);

    public abstract void init(Context context);

    public abstract boolean hasReminder(String content, String dateAndTime);

    public abstract byte[] getRawData();

    public abstract void syncNow();

    public abstract List<DeviceEntity> getDevices();

    public abstract List<OriginalEntity> getOriginalData();

    public abstract boolean deleteReminder(ReminderEntity reminder);

    public abstract void uploadRecord(String extra, String api, String userId, String accessToken, CompletionCallback callback);

    public abstract List<ReminderEntity> getFinishedReminders();

    public abstract void saveRawData(byte[] rawData);

    public abstract int countPendingReminders();

    /**
     * Uses java.util.Observer, so observers must be unregistered here to let them be garbage
     * collected.
     */
    public abstract void removeObserver(Observer observer);

    public abstract boolean isAutoSync();

    public abstract void setAutoSync(boolean autoSync);

    public abstract List<HeartRateEntity> getHeartRates(String date);

    public abstract boolean isSyncing();

    public abstract void requestData(String accessToken, CompletionCallback callback);

    public abstract void saveFrequencies(List<FrequencyEntity> frequencies);

    public abstract void requestSync(String accessToken, int deviceType, CompletionCallback callback);

    /**
     * Listener is typed as UserManager, so a user manager instance is what gets registered here.
     */
    public abstract void addListener(UserManager listener);

    public abstract void saveDailyGain(DailyGainEntity dailyGain);

    /**
     * Observers are java.util.Observer instances; pair every addObserver with removeObserver.
     */
    public abstract void addObserver(Observer observer);

    public abstract void updateRange(int start, int end);

    public abstract boolean addReminder(ReminderEntity reminder);

    public abstract DailyGainEntity getDailyGainByDate(String date);

    public abstract boolean markReminderDone(String dateAndTime, String content);

    /**
     * Same input as saveDailyGain plus an enableAnalysis flag and a notification step.
     */
    public abstract void saveDailyGainAndNotify(DailyGainEntity dailyGain, boolean enableAnalysis);

    /**
     * The three lists are saved together; overwriteExisting chooses whether stored records are
     * replaced.
     */
    public abstract void saveDailyData(List<ActivityEntity> activities, List<DailyGainEntity> dailyGainList, List<HeartRateEntity> heartRateList, boolean overwriteExisting);

    public abstract List<ReminderEntity> getReminders();

    /**
     * Looks up by a long date, while getDailyGainByDate takes a String date.
     */
    public abstract DailyGainEntity getDailyGain(long date);

    public abstract DailyCacheEntity getDailyCache(String date);

    public static DailyDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: DeviceModelImpl is created once, on first getInstance, with JVM class-init
     * locking.
     */
    private static class InstanceHolder {
        static final DailyDataManager INSTANCE = new DeviceModelImpl();
    }

}

/*
 * Abstract store for daily activity, heart rate, frequency, minute and daily-gain data, device
 * records, raw device payloads, reminders and sync bookkeeping, backed by a single DeviceModelImpl
 * from getInstance. Reads return entities or lists directly. The calls that take a
 * CompletionCallback (downloadDailyData, uploadOriginalData and uploadActivation) report their
 * outcome through it. java.util.Observer objects are registered and removed through addObserver
 * and removeObserver, and setUserModel accepts a UserManager.
 */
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

public abstract class DailyDataManager {

    public abstract ActivityEntity getLatestActivity();

    public abstract void deleteFinishedReminders();

    /**
     * Takes a raw byte payload together with the device address, an int type and a name.
     * getOriginalData returns records of type OriginalEntity.
     */
    public abstract void saveOriginalData(String address, int type, String name, byte[] data);

    public abstract void setDeviceResourceStatus(int status);

    public abstract void saveDeviceMinutes(List<DeviceMinuteEntity> deviceMinutes);

    public abstract void saveDeviceName(String address, String name);

    /**
     * Reports through its boolean return instead of a callback. addReminder, deleteReminder and
     * markReminderDone do the same.
     */
    public abstract boolean updateReminder(ReminderEntity reminder);

    public abstract void init(Context context);

    public abstract boolean hasReminder(String content, String dateAndTime);

    /**
     * Returns the parse status as raw bytes, the same type that saveParseStatus accepts.
     */
    public abstract byte[] getParseStatus();

    public abstract void onDeviceDataChanged();

    public abstract List<DeviceEntity> getDevices();

    public abstract List<OriginalEntity> getOriginalData();

    public abstract boolean deleteReminder(ReminderEntity reminder);

    public abstract void uploadActivation(String address, String deviceId, String uuid, String firmwareType, CompletionCallback callback);

    public abstract List<ReminderEntity> getFinishedReminders();

    public abstract void saveParseStatus(byte[] parseStatus);

    public abstract int countPendingReminders();

    /**
     * Takes a plain java.util.Observer, the same type that addObserver registers.
     */
    public abstract void removeObserver(Observer observer);

    public abstract boolean isPermissionRequestNotified();

    public abstract void setPermissionRequestNotified(boolean notified);

    public abstract List<HeartRateEntity> getHeartRates(String date);

    public abstract boolean isDeviceResourceRestoreNeeded();

    public abstract void uploadOriginalData(String deviceId, CompletionCallback callback);

    public abstract void saveFrequencies(List<FrequencyEntity> frequencies);

    /**
     * Takes a date string and a count of days. Completion or failure is reported through the
     * CompletionCallback; no data is returned.
     */
    public abstract void downloadDailyData(String happenDate, int dayCount, CompletionCallback callback);

    public abstract void setUserModel(UserManager userModel);

    public abstract void saveDailyGain(DailyGainEntity dailyGain);

    public abstract void addObserver(Observer observer);

    /**
     * Both the synced data size and the sync duration are passed as int.
     */
    public abstract void recordSync(int syncDataSize, int syncDuration);

    public abstract boolean addReminder(ReminderEntity reminder);

    public abstract DailyGainEntity getDailyGainByDate(String date);

    public abstract boolean markReminderDone(String dateAndTime, String content);

    /**
     * Same input as saveDailyGain plus a flag passed on to the cache update.
     */
    public abstract void saveDailyGainAndNotify(DailyGainEntity dailyGain, boolean notify);

    /**
     * Takes the activity, daily-gain and heart-rate lists together in one call, plus an
     * overwriteExisting flag.
     */
    public abstract void saveDailyData(List<ActivityEntity> activities, List<DailyGainEntity> dailyGainList, List<HeartRateEntity> heartRateList, boolean overwriteExisting);

    public abstract List<ReminderEntity> getReminders();

    /**
     * Looks up by a timestamp in seconds, while getDailyGainByDate takes a String date.
     */
    public abstract DailyGainEntity getDailyGain(long timeStampInSecond);

    /**
     * Looks up a DailyCacheEntity by a date string, the same key type used by getDailyGainByDate
     * and getHeartRates.
     */
    public abstract DailyCacheEntity getDailyCache(String date);

    public static DailyDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final DailyDataManager INSTANCE = new DeviceModelImpl();
    }

}

/*
 * Keeps one DailyCacheEntity per date string, built from daily-gain, activity and heart-rate
 * queries and held through soft references so the garbage collector may drop entries under memory
 * pressure. getCacheData reads through the map and loads from the database on a miss or a cleared
 * reference, updateCacheData2 always reloads and replaces the entry, and clear2 drops everything.
 * Both changing methods can notify Observable listeners: clear2 passes no argument while
 * updateCacheData2 passes the freshly loaded entity, so observers can tell a full reset from a
 * single-day refresh.
 */
package com.yf.smart.weloopx.core.model.storage.cache;

import android.content.Context;
import android.support.annotation.Nullable;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ActivityDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.DailyGainDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.HeartRateDao;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Observable;
import java.util.TimeZone;

public class DailyCache extends Observable {

    private Context context;
    private String userId;
    /**
     * Keyed by the exact date string callers pass in, so two spellings of one day are cached as
     * separate entries.
     */
    private HashMap<String, SoftReference<DailyCacheEntity>> cache = new HashMap<>();
    private DailyGainDao dailyGainDao;
    private ActivityDao activityDao;
    private HeartRateDao heartRateDao;

    public DailyCache(Context context, String userId,
                      DailyGainDao dailyGainDao,
                      ActivityDao activityDao,
                      HeartRateDao heartRateDao) {
        this.context = context;
        this.userId = userId;
        this.dailyGainDao = dailyGainDao;
        this.activityDao = activityDao;
        this.heartRateDao = heartRateDao;
    }

    public void clear2(boolean notifyUser) {
        Logger.infoAndRecord("DailyGainCache", " clear() notifyUser = " + notifyUser);
        // After this every getCacheData call misses and reloads from the database.
        cache.clear();
        if (notifyUser) {
            Logger.info("DailyGainCache", "notifyObservers all");
            // setChanged must come first, since Observable only notifies when its changed flag is
            // set; notifying clears the flag again.
            setChanged();
            notifyObservers();
        }
    }

    public void updateCacheData2(String happenDate, boolean notifyUser) {
        Logger.infoAndRecord("DailyGainCache", " updateCacheData() happenDate = " + happenDate + ", notifyUser = " + notifyUser);
        // Reloads without checking the map, so the entry reflects the database even while a cached
        // copy is still reachable.
        DailyCacheEntity dailyCacheEntity = loadFromDb(happenDate);
        Logger.info("DailyGainCache", "updateCacheData, dailyCacheEntity = " + dailyCacheEntity.getDailyGainEntity().getStepCount());
        putCacheData(happenDate, dailyCacheEntity);
        if (notifyUser) {
            Logger.info("DailyGainCache", "notifyObservers all happenDate=" + happenDate);
            setChanged();
            notifyObservers(dailyCacheEntity);
        }
    }


    private void putCacheData(String date, DailyCacheEntity dailyCacheEntity) {
        // Any reference already stored for the date is replaced by a new soft reference to the
        // given entity.
        SoftReference<DailyCacheEntity> softReference = cache.get(date);
        if (softReference != null) {
            cache.remove(date);
        }

        Logger.info("DailyGainCache", "setCacheData, dailyCacheEntity.getDailyGainEntity().getStepCount() = " + dailyCacheEntity.getDailyGainEntity().getStepCount());

        cache.put(date, new SoftReference<>(dailyCacheEntity));
    }

    @Nullable
    public DailyCacheEntity getCacheData(String date) {
        if (date == null) {
            return null;
        }

        SoftReference<DailyCacheEntity> softReference = cache.get(date);
        Logger.info("DailyGainCache", "happenDate=" + date + " softReference=" + softReference);
        // A null reference means the date was never cached, and a reference whose get() returns
        // null was cleared by the collector; both fall through to the database load below.
        if (softReference != null) {
            DailyCacheEntity dailyCacheEntity = softReference.get();
            if (dailyCacheEntity != null) {
                if (dailyCacheEntity.getDailyGainEntity() == null) {
                    Logger.info("DailyGainCache", "getCacheData, from softReference getDailyGainEntity is null ");
                } else {
                    Logger.info("DailyGainCache", "getCacheData, from softReference steps = " + dailyCacheEntity.getDailyGainEntity().getStepCount());
                }
                return dailyCacheEntity;
            }
        }

        DailyCacheEntity dailyCacheEntity = loadFromDb(date);
        Logger.info("DailyGainCache", "getCacheData, getDataFromDB, step count = " + dailyCacheEntity.getDailyGainEntity().getStepCount() + ", happenDate = " + date);
        // Cached before returning, so later calls for the same date are served from memory until
        // the reference is cleared.
        putCacheData(date, dailyCacheEntity);
        return dailyCacheEntity;
    }

    private DailyCacheEntity loadFromDb(String date) {
        // 先找到这个时区所属这一天的毫秒起点和终点
        long[] daylightZoneStartEnd = TimeUtil.getDayBoundsForDate(date, TimeZone.getDefault());
        // The day's start millis alone drives the daily-gain query, the start/end pair bounds the
        // heart-rate query, and the activity query takes the raw date string.
        return new DailyCacheEntity(dailyGainDao.queryByDate(daylightZoneStartEnd[0]),
                activityDao.queryActivitiesByDate(date),
                heartRateDao.queryHeartRates(daylightZoneStartEnd), userId);
    }


}

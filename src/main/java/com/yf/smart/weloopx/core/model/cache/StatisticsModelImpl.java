/*
 * Keeps a set of per-user statistics stores and a StatisticsCache built over them. It saves motion
 * and sleep-score results into those stores and decides whether a date range can be served from
 * cache. addListener must run after init and before any method that touches the stores or the
 * cache, because it creates them. Each save writes to the stores first and then calls updateCache,
 * so observers added through addObserver see fresh data. isStatisticsCached reports a range as
 * cached only when the range excludes today and its last second is at or before the user's last
 * sync time.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.text.TextUtils;

import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.net.DeviceNetRequest;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.TargetValueResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.cache.StatisticsCache;
import com.yf.smart.weloopx.core.model.storage.db.dao2.CalorieItemDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.MotionStatisticsDBUtil;
import com.yf.smart.weloopx.core.model.storage.db.dao2.MotionTargetStore;
import com.yf.smart.weloopx.core.model.storage.db.dao2.SleepScoreDBUtil;
import com.yf.smart.weloopx.core.model.storage.db.dao2.SleepScoreDetailStore;
import com.yf.smart.weloopx.core.model.storage.db.dao2.StatisticsBestRecordStore;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Observer;

public class StatisticsModelImpl extends StatisticsManager {
    private Context context;
    private UserManager userModel;
    /**
     * Id of the user whose stores currently exist. It is empty until the first addListener call.
     */
    private String lastUserId;

    private StatisticsCache statisticsCache;
    private SleepScoreDBUtil sleepScoreDb;
    private SleepScoreDetailStore sleepScoreDetailDb;
    private CalorieItemDao motionDb;
    private MotionStatisticsDBUtil targetDb;
    private StatisticsBestRecordStore weekDb;
    private MotionTargetStore dayDb;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(UserManager userModel) {
        this.userModel = userModel;
        String userId = userModel.getUserId();
        // userModel is replaced even when the stores are kept. A repeat id that matches ignoring
        // case returns early with the old stores. The first call, where lastUserId is empty,
        // always builds them.
        if (!TextUtils.isEmpty(lastUserId)) {
            if (lastUserId.equalsIgnoreCase(userId)) {
                return;
            }
        }
        lastUserId = userId;
        motionDb = new CalorieItemDao(context, userId);
        targetDb = new MotionStatisticsDBUtil(context, userId);
        weekDb = new StatisticsBestRecordStore(context, userId);
        sleepScoreDb = new SleepScoreDBUtil(context, userId);
        sleepScoreDetailDb = new SleepScoreDetailStore(context, userId);
        dayDb = new MotionTargetStore(context, userId);
        // The cache gets five of the six stores. weekDb is written only in saveMotionStatistics.
        statisticsCache = new StatisticsCache(sleepScoreDb, sleepScoreDetailDb, motionDb, targetDb,
                dayDb);
    }

    @Override
    public void refresh() {
        // Logged out means nothing happens. Failures are ignored, and only a successful response
        // updates dayDb.
        if (userModel != null && !userModel.isLoggedOut()) {
            DeviceNetRequest.getTargetValue(userModel.getAccessToken(),
                    new NetCallback<TargetValueResult>() {
                        @Override
                        public void onSuccess(TargetValueResult result) {
                            dayDb.saveAll(result.getDataList());
                        }

                        @Override
                        public void onResult(int state, String stateMessage) {
                        }
                    });
        }
    }

    @Override
    public void addObserver(Observer observer) {
        statisticsCache.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        statisticsCache.deleteObserver(observer);
    }

    @Override
    public StatisticsEntity getStatistics(StatisticsType type, String start, String end) {
        return statisticsCache.getStatistics(type, start, end);
    }

    @Override
    public void saveMotionStatistics(String start, String end, int type,
                                     MotionStatisticsResult result) {
        // The three motion stores are written before updateCache. This call passes true as the
        // first flag, where saveSleepScore passes false.
        motionDb.saveMotionItems(result.getDataList(), type);
        targetDb.save(result);
        weekDb.saveResult(result);
        statisticsCache.updateCache(true, start, end, type, true);
    }

    @Override
    public void saveSleepScore(String start, String end, int type, SleepScoreDetailResult result) {
        ArrayList<SleepScoreEntity> scoreEntities = result.getDataList();
        // A null or empty list skips both stores, but updateCache below still runs.
        if (scoreEntities != null && !scoreEntities.isEmpty()) {
            for (SleepScoreEntity item : scoreEntities) {
                // Each item's day detail is saved on its own, then all scores are saved in one
                // call with the given type.
                sleepScoreDetailDb.save(item.getHappenDate(), item.getDayDetail(),
                        item.getDateLevel());
            }
            sleepScoreDb.saveScores(scoreEntities, type);
        }
        statisticsCache.updateCache(false, start, end, type, true);
    }

    @Override
    public void clear() {
        // Delegates to the cache with false.
        statisticsCache.clear(false);
    }

    @Override
    public boolean isStatisticsCached(String start, String end) {
        // Without a loaded user reader the range is never treated as cached. The same applies to
        // an empty start or end.
        UserReaderEntity userReaderEntity = UserManager.getInstance().getUserReader();
        if (userReaderEntity == null) {
            return false;
        }
        if (TextUtils.isEmpty(end) || TextUtils.isEmpty(start)) {
            return false;
        }
        try {
            // A range that includes today is never reported as cached.
            if (containsToday(start, end)) {
                return false;
            }
            // The end date is stretched to 23:59:59 in the default time zone. An end of day D
            // becomes the last second of D, then is converted to epoch seconds.
            DateTime endTime = new DateTime(end).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
            long endTimeInSeconds = endTime.getMillis() / 1000;
            if (endTimeInSeconds <= 0) {
                return false;
            }
            // If the last sync was at noon on day D+1, a range ending on D counts as cached. A
            // sync at noon on D itself does not, because D at 23:59:59 is later.
            if (endTimeInSeconds <= UserManager.getInstance().getLastSyncTime()) {
                return true;
            }
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean containsToday(String start, String end) {
        // Today is pinned to noon and compared with the start at 00:00:00 and the end at 23:59:59.
        // A range from today to today, or one ending today, returns true. Called directly, bad
        // date strings throw instead of returning false.
        long now = DateTime.now().withHourOfDay(12).getMillis();
        long startTime = new DateTime(start).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();
        long endTime = new DateTime(end).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();
        if (now >= startTime && now <= endTime) {
            return true;
        }
        return false;
    }
}

/*
 * Keeps one user's wearable data on the phone and syncs it with the server: raw device records,
 * activities, heart rates, daily gains with step-goal rates, reminders and device activation. init
 * builds the DAOs that do not depend on a user, and setUserModel builds the per-user DAOs and the
 * DailyCache that sits in front of the daily-gain, activity and heart-rate DAOs, so most methods
 * need both calls first. Writes go through the DAOs and then refresh or clear dailyGainCache,
 * whose observers are told of changes. uploadOriginalData sends stored raw records and, on
 * success, deletes them on a worker thread. It then stores the server's reply, uploads sport
 * blocks for the activities the server returned, and may upload app logs.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.util.DateTimeUtil;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.FrequencyPackage;
import com.yf.lib.sport.algorithms.datapackage.SportDataPackage;
import com.yf.lib.sport.algorithms.dataparser.DataBlockPacker;
import com.yf.lib.sport.algorithms.dataparser.SportDataAssembler;
import com.yf.lib.sport.core.db.SportDaoManager;
import com.yf.lib.sport.core.db.dao.BlockDao;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.sport.DeviceMinuteDao;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.ShareManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.entity.device.DeviceEntity;
import com.yf.smart.weloopx.core.model.entity.device.OriginalEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.model.net.DeviceNetRequest;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.params.ActivationParams;
import com.yf.smart.weloopx.core.model.net.params.BongDownloadParams;
import com.yf.smart.weloopx.core.model.net.params.BongUploadParams;
import com.yf.smart.weloopx.core.model.net.result.BongDataResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.result.UploadActivationResult;
import com.yf.smart.weloopx.core.model.storage.cache.DailyCache;
import com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.DeviceDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.RemindersDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.SyncAndOtaStatisticsDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.UserDataDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ActivityDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;
import com.yf.smart.weloopx.core.model.storage.db.dao2.DailyGainDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.HeartRateDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.OriginalDBUtil;
import com.yf.smart.weloopx.core.model.storage.db.dao2.RunningTrainingDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * The user-scoped fields stay null until setUserModel runs. Methods that use them, and the
 * ConfigStore lookups through userModel, fail with a NullPointerException if called earlier.
 */
public class DeviceModelImpl extends DailyDataManager {

    private static final String TAG = "DeviceModelImpl";
    /**
     * Preference key for the time of the last successful automatic log upload, stored in epoch
     * seconds.
     */
    private static final String KEY_LAST_UPLOAD_LOG_TIME = "KEY_LAST_UPLOAD_LOG_TIME";

    private Context context;
    private UserManager userModel;

    private RemindersDao reminderDao;
    private UserDataDao stepGoalDao;
    private ConfigDao activationDao;
    private SyncAndOtaStatisticsDao alarmDao;
    private DailyGainDao dailyGainDao;
    private HeartRateDao heartRateDao;
    private ActivityDao activityDao;
    private OriginalDBUtil originalDao;
    private DeviceDao deviceInfoDao;
    private DailyCache dailyGainCache;
    private RunningTrainingDBUtil recordDao;
    private BlockDao sportDataDao;
    private DeviceMinuteDao deviceMinuteDao;

    /**
     * Id of the user whose DAOs are currently built. setUserModel compares it case-insensitively
     * to decide whether to rebuild them.
     */
    private String userId;

    /**
     * Only the DAOs that are not tied to a user are built here. The user-scoped ones wait for
     * setUserModel.
     */
    @Override
    public void init(Context context) {
        // Kept for setUserModel and for every ConfigStore lookup, which need a Context long after
        // init returns.
        this.context = context;
        this.stepGoalDao = new UserDataDao(context);
        this.alarmDao = new SyncAndOtaStatisticsDao(context);
        this.deviceInfoDao = new DeviceDao(context);
        this.activationDao = new ConfigDao(context);
    }

    @Override
    public void setUserModel(UserManager model) {
        // The model is stored before the same-user check, so token and login state always come
        // from the latest model, even when the DAOs are kept.
        this.userModel = model;

        String userId = model.getUserId();
        // For the same user the existing DAOs and cache are kept, and so are observers added to
        // dailyGainCache. For example, "Abc" followed by "ABC" returns here. An empty stored id
        // always leads to a rebuild.
        if (!TextUtils.isEmpty(this.userId) && this.userId.equalsIgnoreCase(userId)) {
            return;
        }
        this.userId = userId;
        activityDao = new ActivityDao(context, userId);
        heartRateDao = new HeartRateDao(context, userId);
        recordDao = new RunningTrainingDBUtil(context, userId);
        dailyGainDao = new DailyGainDao(context, userId);
        originalDao = new OriginalDBUtil(context, userId);

        // The reminder DAO is not tied to a user but is created here, so reminder methods need
        // setUserModel to have run first.
        reminderDao = new RemindersDao(context);
        // The cache gets the same three DAOs this class writes through, so reads and writes share
        // them. A new user gets a new DailyCache, and observers added to the old one are not moved
        // to it.
        dailyGainCache = new DailyCache(context, userId, dailyGainDao, activityDao, heartRateDao);
        deviceMinuteDao = new DeviceMinuteDao(context, userId);

        sportDataDao = new BlockDao(context, userId);
    }

    @Override
    public void saveOriginalData(String address, int type, String name, byte[] data) {
        // originalDao is per user, so this needs setUserModel to have run.
        originalDao.saveData(address, type, name, data);
    }

    @Override
    public void saveFrequencies(List<FrequencyEntity> frequencies) {
        // Frequencies are packed into blocks and stored in the same BlockDao that uploadSportData
        // later reads with listUnsubmitted.
        sportDataDao.insertAll(FrequencyPackage.toBlocks(frequencies));
    }

    @Override
    public void uploadOriginalData(String deviceId, final CompletionCallback callback) {
        // The request is rejected with 1019 when there is no user manager or no one is logged
        // in. The same check guards every network call in this class.
        if (userModel == null || userModel.isLoggedOut()) {
            Logger.debug(TAG, "无法上传原始数据，" + (userModel == null ? "userModel==null" : "已经登出"));
            callback.onError(1019, "");
            return;
        }

        // This snapshot is taken before the request. On success only these ids are deleted, so
        // rows saved while the request is in flight stay for the next upload.
        final List<OriginalEntity> originalEntities = originalDao.queryAll();

        BongUploadParams bongUploadParams = new BongUploadParams();
        bongUploadParams.setAccessToken(userModel.getToken());
        bongUploadParams.setOriginalData(originalEntities);

        Logger.infoAndRecord(TAG, "upload Original data");
        DeviceNetRequest.uploadBongData(bongUploadParams, new NetCallback<BongDataResult>() {
            @Override
            public void onSuccess(final BongDataResult result) {
                // The database work and the follow-up upload run on a new thread. The steps run in
                // a fixed order: delete uploaded rows, upload sport data, store the reply, clear
                // the cache, then maybe upload logs. onComplete runs after all local writes. The
                // sport-data request is asynchronous, so it may finish after onComplete.
                new Thread() {
                    @Override
                    public void run() {
                        for (OriginalEntity entity : originalEntities) {
                            originalDao.deleteById(entity.getId());
                        }
                        uploadSportData(result.getActivities());
                        saveDownloadedBongData(result);

                        dailyGainCache.clear2(false);
                        uploadAppLogs(result, deviceId);
                        callback.onComplete();
                    }
                }.start();
            }

            @Override
            public void onError(int i, String s) {
                // On error nothing is deleted, so the same records are sent again on the next
                // call.
                callback.onError(i, s);
            }
        });
    }

    private void uploadAppLogs(BongDataResult result, String deviceId) {
        boolean uploadAppLogs = result.getExtension().isUploadAppLogs();
        int uploadFrequency = result.getExtension().getUploadFrequency();
        if (uploadAppLogs) {
            long lastUploadLogTime = AppPreferences.getInstance().getPreferences().getLong(KEY_LAST_UPLOAD_LOG_TIME, 0L);

            // Minutes since the last successful upload, using integer division. With no stored
            // time the default 0 makes this the whole epoch in minutes, so the first upload always
            // goes ahead. Example: last upload 1000 s ago gives 1000 / 60 = 16 minutes.
            long lastUploadIntervalDurationInMinute =
                    (System.currentTimeMillis() / 1000L - lastUploadLogTime) / 60L;
            Logger.error(TAG, " uploadFrequencyInMinute = " + uploadFrequency
                    + ", lastUploadIntervalDurationInMinute = " + lastUploadIntervalDurationInMinute);

            // Only an elapsed value other than 0 and at most uploadFrequency skips. With a
            // frequency of 30: 16 returns, 31 uploads, and 0 (under a minute) also uploads.
            if (lastUploadIntervalDurationInMinute != 0 && lastUploadIntervalDurationInMinute <= uploadFrequency) {
                return;
            }

            //上传日志
            String name = "[apptest] Automatic Upload";
            // The version sent is the software version and the algorithm version joined by "-".
            String version = DeviceManager.getInstance().getSoftwareVersion() + "-" + DeviceManager.getInstance().getAlgorithmVersion();
            String address = "unknown";
            String deviceType = "0";
            ShareManager.getInstance().submitRecord(DeviceManager.getInstance(), name, deviceId, DeviceManager.getInstance().getModelNumber(), version, address, userId, "", deviceType, new CompletionCallback() {
                @Override
                public void onComplete() {
                    Logger.infoAndRecord(TAG, "Automatic upload log Success!");
                    // The time is saved only on success, so after a failure the next sync tries
                    // again whatever the frequency.
                    AppPreferences.getInstance().getPreferences().putLong(KEY_LAST_UPLOAD_LOG_TIME, System.currentTimeMillis() / 1000L);
                }

                @Override
                public void onResult(int errorCode, String errorMsg) {
                    Logger.infoAndRecord(TAG, "Automatic upload log Fail!");
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Turns the server's activity list into three buffers (location, dynamic heart rate and raw
     * blocks), each built by SportDataAssembler from activityList paired with per-activity data.
     * It uploads them and, on success, marks the underlying blocks and activities as submitted. It
     * gives no result to any caller; failures are only logged.
     */
    private void uploadSportData(List<ActivityEntity> activityEntities) {

        Logger.infoAndRecord(TAG, "upload Sport Data");
        if (activityEntities == null || activityEntities.isEmpty()) {
            Logger.info(TAG, "activityEntities is empty");
            return;
        }

        // Returns silently, with no callback, when the user is gone by the time this runs.
        if (userModel == null || userModel.isLoggedOut()) {
            Logger.info(TAG, "uploadRunData accessToken is empty");
            return;
        }

        // During the first loop, index i of activityList, locationLists, dynamicHeartRateLists and
        // blockEntities all refer to the same activity. The second loop appends only to
        // activityList and blockEntities.
        final List dynamicHeartRateLists = new ArrayList<>();
        final List locationLists = new ArrayList<>();
        final List<BlockEntity> blockEntities = new ArrayList<>();
        final List<ActivityEntity> activityList = new ArrayList<>();

        for (ActivityEntity activityEntity : activityEntities) {
            // Only activities whose mode is 4, 8 or 9 are looked at here. Others can still be
            // matched in the second loop, which scans the full server list.
            if (activityEntity.getMode() != 4 &&
                    activityEntity.getMode() != 8 &&
                    activityEntity.getMode() != 9) {
                continue;
            }

            List trustLevelEntities;
            // For mode 9 the type-100 query starts one second after the activity's start. Other
            // modes use the exact start.
            if (activityEntity.getMode() == 9) {
                trustLevelEntities = sportDataDao.listUnsubmitted(activityEntity.getStartTimestampInSecond() + 1, activityEntity.getEndTimestampInSecond(), 100);
            } else {
                trustLevelEntities = sportDataDao.listUnsubmitted(activityEntity.getStartTimestampInSecond(), activityEntity.getEndTimestampInSecond(), 100);
            }
            // The type-0 and type-4 queries end one second before the activity's end. Their blocks
            // are decoded with FrequencyPackage.fromBlocks before the counts are checked.
            List frequencyEntities = sportDataDao.listUnsubmitted(activityEntity.getStartTimestampInSecond(), activityEntity.getEndTimestampInSecond() - 1, 0);
            List dynamicHeartRateEntities = FrequencyPackage.fromBlocks(frequencyEntities);
            List trustLevelFrequencies = sportDataDao.listUnsubmitted(activityEntity.getStartTimestampInSecond(), activityEntity.getEndTimestampInSecond() - 1, 4);
            List trustLevelEntities1 = FrequencyPackage.fromBlocks(trustLevelFrequencies);

            Logger.infoAndRecord(TAG, "uploadLabelDetails.do activityEntity.uuid=" + activityEntity.getUuid()
                    + " locationEntities.size()=" + trustLevelEntities.size()
                    + " dynamicHeartRateEntities.size()=" + dynamicHeartRateEntities.size()
                    + " trustLevelEntities.size()=" + trustLevelEntities1.size());

            // An activity is kept only when it has type-0 frequency data or type-100 blocks.
            // Type-4 data alone does not keep it.
            if (dynamicHeartRateEntities.size() <= 0 && trustLevelEntities.size() <= 0) {
                continue;
            }

            activityList.add(activityEntity);
            locationLists.add(trustLevelEntities);
            dynamicHeartRateLists.add(dynamicHeartRateEntities);
            // Each kept activity gets exactly one entry here. It is a packed SportDataEntity when
            // type-4 data exists, otherwise an empty byte array, so blockEntities stays aligned
            // with activityList.
            if (trustLevelEntities1.size() > 0) {
                SportDataEntity sportDataEntity = new SportDataEntity();
                sportDataEntity.setActivityEntity(activityEntity);
                sportDataEntity.setTrustLevelEntities(trustLevelEntities1);
                BlockEntity blockEntity = SportDataPackage.toBlock(sportDataEntity);
                blockEntities.add(blockEntity);
                Logger.infoAndRecord(TAG, "blockEntity.size=" + blockEntity.getBlock().length);
            } else {
                BlockEntity blockEntity = new BlockEntity();
                blockEntity.setBlock(new byte[0]);
                blockEntities.add(blockEntity);
            }
        }//end for

        // Both buffers are built before the second loop appends to activityList. At this point
        // activityList matches locationLists and dynamicHeartRateLists one to one.
        final byte[] dynamicHeartRateBuffer = SportDataAssembler.assembleSportData(activityList, DataBlockPacker.toFrequencyBytes(dynamicHeartRateLists));
        final byte[] locationBuffer = SportDataAssembler.assembleSportData(activityList, DataBlockPacker.toByteBlocks(locationLists));

        // Second pass: for each unsubmitted activity, find a server activity with the same mode
        // whose start..end range, inclusive at both ends, holds its start. That pair is added with
        // the type-102 block stored at that start. Example: server activity 1000..2000 and
        // unsubmitted start 1500 match, if the modes are equal.
        List<ActivityEntity> unSubmits = SportDaoManager.getSportDataDao().listUnsubmitted();
        Logger.infoAndRecord(TAG, " unSubmit Sport Activity size = " + unSubmits.size());
        ActivityEntity unSubmitActivity = null;
        BlockEntity blockEntity = null;
        for (int m = 0; m < unSubmits.size(); m++) {
            unSubmitActivity = unSubmits.get(m);
            for (int n = 0; n < activityEntities.size(); n++) {
                ActivityEntity activityEntity = activityEntities.get(n);
                if (unSubmitActivity.getStartTimestampInSecond() >= activityEntity.getStartTimestampInSecond() &&
                        unSubmitActivity.getStartTimestampInSecond() <= activityEntity.getEndTimestampInSecond()) {
                    if (activityEntity.getMode() == unSubmitActivity.getMode()) {
                        blockEntity = SportDaoManager.getBlockDao().findByTimestamp(unSubmitActivity.getStartTimestampInSecond(), 102);
                        if (null != blockEntity) {
                            activityList.add(activityEntity);
                            blockEntities.add(blockEntity);
                            Logger.infoAndRecord(TAG, "activity uuid = " + activityEntity.getUuid() + ", block size = " + blockEntity.getBlock().length);
                            // The break only follows a found block. If no block is found, later
                            // server activities are still tried for the same unsubmitted activity.
                            break;
                        }
                    }
                }
            }
        }

        // The byte arrays are taken in blockEntities order, which after both loops matches
        // activityList one to one, as rawDataBuffer needs.
        List<byte[]> blocks = new ArrayList<>();
        for (BlockEntity block : blockEntities) {
            blocks.add(block.getBlock());
        }
        final byte[] rawDataBuffer = SportDataAssembler.assembleSportData(activityList, blocks);

        Logger.infoAndRecord(TAG, "uploadLabelDetails.do activityList size=" + activityList.size()
                + ", locationLists size=" + locationLists.size()
                + ", dynamicHeartRateLists size=" + dynamicHeartRateLists.size()
                + ", blockEntities.size=" + blockEntities.size());

        // When all three buffers are empty nothing is sent, for example when no activity had data
        // and no unsubmitted activity matched.
        if (dynamicHeartRateBuffer.length == 0 && locationBuffer.length == 0 && rawDataBuffer.length == 0) {
            return;
        }

        // On error only a log line is written. Nothing is marked submitted, so the same blocks are
        // found again by the next upload whose activities cover them.
        DeviceNetRequest.uploadLabelDetails(userModel.getToken()
                , locationBuffer, dynamicHeartRateBuffer, rawDataBuffer, new NetCallback<ServerResult>() {
                    @Override
                    public void onSuccess(ServerResult i) {
                        Logger.infoAndRecord(TAG, " uploadLabelDetails onSuccess!");
                        new Thread() {
                            @Override
                            public void run() {
                                //标记上传成功
                                for (ActivityEntity activityEntity : activityEntities) {
                                    sportDataDao.markSubmitted(activityEntity.getStartTimestampInSecond(),
                                            activityEntity.getEndTimestampInSecond(), 100);

                                    sportDataDao.markSubmitted(activityEntity.getStartTimestampInSecond(),
                                            activityEntity.getEndTimestampInSecond() - 1, 0);
                                    SportDaoManager.getSportDataDao().replaceRecord(activityEntity, true);
                                }
                                Logger.infoAndRecord(TAG, "when uploadLabelDetails onSuccess, unSubmit Sport Activity size = " + SportDaoManager.getSportDataDao().listUnsubmitted().size());
                            }
                        }.start();
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Logger.infoAndRecord(TAG, "uploadLabelDetails onError, errCode = " + errorCode);
                    }
                });
    }


    /**
     * GET MULTIPLE bong DATA
     */
    @Override
    public void downloadDailyData(String happenDate, int dayCount, final CompletionCallback callback) {
        // Same login guard and 1019 code as in uploadOriginalData.
        if (userModel == null || userModel.isLoggedOut()) {
            callback.onError(1019, "");
            return;
        }

        BongDownloadParams bongDownloadParams = new BongDownloadParams();
        bongDownloadParams.setAccessToken(userModel.getToken());
        // happenDate and dayCount go to the server as given; their format and range are not
        // checked here.
        bongDownloadParams.setDayCount(dayCount);
        bongDownloadParams.setHappenDate(happenDate);

        Logger.infoAndRecord(TAG, "download MULTIPLE bong " + happenDate);
        DeviceNetRequest.downloadBongData(bongDownloadParams, new NetCallback<BongDataResult>() {
            @Override
            public void onSuccess(final BongDataResult result) {
                new Thread() {
                    @Override
                    public void run() {
                        Logger.info(TAG, " 7. 下载服务端的数据 = " + String.valueOf(result));
                        Logger.infoAndRecord(TAG, " downloadMultipleBongData() onSuccess");

                        // Downloaded data is written before the cache is cleared, so observers
                        // reloading after clear2 see the new rows. onComplete comes last.
                        saveDownloadedBongData(result);
                        dailyGainCache.clear2(true);

                        callback.onComplete();
                    }
                }.start();
            }

            @Override
            public void onError(int i, String s) {
                callback.onError(i, s);
            }
        });
    }

    /**
     * Null lists are skipped one by one. Daily gains are not saved directly: computeStandardRates
     * merges them with the cached day, sets the goal and saves them.
     */
    @Override
    public void saveDailyData(List<ActivityEntity> activityEntities, List<DailyGainEntity> dailyGainEntities,
                              List<HeartRateEntity> heartRateEntities, boolean endTimeDown) {
        if (activityEntities != null) {
            activityDao.saveActivities(activityEntities);
        }

        if (heartRateEntities != null) {
            heartRateDao.saveHeartRates(heartRateEntities);
        }

        if (dailyGainEntities != null) {
            computeStandardRates(dailyGainEntities);
        }

        // The cache is cleared even when all three lists were null. The flag is passed through
        // unchanged.
        dailyGainCache.clear2(endTimeDown);
    }

    @Override
    public void saveDeviceMinutes(List<DeviceMinuteEntity> minuteEntities) {
        deviceMinuteDao.saveDeviceMinuteEntities(minuteEntities);
    }

    @Override
    public ActivityEntity getLatestActivity() {
        return activityDao.queryLatestActivity();
    }

    @Override
    public void saveDailyGain(DailyGainEntity dailyGainEntity) {
        // Same as saveDailyGainAndNotify with notify set to true.
        saveDailyGainAndNotify(dailyGainEntity, true);
    }

    @Override
    public void saveDailyGainAndNotify(DailyGainEntity dailyGainEntity, boolean notify) {
        Logger.info(TAG, "saveDailyGain, entity.getStepCount() = " + dailyGainEntity.getStepCount());

        dailyGainDao.saveDailyGain(dailyGainEntity);
        // The cache key is made by formatDate from the entity's happenDate in seconds. This
        // matches the key getDailyGain uses, so only that day's entry is refreshed.
        String dateStr = formatDate(dailyGainEntity.getHappenDate());
        dailyGainCache.updateCacheData2(dateStr, notify);
    }

    @Override
    public void addObserver(Observer o) {
        Logger.info(TAG, "addDailyGainCacheObserver");
        dailyGainCache.addObserver(o);
    }

    @Override
    public void removeObserver(Observer o) {
        Logger.info(TAG, "deleteDailyGainCacheObserver");
        dailyGainCache.deleteObserver(o);
    }

    @Override
    public DailyGainEntity getDailyGain(long timeStampInSecond) {
        return getDailyGainByDate(formatDate(timeStampInSecond));
    }

    /**
     * Seconds are formatted with TimeUtil.datePattern. Every DailyCache key in this class goes
     * through here, so timestamps within the same formatted day share one entry. The value 32 is
     * passed through unchanged.
     */
    private String formatDate(long timeStampInSecond) {
        return TimeUtil.formatSecondsInZone(TimeUtil.datePattern, timeStampInSecond, 32);
    }

    @Override
    public DailyGainEntity getDailyGainByDate(String dateStr) {
        // A blank entity is returned when the cache is missing, meaning setUserModel has not run,
        // or when the date has no entry, so callers never get null.
        if (dailyGainCache == null) {
            return new DailyGainEntity();
        }

        DailyCacheEntity cache = dailyGainCache.getCacheData(dateStr);
        return cache != null ? cache.getDailyGainEntity() : new DailyGainEntity();
    }

    @Override
    public DailyCacheEntity getDailyCache(String dateStr) {
        // Unlike getDailyGainByDate there is no fallback: this returns whatever the cache holds,
        // and it needs setUserModel to have run.
        return dailyGainCache.getCacheData(dateStr);
    }

    /**
     * Each part of the reply is stored only if present, and heart rates only if non-empty. Daily
     * gains are saved as received, without computeStandardRates, so standard rates are not updated
     * for downloaded days. The cache is not touched here; callers clear it afterwards.
     */
    private void saveDownloadedBongData(BongDataResult result) {
        if (result.getActivities() != null) {
            activityDao.saveActivities(result.getActivities());
        }
        if (result.getDailyGain() != null) {
            for (DailyGainEntity dailyGainEntity : result.getDailyGain()) {
                dailyGainDao.saveDailyGain(dailyGainEntity);
            }
        }
        if (result.getHeartRate() != null && result.getHeartRate().size() > 0) {
            heartRateDao.saveHeartRates(result.getHeartRate());
        }
        // The server's parse status overwrites the local one that getParseStatus returns.
        if (result.getParseStatus() != null) {
            ConfigStore.getInstance(context, userModel.getUserId()).setParseStatus(result.getParseStatus());
        }
    }

    @Override
    public List<HeartRateEntity> getHeartRates(String dateStr) {
        // An empty list is returned both before setUserModel and for a date with no cache entry.
        if (dailyGainCache == null) {
            return new ArrayList<>(0);
        }

        DailyCacheEntity cache = dailyGainCache.getCacheData(dateStr);
        return cache == null ? new ArrayList<HeartRateEntity>(0) : cache.getHeartRateEntities();
    }

    @Override
    public void saveDeviceName(String address, String name) {
        deviceInfoDao.saveDevice(address, name);
    }

    @Override
    public List<DeviceEntity> getDevices() {
        return deviceInfoDao.getAllDevices();
    }

    /**
     * For each incoming gain, the cached totals for its day are added in and a goal is chosen. The
     * rate is the percentage of that goal, computed with integer division. Example: 7500 steps and
     * goal 10000 give 75; 9999 steps give 99. All rates go into the stored StandardRateEntity,
     * which is saved once at the end.
     */
    private void computeStandardRates(List<DailyGainEntity> entities) {
        if (entities.size() <= 0) {
            return;
        }
        // One entity and one single-element array are reused for every gain. data[0] and the end
        // timestamp are reset before each old.add.
        int[] data = new int[1];
        StandardRateEntity standardRate = new StandardRateEntity();
        standardRate.setStandardRate(data);

        StandardRateEntity old = getStandardRate();
        TimeUtil.formatNow(TimeUtil.datePattern);
        for (DailyGainEntity gain : entities) {
            // The cache is read before saveDailyData clears it, so this merges with the values
            // that were there before this save.
            DailyGainEntity di = getDailyGainByDate(formatDate(gain.getHappenDate()));
            gain.add(di);

            int goal = di.getGoal();
            // Goal fallback order: the day's cached goal, then the user account's step value, then
            // 10000. This keeps the divisor positive.
            if (goal <= 0) {
                goal = stepGoalDao.getUserAccount(userModel.getUserId()).getStepValue();
                if (goal <= 0) {
                    goal = 10000;
                }
            }
            gain.setGoal(goal);

            data[0] = gain.getStepCount() * 100 / goal;

            standardRate.setEndTimestamp(gain.getHappenDate());
            old.add(standardRate);

            dailyGainDao.saveDailyGain(gain);
        }

        // All gains are added to the one entity read before the loop, which is written back once.
        saveStandardRate(old);
    }

    public void saveStandardRate(StandardRateEntity standardRate) {
        // Standard rates live in the ConfigStore of the current user, so this needs userModel to
        // be set.
        ConfigStore.getInstance(context, userModel.getUserId()).saveStandardRate(standardRate);
    }

    public StandardRateEntity getStandardRate() {
        return ConfigStore.getInstance(context, userModel.getUserId()).getStandardRate();
    }

    @Override
    public byte[] getParseStatus() {
        return ConfigStore.getInstance(context, userModel.getUserId()).getParseStatus();
    }

    @Override
    public void saveParseStatus(byte[] parseStatus) {
        ConfigStore.getInstance(context, userModel.getUserId()).setParseStatus(parseStatus);
    }

    @Override
    public List<OriginalEntity> getOriginalData() {
        return originalDao.queryAll();
    }

    /**
     * Checks run in this order: already uploaded, then empty arguments, then login. A device
     * already marked as uploaded completes at once, even with empty arguments or no login.
     */
    @Override
    public void uploadActivation(final String address, final String deviceId, final String uuid, final String firmwareType, final CompletionCallback callback) {
        if (activationDao != null) {
            final boolean isAlreadyUpload = activationDao.getDeviceUploadStatus(deviceId);
            Logger.infoAndRecord(TAG, " 设备地址: " + address + " ? isAlreadyUpload = " + isAlreadyUpload);

            if (isAlreadyUpload) {
                Logger.infoAndRecord(TAG, " 该设备已上传激活...");
                callback.onComplete();
                return;
            }
        }

        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(firmwareType)) {
            callback.onError(90004, "");
            return;
        }

        if (userModel == null || userModel.isLoggedOut()) {
            callback.onError(1019, "");
            return;
        }

        // The MAC is lowercased with its colons removed, for example "AA:BB:CC:DD:EE:FF" becomes
        // "aabbccddeeff".
        final String macAddress = address.toLowerCase().replace(":", "");
        final String accessToken = userModel.getToken();
        // The token is masked as *** in the record; the other values are written as they are.
        Logger.writeRecord("DeviceModelImpl Will activation device deviceAddress = " + address
                + ", accessToken = ***"
                + ", deviceId =  " + deviceId
                + ", macAddress = " + macAddress
                + ", uuid = " + uuid
                + ", firmwareType  = " + firmwareType
                + ", Phone model = " + Build.MODEL
                + ", mobile version = " + Build.VERSION.RELEASE);

        ActivationParams activationParams = new ActivationParams();
        activationParams.setUserToken(accessToken);
        activationParams.setDeviceId(deviceId);
        activationParams.setFirmwareType(firmwareType);
        activationParams.setDeviceMac(macAddress);
        activationParams.setUuid(uuid);

        DeviceNetRequest.uploadActivation(activationParams, new NetCallback<UploadActivationResult>() {
            @Override
            public void onSuccess(UploadActivationResult result) {
                // A null result ends here without storing the status or calling back.
                if (result == null) {
                    return;
                }
                if (activationDao != null) {
                    // The flag is stored before onComplete, so later calls for the same deviceId
                    // finish at the first check without a request.
                    activationDao.setDeviceUploadStatus(deviceId, true);
                }

                callback.onComplete();
                Logger.infoAndRecord(TAG, " 在 " + DateTimeUtil.formatTimestamp(result.activateTime / 1000L)
                        + " 开始激活");
            }

            @Override
            public void onError(int errorCode, String s) {
                callback.onError(errorCode, s);
            }
        });
    }

    @Override
    public void recordSync(int syncDataSize, int syncDuration) {
        // alarmDao is the SyncAndOtaStatisticsDao built in init, so this works before
        // setUserModel.
        alarmDao.recordSync(syncDataSize, syncDuration);
    }

    @Override
    public void deleteFinishedReminders() {
        // reminderDao is created in setUserModel, so this and the reminder methods below need it
        // to have run.
        reminderDao.deleteFinishedReminders();
    }

    @Override
    public List<ReminderEntity> getReminders() {
        return reminderDao.getPendingReminders();
    }

    @Override
    public List<ReminderEntity> getFinishedReminders() {
        return reminderDao.getFinishedReminders();
    }

    @Override
    public boolean markReminderDone(String dateAndTime, String content) {
        // Takes the date first and the content second. hasReminder and deleteReminder pass the
        // same pair the other way round.
        return reminderDao.markReminderDone(dateAndTime, content);
    }

    @Override
    public int countPendingReminders() {
        return reminderDao.countPendingReminders();
    }

    @Override
    public boolean hasReminder(String content, String dateAndTime) {
        return reminderDao.hasReminder(content, dateAndTime);
    }

    @Override
    public boolean updateReminder(ReminderEntity reminder) {
        return reminderDao.updateReminder(reminder);
    }

    @Override
    public boolean addReminder(ReminderEntity reminder) {
        return reminderDao.insertReminder(reminder);
    }

    @Override
    public boolean deleteReminder(ReminderEntity reminder) {
        // Reminders are deleted by their content and date-and-time pair, not by the entity itself.
        return reminderDao.deleteReminder(reminder.getContent(), reminder.getDateAndTime());
    }

    @Override
    public boolean isPermissionRequestNotified() {
        // The flag is stored per user in that user's ConfigStore.
        return ConfigStore.getInstance(context, userModel.getUserId()).isPermissionRequestNotified();
    }

    @Override
    public void setPermissionRequestNotified(boolean notified) {
        ConfigStore.getInstance(context, userModel.getUserId()).setPermissionRequestNotified(notified);
    }

    @Override
    public void onDeviceDataChanged() {
        Logger.infoAndRecord(TAG, " deviceDataChanged()");

        // Any device-side change drops the cached daily data, so the next reads go back to the
        // DAOs.
        dailyGainCache.clear2(true);
    }

    @Override
    public boolean isDeviceResourceRestoreNeeded() {
        // activationDao is built in init, so this and setDeviceResourceStatus work before a user
        // is set.
        return activationDao.isDeviceResourceRestoreNeeded();
    }

    @Override
    public void setDeviceResourceStatus(int status) {
        activationDao.setDeviceResourceStatus(status);
    }

}

/*
 * Holds the signed-in user's identity and access token. The user id and token load lazily from
 * ConfigDao and the account record from UserDataDao, while per-user settings go to ConfigStore
 * keyed by the user id. getUserReader fills the cached user on first use; resetUserCache drops it
 * and reloads. Every write to the account or token triggers that reset, so later reads see the new
 * data. loadUserData and loadStandardRate refuse to run without a stored token and report state
 * 1019. A registered AccessTokenListener hears of each new token, and of null when the user is
 * cleared or refreshed.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.yf.lib.log.Logger;
import com.yf.lib.util.DateUtils;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.model.entity.device.VCardGroupEntity;
import com.yf.smart.weloopx.core.model.exception.BuglyException;
import com.yf.smart.weloopx.core.model.net.UserNetRequest;
import com.yf.smart.weloopx.core.model.net.result.QqHealthCallBackResult;
import com.yf.smart.weloopx.core.model.net.result.QqHealthUserInfoResult;
import com.yf.smart.weloopx.core.model.net.result.ReturnHeadPicUrlResult;
import com.yf.smart.weloopx.core.model.net.result.StandardRateResult;
import com.yf.smart.weloopx.core.model.net.result.StateResult;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.UserDataDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserModelImpl extends UserManager {

    private Context context;
    /**
     * Taken by resetUserCache and getUserReader around currentUser, accessToken and
     * syncTimeOffset. getAccessToken, refreshUser and the sync-time methods read and write those
     * fields without taking it.
     */
    private final Object lock = new Object();

    private ConfigDao userPrefs;
    private UserDataDao userAccountDb;

    /**
     * Null means not loaded yet, or no user id stored in prefs.
     */
    private UserReaderEntity currentUser;
    /**
     * Cached copy of the stored token. Null makes the next getAccessToken read prefs again.
     */
    private String accessToken;
    /**
     * Offset in seconds from 1388534400. Integer.MIN_VALUE marks it as not yet loaded from
     * ConfigStore.
     */
    private int syncTimeOffset;

    private AccessTokenListener tokenListener;

    @Override
    public void init(Context context) {
        this.context = context;
        userAccountDb = new UserDataDao(context);
        userPrefs = new ConfigDao(context);
        // Sentinel, so the first getLastSyncTime with a loaded user reads the stored value.
        syncTimeOffset = Integer.MIN_VALUE;
    }

    /**
     * Clears all three caches and reloads the user at once under the lock. The next reader sees
     * the freshly stored id, token and account, not stale copies.
     */
    private void resetUserCache() {
        synchronized (lock) {
            currentUser = null;
            accessToken = null;
            syncTimeOffset = Integer.MIN_VALUE;
            getUserReader();
        }
    }

    @Override
    public UserReaderEntity getUserReader() {
        synchronized (lock) {
            if (currentUser == null) {
                // With no stored user id, currentUser stays null and every later call tries again.
                // The token is refreshed from prefs each time a reload happens.
                String userId = userPrefs.getUserId();
                accessToken = userPrefs.getAccessToken();
                if (userId != null) {
                    Logger.info("UserModelImpl", "userId=" + userId);
                    UserAccountEntity entity = userAccountDb.getUserAccount(userId);
                    // The id from prefs is written onto the account record, so getUserId matches
                    // the key used for ConfigStore.
                    entity.setUserId(userId);
                    currentUser = entity;
                    Logger.info("UserModelImpl", "curUser=" + currentUser);
                }
            }

            return currentUser;
        }
    }

    /**
     * 获取用户基本信息
     */
    public PersonalDataEntity getPersonalData() {
        // Null with no user. Otherwise the data comes from that user's ConfigStore.
        if (getUserReader() == null) {
            return null;
        }
        return ConfigStore.getInstance(context, getUserReader().getUserId()).getPersonalData();
    }

    @Override
    public void loadUserData(ResultCallback callback) {
        // Cached data with a nickname is delivered first. One call can therefore reach onSuccess
        // twice, once from cache and once after the server replies, or onSuccess followed by
        // onResult(1019).
        PersonalDataEntity caches = getPersonalData();
        if (callback != null && caches != null && caches.getNickname() != null) {
            callback.onSuccess(caches);
        }
        if (isLoggedOut()) {
            if (callback != null) {
                callback.onResult(1019, "");
            }
        } else {
            UserNetRequest.getUserProfile(getAccessToken(), new NetCallback<UserProfileResult>() {
                @Override
                public void onSuccess(final UserProfileResult result) {
                    // run is called rather than start, so this body runs synchronously on the
                    // network callback's thread. The profile is saved before the callback receives
                    // the re-read personal data.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            currentUser = getUserReader();
                            ConfigStore.getInstance(context, currentUser.getUserId()).setUserProfile(result);
                            if (null != callback) {
                                callback.onSuccess(getPersonalData());
                            }
                        }
                    }, "getUserProfile");
                    thread.run();
                }

                @Override
                public void onResult(int state, String stateMessage) {
                    if (callback != null) {
                        callback.onResult(state, stateMessage);
                    }
                }

            });
        }
    }

    @Nullable
    @Override
    public String getAccessToken() {
        // Loaded from prefs on first use. A null or empty result makes isLoggedOut return true.
        if (accessToken == null) {
            accessToken = userPrefs.getAccessToken();
        }
        return accessToken;
    }

    /**
     * Returns the access token, as getAccessToken does.
     */
    @Override
    public String getToken() {
        return getAccessToken();
    }

    @Override
    public boolean isLoggedOut() {
        return TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public void clearUser() {
        // The token is removed from prefs before the reset, so the reload leaves accessToken null.
        // The user id stays in prefs, so getUserReader still loads the account record.
        userPrefs.setAccessToken(null);
        resetUserCache();
        if (tokenListener != null) {
            tokenListener.onAccessTokenChanged(null);
        }

    }

    @Override
    public void addListener(AccessTokenListener listener) {
        // Only one listener is kept, and a later call replaces it.
        tokenListener = listener;
    }


    /**
     * 获取用户的账号
     */
    @Override
    public String getLastInputAccount() {
        return userPrefs.getLastInputAccount();
    }

    /**
     * 设置用户账号
     */
    @Override
    public void setLastInputAccount(String account) {
        userPrefs.setLastInputAccount(account);
    }

    /**
     * 存取账号信息
     */
    @Override
    public void saveUserAccount(UserAccountEntity entity) {
        // Only reports to CrashReport when the register date is empty. Saving continues either
        // way.
        reportUserError(entity, "saveUserAccountInfo");
        userAccountDb.saveUserAccount(entity);
        // Only the account record is written here, not the token in prefs. The listener is told
        // before the cache reset.
        if (tokenListener != null && entity.getAccessToken() != null) {
            tokenListener.onAccessTokenChanged(entity.getAccessToken());
        }
        resetUserCache();
    }

    @Override
    public void updateUserAccount(final UserAccountEntity entity, final CompletionCallback callback) {
        // Nothing is stored until the server accepts the update. The head picture URL from the
        // response then replaces the entity's before saving.
        UserNetRequest.updateProfile(entity, new NetCallback<ReturnHeadPicUrlResult>() {
            @Override
            public void onSuccess(ReturnHeadPicUrlResult result) {
                entity.setHeadPicAddress(result.getHeadPicUrl());
                reportUserError(entity, "updateAccountInfo2");
                userAccountDb.saveUserAccount(entity);
                // Unlike saveUserAccount, the listener is called even when the entity's token is
                // null.
                if (tokenListener != null && entity != null) {
                    tokenListener.onAccessTokenChanged(entity.getAccessToken());
                }
                resetUserCache();
                callback.onComplete();
            }

            @Override
            public void onResult(int state, String stateMessage) {
                callback.onResult(state, stateMessage);
            }

        });
    }


    @Override
    public void loadStandardRate(final long nowTime, final ResultCallback<StandardRateEntity> callback) {

        if (isLoggedOut()) {
            callback.onResult(1019, "");
        } else {
            // nowTime is sent as a decimal string together with the count from getRegisterDays.
            UserNetRequest.getStandardRate(getAccessToken(), nowTime + "", getRegisterDays(),
                    new NetCallback<StandardRateResult>() {
                        @Override
                        public void onSuccess(StandardRateResult result) {
                            StandardRateEntity entity = new StandardRateEntity();
                            entity.setEndTimestamp(nowTime);
                            entity.setStandardRate(result.getDataList());
                            // The calendar is marked synced only when the rate was stored for a
                            // loaded user. The callback receives the entity regardless.
                            if (saveStandardRate(entity) && getUserReader() != null) {
                                ConfigStore.getInstance(context, getUserReader().getUserId())
                                        .markCalendarSynced();
                            }
                            callback.onSuccess(entity);
                        }

                        @Override
                        public void onResult(int state, String stateMessage) {
                            callback.onResult(state, stateMessage);
                        }
                    });
        }
    }

    @Override
    public boolean saveStandardRate(StandardRateEntity entity) {
        if (getUserReader() == null) {
            return false;
        }
        return ConfigStore.getInstance(context, getUserReader().getUserId()).saveStandardRate(entity);
    }

    @Override
    public String getRegisterDate() {
        String result;

        if (getUserReader() == null) {
            result = DateUtils.formatCalendar(
                    Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
            return result;
        }
        // Reports an empty register date to CrashReport on every call, under the label
        // "saveUserAccountInfo".
        reportUserError(getUserReader(), "saveUserAccountInfo");
        result = getUserReader().getRegisterDate();
        if (TextUtils.isEmpty(result)) {
            result = DateUtils.formatCalendar(
                    Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
        }
        return result;
    }

    /**
     * The days since registration.
     */
    @Override
    public int getRegisterDays() {
        return calculateRegisterDays();
    }

    /**
     * Counts whole days from the register date to now, plus one. Registering 3 days and 5 hours
     * ago gives elapsed / 86400000 = 3, so 4 is returned. A future date clamps to 0 and returns 1.
     * Empty or unparseable text returns 7.
     */
    private int calculateRegisterDays() {
        String registerDate = getRegisterDate();
        if (TextUtils.isEmpty(registerDate)) {
            return 7;
        } else {
            registerDate = registerDate.trim();
            if (TextUtils.isEmpty(registerDate)) {
                return 7;
            }

            Logger.info("UserModelImpl", "registerDate=" + registerDate);
            // Keeps only the text before the first space, so "yyyy-MM-dd HH:mm:ss" becomes its
            // date part for the "yyyy-MM-dd" parser.
            registerDate = registerDate.split(" ")[0];
            if (TextUtils.isEmpty(registerDate)) {
                return 7;
            }

            long days;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The date parses to midnight in the default time zone, while now includes the
                // time of day.
                Date registerDay = simpleDateFormat.parse(registerDate);
                Date now = new Date();

                Logger.info("UserModelImpl", "date=" + registerDay
                        + ":now=" + now);

                long elapsed = now.getTime() - registerDay.getTime();
                if (elapsed < 0) {
                    elapsed = 0;
                }
                Logger.info("UserModelImpl", "elapsed=" + elapsed);

                // Integer division floors partial days. 1000*60*60*24 is 86,400,000, which fits in
                // an int.
                days = elapsed / (1000 * 60 * 60 * 24);
            } catch (ParseException e) {
                Logger.info("UserModelImpl", "decode register date error" + registerDate);
                return 7;
            }

            // The +1 makes the registration day itself count as day 1.
            return (int) days + 1;
        }
    }

    /**
     * 获取平均值数据
     */
    @Override
    public StandardRateEntity getStandardRate() {
        if (getUserReader() == null) {
            // Without a user an empty entity is returned, never null.
            return new StandardRateEntity();
        }
        return ConfigStore.getInstance(context, getUserReader().getUserId()).getStandardRate();
    }

    @Override
    public ConfigStore getUserDao() {
        // Loads the current user first; with no stored user it uses an empty id.
        UserReaderEntity user = getUserReader();
        return ConfigStore.getInstance(context, user != null ? user.getUserId() : "");
    }

    @Override
    public VCardGroupEntity getVCardGroup() {
        if (getUserReader() == null) {
            return new VCardGroupEntity();
        }
        return ConfigStore.getInstance(context, getUserReader().getUserId()).getVCardGroup();
    }

    @Override
    public void saveVCardGroup(VCardGroupEntity entity) {
        if (getUserReader() == null) {
            return;
        }
        ConfigStore.getInstance(context, getUserReader().getUserId()).setVCardGroup(entity);
    }

    @Override
    public String getUserId() {
        if (getUserReader() == null) {
            // Returns "" rather than null when no user is loaded.
            return "";
        }
        return getUserReader().getUserId();
    }

    @Override
    public short getHeight() {
        if (getUserReader() == null) {
            return 0;
        }
        // Stature is narrowed to short. Without a user the result is 0.
        return (short) getUserReader().getStature();
    }

    /**
     * 存取账号信息
     */
    @Override
    public void saveUserData(UserDataResult result) {
        // The record, token and user id are written before the reset, so the reload picks up the
        // new user. The listener is told afterwards, and only for a non-null token.
        userAccountDb.saveUserDataResult(result);
        userPrefs.setAccessToken(result.getAccessToken());
        userPrefs.setUserId(result.getUserId());
        resetUserCache();
        if (tokenListener != null && result.getAccessToken() != null) {
            tokenListener.onAccessTokenChanged(result.getAccessToken());
        }
    }

    @Override
    public void refreshUser() {
        // The listener hears null first. Both caches are then dropped without the lock and without
        // reloading, and syncTimeOffset is kept. The next getUserReader or getAccessToken reloads
        // from prefs.
        if (tokenListener != null) {
            tokenListener.onAccessTokenChanged(null);
        }
        accessToken = null;
        currentUser = null;
    }

    @Override
    public void syncWeChatSport(boolean testMode, String uids, int stepCount, String signature,
                                long syncTime, final ResultCallback<WeChatSportBindResult> callback) {
        // No login check here. The request takes syncTime before signature.
        UserNetRequest.syncWeChatSport(testMode, uids, stepCount, syncTime, signature,
                new NetCallback<WeChatSportBindResult>() {
                    @Override
                    public void onSuccess(WeChatSportBindResult result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onResult(int state, String stateMessage) {
                        callback.onResult(state, stateMessage);
                    }
                });
    }

    @Override
    public void bindQqHealth(String accessToken, QqHealthUserInfoResult qqHealthResult,
                             final ResultCallback<StateResult> callback) {
        // Uses the token passed in, not the stored one. The status is logged before forwarding.
        UserNetRequest.bindQqHealth(accessToken, qqHealthResult, new NetCallback<StateResult>() {
            @Override
            public void onSuccess(StateResult result1) {
                Log.i("UserModelImpl", " updateQqAuthInfoToServer onSuccess " + result1
                        .getStatus());
                callback.onSuccess(result1);
            }

            @Override
            public void onResult(int state, String stateMessage) {
                Log.i("UserModelImpl", " updateQqAuthInfoToServer onError " + state);
                callback.onResult(state, stateMessage);
            }
        });
    }

    @Override
    public void getQqHealthCallback(String accessToken, final ResultCallback<QqHealthCallBackResult> callback) {
        // Uses the caller's token and forwards both outcomes unchanged.
        UserNetRequest.getQqHealthCallback(accessToken, new NetCallback<QqHealthCallBackResult>() {
            @Override
            public void onSuccess(QqHealthCallBackResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onResult(int state, String stateMessage) {
                callback.onResult(state, stateMessage);
            }
        });
    }

    // The sync time is kept as an offset in seconds from 1388534400.
    @Override
    public long getLastSyncTime() {
        // Uses currentUser as it stands, without loading it. With no loaded user and the sentinel
        // offset, the result is 1388534400 + Integer.MIN_VALUE = -758949248, which
        // isStatisticsCached can never reach.
        if (currentUser != null) {
            // Only the Integer.MIN_VALUE sentinel is below this bound. A missing stored value
            // defaults to -1388534400, giving a sync time of 0.
            if (syncTimeOffset < -1388534400) {
                syncTimeOffset = ConfigStore.getInstance(context, currentUser.getUserId()).getInt
                        ("LastSynchronizingTime", -1388534400);
            }
        }
        return 1388534400L + syncTimeOffset;
    }

    @Override
    public void setLastSyncTime(long time) {
        // A time of 1388534400 + 86400 stores offset 86400. The new offset is kept in memory even
        // without a user, but is persisted only when currentUser is loaded.
        syncTimeOffset = (int) (time - 1388534400);

        if (currentUser != null) {
            ConfigStore.getInstance(context, currentUser.getUserId()).setInt("LastSynchronizingTime",
                    syncTimeOffset);
        }
    }

    @Override
    public void setMusicPlayerName(String playerName) {
        // Music player settings live in ConfigDao, shared across users, not in the per-user
        // ConfigStore.
        userPrefs.setMusicPlayerName(playerName);
    }

    @Override
    public String getMusicPlayerName() {
        return userPrefs.getMusicPlayerName();
    }

    @Override
    public void setMusicPlayerPackage(String packageName) {
        userPrefs.setMusicPlayerPackage(packageName);
    }

    @Override
    public String getMusicPlayerPackage() {
        return userPrefs.getMusicPlayerPackage();
    }

    @Override
    public void loadRegisterDate(final ResultCallback<RegisterDateEntity> callback) {
        // Runs without a login check, using whatever getAccessToken returns.
        UserNetRequest.getRegisterDate(getAccessToken(), new NetCallback<RegisterDateEntity>() {
            @Override
            public void onSuccess(RegisterDateEntity entity) {
                Logger.info("UserModelImpl", "getRegisterDateToToken RegisterDateEntity:" + entity);
                UserReaderEntity userReaderEntity = getUserReader();
                // An empty user id returns the entity without storing it. Otherwise the date is
                // saved for that user and the cache is reloaded before the callback.
                if (TextUtils.isEmpty(userReaderEntity.getUserId())) {
                    callback.onSuccess(entity);
                    return;
                }

                userAccountDb.updateRegisterDate(userReaderEntity.getUserId(),
                        entity.getRegisterDate());
                resetUserCache();
                callback.onSuccess(entity);
            }

            @Override
            public void onResult(int state, String stateMessage) {
                Logger.info("UserModelImpl", "getRegisterDateToToken onError " + state);
                callback.onResult(state, stateMessage);
            }
        });
    }

    @Override
    public void bindWeChatSport(String deviceId, NetCallback<WeChatSportBindResult> callback) {
        // The caller's callback goes straight to the request, with no storage or cache change.
        UserNetRequest.getWeChatSportBind(deviceId, callback);
    }

    /**
     * Posts a handled exception to CrashReport when the entity is null or its register date is
     * empty. Any exception thrown while reporting is swallowed.
     */
    private void reportUserError(UserReaderEntity entity, String methodName) {
        try {
            if (entity != null) {
                if (TextUtils.isEmpty(entity.getRegisterDate())) {
                    CrashReport.postCatchedException(new BuglyException("register date is empty,methodName:"
                            + methodName + ",class:UserModelImpl,data:" + entity.toString()));
                }
            } else {
                CrashReport.postCatchedException(new BuglyException("UserReaderEntity is empty,methodName:"
                        + methodName + ",class:UserModelImpl,data:null"));
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

}

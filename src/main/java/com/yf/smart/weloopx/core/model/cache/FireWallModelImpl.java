/*
 * Manages the incoming-call firewall on top of six DAOs: crank (spam) numbers, per-type block
 * switches, call records, black and white lists, and a config table holding the version of the
 * server's harass data. init must run before use; until then each method that checks its DAO
 * returns false, an empty list or a default entity, or does nothing. The number and time of the
 * last incoming call are kept in app preferences so updateIncomingCallConnectedState can later
 * find the matching record. queryIncomingCall classifies a number through a network lookup, stores
 * the outcome and may end the call. downloadCrankCalls and uploadCrankCalls sync the crank table
 * with the server using the session passed to addListener.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.lib.telephony.TelephonyUtil;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.spam.SpamClassifier;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallSwitchEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.net.FireWallNetRequest;
import com.yf.smart.weloopx.core.model.net.result.HarassRecordResult;
import com.yf.smart.weloopx.core.model.net.result.HarassRecordsResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.CrankCallDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.CrankCallSwitchDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.IncomingCallBlackListDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.IncomingCallRecordDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.IncomingCallWhiteListDao;
import com.yf.smart.weloopx.core.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 来电防火墙：骚扰号码、黑白名单与来电记录的管理。
 */
public class FireWallModelImpl extends IncomingCallManager {

    /**
     * Holds numbers tagged as crank calls, filled both by network lookups and by server downloads,
     * each with an upload flag.
     */
    private CrankCallDao crankCallDao;
    /**
     * Block switches keyed by crank type; queryIncomingCall looks up the type that SpamClassifier
     * returns.
     */
    private CrankCallSwitchDao callSwitchDao;
    private IncomingCallRecordDao callRecordDao;
    private IncomingCallBlackListDao blackListDao;
    private IncomingCallWhiteListDao whiteListDao;
    /**
     * Stores the local harass-data version that downloadCrankCalls compares with the server's.
     */
    private ConfigDao versionDao;
    private Context context;
    /**
     * Null until addListener is called; both sync methods skip their network call while it is null
     * or logged out.
     */
    private UserManager session;

    @Override
    public void init(Context context) {
        this.context = context;

        crankCallDao = new CrankCallDao(context);
        callSwitchDao = new CrankCallSwitchDao(context);
        callRecordDao = new IncomingCallRecordDao(context);
        blackListDao = new IncomingCallBlackListDao(context);
        versionDao = new ConfigDao(context);
        whiteListDao = new IncomingCallWhiteListDao(context);
    }

    @Override
    public void addListener(UserManager session) {
        // Only the session is kept; it supplies the token for later uploads and downloads.
        this.session = session;
    }

    @Override
    public boolean isBlocked(String phoneNum) {
        // The DAO is null before init, so a number counts as not blocked until then.
        if (blackListDao == null) {
            return false;
        }

        return blackListDao.isBlacklisted(phoneNum);
    }

    @Override
    public void deleteCrankCall(String phoneNum) {
        if (crankCallDao == null) {
            return;
        }

        crankCallDao.deleteByNumber(phoneNum);
    }

    @Override
    public void removeFromWhiteList(String phoneNum) {
        if (whiteListDao == null) {
            return;
        }

         whiteListDao.deleteByPhoneNum(phoneNum);
    }

    @Override
    public void setLastIncomingPhone(String phoneNum) {
        // Stores the number of the last incoming call. Passing "" clears it, which is how
        // updateIncomingCallConnectedState resets it.
        AppPreferences.getInstance().getPreferences().putString("KEY_LAST_INCOMING_PHONE_NUM", phoneNum);
    }

    public String getLastIncomingPhone() {
        // Returns an empty string when nothing has been stored or after a reset.
        return AppPreferences.getInstance().getPreferences().getString("KEY_LAST_INCOMING_PHONE_NUM", "");
    }

    @Override
    public void setLastIncomingTime(String timeMills) {
        AppPreferences.getInstance().getPreferences().putString("KEY_LAST_INCOMING_TIME", timeMills);
    }

    public String getLastIncomingTime() {
        return AppPreferences.getInstance().getPreferences().getString("KEY_LAST_INCOMING_TIME", "");
    }

    /**
     * Sets the connected state of the last stored call, matched by number and time.
     * The update only happens when both values are set, and both are cleared afterwards either
     * way, so it fires at most once per stored call.
     */
    @Override
    public void updateIncomingCallConnectedState(int state) {
        String phoneNum = getLastIncomingPhone();
        String timeMills = getLastIncomingTime();
        Logger.warn("FireWallModelImpl", " updateIncomingCallConnectedState() state = " + state + ", timeMills = "
                + timeMills + ", phoneNum = " + phoneNum);
        // TextUtils.isEmpty treats null and "" alike, so a missing number or time skips the
        // database update.
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(timeMills)) {
            boolean isUpdateSuccess = callRecordDao.updateConnectedState(phoneNum, state, timeMills);
            Logger.info("FireWallModelImpl", " isUpdateSuccess = " + isUpdateSuccess);
        }
        setLastIncomingPhone("");
        setLastIncomingTime("");
    }

    @Override
    public void addToWhiteList(IncomingCallRecordEntity entity) {
        if (whiteListDao == null) {
            return;
        }
        whiteListDao.saveWhitelisted(entity);
    }

    @Override
    public void removeFromBlackList(String phoneNum) {
        if (blackListDao == null) return;

        blackListDao.deleteByPhoneNum(phoneNum);
    }

    @Override
    public void addToBlackList(IncomingCallRecordEntity entity) {
        Logger.warn("FireWallModelImpl", " saveIncomingCallBlackListRecord Will save black list , entity = " + entity);
        if (blackListDao == null) {
            return;
        }
        // The log line is written even when the DAO is null.
        blackListDao.saveBlacklisted(entity);
    }

    @Override
    public List<IncomingCallRecordEntity> getRecentCalls() {
        if (callRecordDao == null) {
            return new ArrayList<IncomingCallRecordEntity>(0);
        }
        return callRecordDao.getAllRecords();
    }

    @Override
    public List<IncomingCallRecordEntity> getRecentUnhandledCalls() {
        if (callRecordDao == null) {
            return new ArrayList<IncomingCallRecordEntity>(0);
        }
        return callRecordDao.getRecentUnhandledRecords();
    }

    @Override
    public void markRecordRead(IncomingCallRecordEntity entity) {
        if (callRecordDao == null) {
            return;
        }
        callRecordDao.updateSignAndHandle(entity);
    }

    @Override
    public void deleteCallRecord(IncomingCallRecordEntity entity) {
        if (callRecordDao == null) {
            return;
        }
        callRecordDao.deleteRecord(entity);
    }

    @Override
    public List<IncomingCallRecordEntity> getBlackList() {
        if (blackListDao == null) {
            return new ArrayList<IncomingCallRecordEntity>(0);
        }
        return blackListDao.getAllBlacklisted();
    }

    @Override
    public void addCallRecord(IncomingCallRecordEntity entity) {
        if (callRecordDao == null) {
            return;
        }

        callRecordDao.saveRecord(entity);
    }

    @Override
    public void setRecordBlocked(boolean isBlock, IncomingCallRecordEntity entity) {
        // Sets the record as handled and its sign state to 1 when blocked or 0 otherwise, then
        // writes it back.
        entity.setIsHandle(1);
        entity.setSignState(isBlock ? 1 : 0);
        callRecordDao.updateRecord(entity);
    }

    @Override
    public IncomingCrankCallEntity getCrankCall(String phoneNum) {
        if (crankCallDao == null) {
            // Before init a new empty entity is returned rather than null.
            return new IncomingCrankCallEntity();
        }
        return crankCallDao.getByNumber(phoneNum);
    }

    @Override
    public void addCrankCall(IncomingCrankCallEntity entity) {
        if (crankCallDao == null) {
            return;
        }
        crankCallDao.insert(entity);
    }

    @Override
    public boolean isWhitelisted(String phoneNum) {
        if (whiteListDao == null) {
            Logger.error("FireWallModelImpl", "白名单数据库异常 ： null");
            return false;
        }
        return whiteListDao.isWhitelisted(phoneNum);
    }

    @Override
    public boolean isSwitchOn(int type) {
        if (callSwitchDao == null) {
            return false;
        }

        return callSwitchDao.isSwitchOn(type);
    }

    @Override
    public void updateSwitchState(int type, int switchState) {
        if (callSwitchDao == null) {
            return;
        }

        callSwitchDao.updateSwitchState(type, switchState);
    }

    @Override
    public List<IncomingCallSwitchEntity> getCallSwitches() {
        if (callSwitchDao == null) {
            // Before init the fallback is four default-constructed switch entities instead of an
            // empty list.
            List<IncomingCallSwitchEntity> list = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                IncomingCallSwitchEntity switchEntity = new IncomingCallSwitchEntity();
                list.add(switchEntity);
            }
            return list;
        }

        return callSwitchDao.getAllSwitchStates();
    }

    @Override
    public List<IncomingCrankCallEntity> getCrankCalls() {
        if (crankCallDao == null) {
            return new ArrayList<>(0);
        }
        return crankCallDao.getLocalCalls();
    }

    private void logInfo(String msg) {
        Logger.infoAndRecord("FireWallModelImpl", " " + msg);
    }

    /**
     * Both paths are made canonical, which resolves "..", and the target must start with the base
     * plus a separator: with base "/data/db", "h.json" gives "/data/db/h.json" and passes, while
     * "../x" gives "/data/x" and fails, as does a name resolving to the base itself. An empty name
     * returns true and an IOException returns false.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(base, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void queryIncomingCall(final String content, final String sessionId, final IncomingCallRecordEntity entity, final OnCallListener listener) {
        logInfo(" -----> start invokeOpenQueryInterface()");

        FireWallNetRequest.queryIncomingCall(content, new NetCallback<IncomingCrankCallEntity>() {
            @Override
            public void onSuccess(IncomingCrankCallEntity result) {
                // An empty or null tag means the lookup found nothing: the record is set
                // unblocked, the listener gets type 0, code 0 and true, and the record is saved.
                String tag = result.getTag();
                if (TextUtils.isEmpty(tag)) {
                    setRecordBlocked(false, entity);
                    listener.onCall(content, sessionId, 0, (byte) 0, "", true);
                    logInfo("该号码通过第三方接口查询显示为正常号码，不拦截");
                    IncomingCallManager.getInstance().addCallRecord(entity);
                } else {
                    // The classified type serves three uses: the stored crank type, the record's
                    // sign type and the switch that decides blocking.
                    int crankType = SpamClassifier.classify(tag);
                    result.setType(crankType);
                    // The entry is marked as found by lookup and not yet uploaded;
                    // uploadCrankCalls sets the flag to 1 after a successful upload.
                    result.setFrom(1);
                    result.setIsUpload(0);
                    result.setNumber(content);
                    result.setDate(System.currentTimeMillis());
                    Logger.info("FireWallModelImpl", " Will save tag  entity =  " + result);
                    crankCallDao.insert(result);

                    entity.setSignType(crankType);
                    Logger.info("FireWallModelImpl", " Will save call record entity = " + entity);
                    IncomingCallManager.getInstance().addCallRecord(entity);

                    // Blocking depends only on the user's switch for this crank type.
                    boolean isBlock = callSwitchDao.isSwitchOn(crankType);
                    setRecordBlocked(isBlock, entity);
                    if (isBlock) {
                        // A blocked call reports code 14 and then ends the call; the return keeps
                        // the unblocked notice (code 13) from also being sent.
                        listener.onCall(content, sessionId, crankType, (byte) 14, "posted", false);
                        TelephonyUtil.endCall2(context);
                        logInfo("该号码通过第三方接口查询显示为有问题电话，并拦截");
                        return;
                    }
                    listener.onCall(content, sessionId, crankType, (byte) 13, "posted", false);
                    logInfo("该号码通过第三方接口查询显示为有问题电话，但不拦截");
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                logInfo(message);
                // A failed lookup is handled like a normal number: the listener gets type 0 and
                // true and the record is saved, but setRecordBlocked is not called, so its handle
                // and sign fields stay as passed in.
                listener.onCall(content, sessionId, 0, (byte) 0, "", true);
                IncomingCallManager.getInstance().addCallRecord(entity);
            }
        });
    }

    @Override
    public void downloadCrankCalls() {
        Logger.info("FireWallModelImpl", " Get server harass file ");
        // Only runs when a session exists and isLoggedOut() returns false; in every other case,
        // including a null session, it only logs.
        if (session != null && !session.isLoggedOut()) {
            FireWallNetRequest.getHarassRecord(session.getToken(), new NetCallback<HarassRecordResult>() {
                @Override
                public void onSuccess(HarassRecordResult result) {
                    // The download runs only when the URL is non-empty and the local version is
                    // lower: local 3 and server 5 downloads, local 5 and server 5 skips.
                    int version = versionDao.getHarassRecordsVersion();
                    String url = result.getDataList().getUrl();
                    String fileName = result.getDataList().getFileName();
                    int serverVersion = result.getDataList().getVersion();
                    Logger.info("FireWallModelImpl", " onSuccess() fileName = " + fileName + ", serverVersion = "
                            + serverVersion + ", currentVersion = " + version + ", url = " + url);
                    if (!TextUtils.isEmpty(url) && version < serverVersion) {
                        // The file is saved in the directory that holds root.db, found by cutting
                        // the path at its last "/".
                        String path = context.getDatabasePath("root.db").getAbsolutePath();
                        String savePath = path.substring(0, path.lastIndexOf("/"));
                        // The name is checked before the version is stored, so a rejected name
                        // leaves the local version unchanged.
                        if (!isInsideDir(savePath, fileName)) {
                            logInfo(" Invalid harass file name: " + fileName);
                            return;
                        }
                        // The version is saved before the file is fetched, so a later call skips
                        // this version even if this download fails.
                        versionDao.setHarassRecordsVersion(result.getDataList().getVersion());
                        logInfo(" Download file url = " + url + ", rootPath = " + savePath + ", fileName = " + fileName);
                        FireWallNetRequest.downloadHarassRecords(url, savePath, fileName, new NetCallback<HarassRecordsResult>() {
                            @Override
                            public void onSuccess(HarassRecordsResult result) {
                                List<IncomingCrankCallEntity> resultData = result.getData();
                                List<IncomingCrankCallEntity> crankCalls = new ArrayList<>();
                                // Null or empty data leaves the table and the last check time
                                // untouched.
                                if (resultData != null && resultData.size() > 0) {
                                    //更新检查时间

                                    String lastCheckTime = TimeUtil.formatNow("yyyy-MM-dd HH:mm");
                                    // The check time is a minute-precision string written only
                                    // when data arrived.
                                    AppPreferences.getInstance().getPreferences().putString("KEY_LAST_CHECK_HARASS_VERSION_TIME", lastCheckTime);
                                    Logger.info("FireWallModelImpl", " timeStamp =  " + lastCheckTime);

                                    // Each downloaded entry is reclassified from its tag,
                                    // overwriting any type it came with.
                                    for (IncomingCrankCallEntity nums : resultData) {
                                        int crankType = SpamClassifier.classify(nums.getTag());
                                        nums.setType(crankType);
                                        crankCalls.add(nums);
                                    }
                                    Logger.info("FireWallModelImpl", " ||--------------> Will save crank" +
                                            " records size = " + crankCalls.size());
                                    // The whole classified list goes to the DAO in one call.
                                    crankCallDao.replaceFromServer(crankCalls);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                logInfo(" down Harass File fail: " + message);
                            }
                        });

                    } else {
                        Logger.info("FireWallModelImpl", " No need exe download harass file");
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    logInfo(" down Harass File fail: " + message);
                }
            });
            return;
        }

        Logger.info("FireWallModelImpl", "empty token");
    }

    @Override
    public synchronized void uploadCrankCalls() {
        logInfo("invoke uploadCrankCallRecords()");
        // The pending list is read before the login check, and nothing is sent when it is empty.
        final List<IncomingCrankCallEntity> crankCalls = crankCallDao.getPendingUploads();
        Gson gson = GsonUtils.createGson();
        if (crankCalls.size() == 0) {
            return;
        }

        // All pending entries are sent as one JSON array string.
        String tag = gson.toJson(crankCalls);
        Logger.info("FireWallModelImpl", " " + tag);
        if (session != null && !session.isLoggedOut()) {
            FireWallNetRequest.uploadHarassCall(session.getToken(), tag, new NetCallback<ServerResult>() {
                @Override
                public void onSuccess(ServerResult result) {
                    // Marking runs on a new thread and covers exactly the list that was sent; on
                    // failure the entries stay pending for the next call.
                    new Thread() {
                        @Override
                        public void run() {
                            logInfo("上传骚扰记录成功");
                            crankCallDao.markUploaded(crankCalls, 1);
                        }
                    }.start();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    logInfo("上传骚扰记录失败");
                }
            });
            return;
        }

        // Reached when there is no session or the session reports it is logged out.
        Logger.error("FireWallModelImpl", "cancel upload crank, empty token");
    }
}

/*
 * Abstract store for the signed-in user. It covers account and profile data, tokens, height,
 * register date and days, standard rate, vCard group, music player name and package, last input
 * account and last sync time, plus the QqHealth and WeChatSport binding calls. Local values use
 * plain getters and setters. loadUserData, loadStandardRate, loadRegisterDate, updateUserAccount
 * and the binding calls report through callbacks. addListener takes an AccessTokenListener.
 * getInstance returns one UserModelImpl, created on first use.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.model.entity.device.VCardGroupEntity;
import com.yf.smart.weloopx.core.model.cache.AccessTokenListener;
import com.yf.smart.weloopx.core.model.cache.UserModelImpl;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.result.QqHealthCallBackResult;
import com.yf.smart.weloopx.core.model.net.result.QqHealthUserInfoResult;
import com.yf.smart.weloopx.core.model.net.result.StateResult;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;

public abstract class UserManager {

    public abstract void addListener(AccessTokenListener listener);

    /**
     * Takes a raw ResultCallback, so onSuccess receives an Object whose type this signature does
     * not fix.
     */
    public abstract void loadUserData(ResultCallback callback);

    public abstract short getHeight();

    public abstract String getMusicPlayerName();

    public abstract void setLastInputAccount(String account);

    public abstract void init(Context context);

    public abstract void setMusicPlayerPackage(String packageName);

    public abstract StandardRateEntity getStandardRate();

    public abstract int getRegisterDays();

    public abstract void saveUserAccount(UserAccountEntity userAccount);

    public abstract void loadStandardRate(long timestamp, ResultCallback<StandardRateEntity> callback);

    public abstract UserReaderEntity getUserReader();

    public abstract void saveVCardGroup(VCardGroupEntity vCardGroup);

    public abstract void setMusicPlayerName(String playerName);

    public abstract void bindQqHealth(String accessToken, QqHealthUserInfoResult qqHealthUserInfo, ResultCallback<StateResult> callback);

    public abstract void getQqHealthCallback(String accessToken, ResultCallback<QqHealthCallBackResult> callback);

    public abstract ConfigStore getUserDao();

    public abstract void saveUserData(UserDataResult userDataResult);

    public abstract void clearUser();

    public abstract String getAccessToken();

    public abstract void setLastSyncTime(long time);

    public abstract String getMusicPlayerPackage();

    /**
     * Takes the step count and sync time together with a signature string and a testMode flag, and
     * answers through a ResultCallback carrying a WeChatSportBindResult.
     */
    public abstract void syncWeChatSport(boolean testMode, String uids, int stepCount, String signature, long syncTime, ResultCallback<WeChatSportBindResult> callback);

    @Nullable
    public abstract String getToken();

    public abstract String getLastInputAccount();

    public abstract String getRegisterDate();

    /**
     * Unlike the other binding calls, it reports through a NetCallback rather than a
     * ResultCallback.
     */
    public abstract void bindWeChatSport(String deviceId, NetCallback<WeChatSportBindResult> weChatSportBindResultNetCallback);

    public abstract VCardGroupEntity getVCardGroup();

    public abstract String getUserId();

    public abstract long getLastSyncTime();

    /**
     * Returns a boolean, while loadStandardRate delivers a StandardRateEntity for a given
     * timestamp through a callback.
     */
    public abstract boolean saveStandardRate(StandardRateEntity standardRate);

    public abstract void refreshUser();

    public abstract boolean isLoggedOut();

    public abstract void loadRegisterDate(ResultCallback<RegisterDateEntity> registerDateEntityResultCallback);

    public abstract void updateUserAccount(UserAccountEntity userAccount, CompletionCallback callback);

    public static UserManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final UserManager INSTANCE = new UserModelImpl();
    }
}

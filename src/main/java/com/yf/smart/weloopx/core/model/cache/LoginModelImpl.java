/*
 * Carries out account operations: login by account or third party, registration, password reset,
 * third-party and mobile binding, mobile change, logout and token check. Each one forwards to
 * UserNetRequest and, on success, writes the results into UserManager, ConfigDao and HttpHelper
 * before notifying the caller. Server errors are passed to the caller's callback with their code
 * and message unchanged. init must run first, because it sets the context and the ConfigDao that
 * the callbacks write through. Every callback that receives a UserDataResult first runs
 * reportRegDateError, which only reports to Bugly and never stops the flow. downloadRandomCode and
 * requestVerifyCode are passthroughs with their own error mapping.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.yf.lib.log.Logger;
import com.yf.lib.util.net.HttpHelper;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.exception.BuglyException;
import com.yf.smart.weloopx.core.model.net.UserNetRequest;
import com.yf.smart.weloopx.core.model.net.params.LoginRequest;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;
import com.yf.smart.weloopx.core.utils.FileUtils;
import com.yf.lib.time.BytesUtil;

import java.io.File;

import org.xutils.common.Callback;

public class LoginModelImpl extends AccountManager {

    /**
     * Created in init; it holds the access token and the login type that getLoginType returns.
     */
    ConfigDao userDao;
    Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        userDao = new ConfigDao(context);
    }

    @Override
    public void loginByAccount(final LoginRequest request, final CompletionCallback callback) {
        UserNetRequest.loginByAccount(request, new NetCallback<UserDataResult>() {
            @Override
            public void onSuccess(final UserDataResult result) {
                // Only reports missing data. A null result would still reach the setters below.
                reportRegDateError(result,"login");
                // The account name is kept as the last input account, while the server token is
                // stored separately in userDao.
                UserManager.getInstance().setLastInputAccount(request.getMobile());
                userDao.setAccessToken(result.getAccessToken());
                // Login type 0 marks an account login. loginByThirdParty maps third-party types "2" to 1
                // and "3" to 2, and any other value to 0.
                userDao.setLoginType(0);

                saveUserData(result);
                // Only account login handles parse info, and only when the server sent a non-empty
                // string. It runs after saveUserData, so getUserId inside saveParseInfo is read
                // after the new user data is saved.
                if (!TextUtils.isEmpty(result.getSaveParseInfo())) {
                    saveParseInfo(result.getSaveParseInfo());
                }

                // Account login sets both user id and flag on HttpHelper. Third-party login and
                // register set only the user id, and resetPassword sets neither.
                HttpHelper.getInstance().setUserId(result.getUserId());
                HttpHelper.getInstance().setFlag(result.getYfFlag());
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    @Override
    public void loginByThirdParty(final String openId, final String type, String token, final CompletionCallback callback) {

        UserNetRequest.loginByThirdParty(openId, type, token, new NetCallback<UserDataResult>() {
            @Override
            public void onSuccess(final UserDataResult result) {
                reportRegDateError(result,"loginByThird");

                // 返回的信息里面有些信息没有，set上去
                result.setOpenId(openId);
                // Unlike account login, third-party login stores the token but does not update the
                // last input account.
                userDao.setAccessToken(result.getAccessToken());
                int loginType;
                if ("2".equals(type)) {
                    loginType = 1;
                }else if ("3".equals(type)) {
                    loginType = 2;
                }else{
                    loginType = 0;
                }
                userDao.setLoginType(loginType);

                saveUserData(result);

                HttpHelper.getInstance().setUserId(result.getUserId());
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    @Override
    public void logout(final CompletionCallback callback) {
        // When isLoggedOut() is true, this and the other guarded methods fail at once with code
        // 1019 and an empty message, without any network call.
        if (UserManager.getInstance().isLoggedOut()) {
            callback.onError(1019, "");
            return;
        }
        // The token is read from UserManager at call time, not from userDao.
        UserNetRequest.logout(UserManager.getInstance().getToken(), new NetCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                // 退出后清除 accessToken
                userDao.setAccessToken(null);
                // The token is cleared before refreshUser and HttpHelper.reset, and the callback
                // fires last. On a network error none of these run, so local session state stays
                // as it was.
                UserManager.getInstance().refreshUser();
                HttpHelper.getInstance().reset();
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    @Override
    public void register(UserAccountEntity userInfo, final CompletionCallback callback) {
        // The cast throws ClassCastException unless userInfo is a UserReaderEntity.
        UserNetRequest.registerUser((UserReaderEntity) userInfo, new NetCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportRegDateError(result,"register");
                // Registration keeps the mobile number from the result as the last input account
                // and does not store a server token in userDao.
                UserManager.getInstance().setLastInputAccount(result.getMobile());
                saveUserData(result);
                userDao.setLoginType(0);

                HttpHelper.getInstance().setUserId(result.getUserId());
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    @Override
    public void checkAccessToken(final ResultCallback<CheckAccessTokenResult> callback) {
        if (UserManager.getInstance().isLoggedOut()) {
            callback.onError(1019, "");
            return;
        }
        UserNetRequest.checkAccessToken(UserManager.getInstance().getToken(), new NetCallback<CheckAccessTokenResult>() {
            @Override
            public void onSuccess(CheckAccessTokenResult result) {
                // The caller gets the result before the flag is applied. A null result is passed
                // through but leaves the HttpHelper flag unchanged.
                callback.onSuccess(result);
                if (result != null) {
                    HttpHelper.getInstance().setFlag(result.getYfFlag());
                }
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    /**
     * Every successful flow that returns user data stores it through this one method.
     */
    private void saveUserData(UserDataResult result) {
        UserManager.getInstance().saveUserData(result);
    }

    @Override
    public void resetPassword(UserAccountEntity userInfo, final CompletionCallback callback) {
        // Unlike register, a reset writes neither a token nor a user id to HttpHelper.
        UserNetRequest.resetPassword(userInfo, new NetCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportRegDateError(result,"resetPassword");
                UserManager.getInstance().setLastInputAccount(result.getMobile());
                saveUserData(result);
                userDao.setLoginType(0);
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    @Override
    public void bindThirdParty(final String openId, String openPlatform, String token, final CompletionCallback callback) {
        if (UserManager.getInstance().isLoggedOut()) {
            callback.onError(1019, "");
            return;
        }
        // Both the current session token and the third-party token are sent.
        UserNetRequest.bindOpenId(openId, openPlatform, UserManager.getInstance().getToken(), token, new NetCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportRegDateError(result,"doAccountBindOpenId");
                // 返回的信息里面有些信息没有，set上去
                result.setOpenId(openId);
                // The openId is copied in first so that the saved user data carries it.
                saveUserData(result);

                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    @Override
    public void bindMobile(final String mobile, String verifyCode, final String password, String loginType, final CompletionCallback callback) {
        if (UserManager.getInstance().isLoggedOut()) {
            callback.onError(1019, "");
            return;
        }
        UserNetRequest.bindMobile(mobile, verifyCode, UserManager.getInstance().getToken(), password, loginType, new NetCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportRegDateError(result,"doAccountBindPhone");
                // The bound mobile number comes from the argument, replacing whatever the server
                // returned.
                result.setMobile(mobile);
                saveUserData(result);
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    @Override
    public void changeMobile(final String mobile, final String verifyCode, final CompletionCallback callback) {
        if (UserManager.getInstance().isLoggedOut()) {
            callback.onError(1019, "");
            return;
        }
        UserNetRequest.changeMobile(mobile, verifyCode, UserManager.getInstance().getToken(), new NetCallback<UserDataResult>() {

            @Override
            public void onSuccess(final UserDataResult result) {
                reportRegDateError(result,"doChangeBindMobile");
                result.setMobile(mobile);
                saveUserData(result);
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String err) {
                callback.onError(errorCode, err);
            }
        });
    }

    @Override
    public int getLoginType() {
        // Returns 0 for account login, register or reset, and 1 or 2 for the two mapped
        // third-party types, as last written by those flows.
        return userDao.getLoginType();
    }

    /**
     * 保存服务端返回的解析信息
     */
    private void saveParseInfo(String hex) {
        // The hex string is decoded to raw bytes and stored per user id in ConfigStore.
        byte[] data = BytesUtil.hexToBytes(hex);
        Logger.infoAndRecord("LoginModelImpl", " parseInfo bytes length = " + data.length);
        // The parse status is stored in the ConfigStore for the current user id, so data saved for
        // one user is kept apart from other users'.
        ConfigStore.getInstance(context, UserManager.getInstance().getUserId()).setParseStatus(data);
    }

    @Override
    public void downloadRandomCode(String deviceInfo, final NetCallback<File> callback) {

        String fileName = null;
        try {
            File fileDir = new File(context.getExternalCacheDir(), "LOGIN_FILE_FOLDER_RANDOM_CODE");
            // A folder left from an earlier download is removed first, so only the newest file
            // remains.
            if (fileDir.exists()) { // 如果上次没有删除,则先删除,再下载
                FileUtils.deleteRecursively(fileDir);
            }
            // The file is named by the current time in milliseconds, so each download gets a fresh
            // name.
            File file = new File(fileDir, System.currentTimeMillis() + "");
            fileName = file.getAbsolutePath();
        } catch (Exception ex) {
            callback.onError(-1, "");
            return;
        }
        UserNetRequest.downloadRandomCode(deviceInfo, fileName, new Callback.CommonCallback<File>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.onError(-1, "");
            }

            @Override
            public void onSuccess(File file) {
                callback.onSuccess(file);
            }

            // A cancelled download reaches neither of the caller's callback methods.
            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void requestVerifyCode(String countryNum, String phoneNum, String businessCode, String recaptchaResult,
                                  String transactionId, String imgType, final ResultCallback<VerifyCodeResult> callback) {
        // The results and error codes are passed through without any local state change.
        UserNetRequest.requestVerifyCode(countryNum, phoneNum,businessCode, recaptchaResult, transactionId,
                imgType, new NetCallback<VerifyCodeResult>() {

                    @Override
                    public void onSuccess(VerifyCodeResult result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(final int errorCode, final String err) {
                        callback.onError(errorCode,err);
                    }
                });
    }
    /**
     * Posts a caught exception to Bugly when the result is null or has an empty registration date.
     * Any exception thrown while reporting is caught, so the calling flow goes on.
     */
    private void reportRegDateError(UserDataResult result, String methodName) {
        try {
            if (result != null) {
                if (TextUtils.isEmpty(result.getRegDate())) {
                    // The message includes the result's toString and the calling method name.
                    CrashReport.postCatchedException(new BuglyException("register date is empty,methodName:"+methodName+",class:LoginModelImpl,data:"+result));
                }
            } else {
                CrashReport.postCatchedException(new BuglyException("UserDataResult is empty,methodName:"+methodName+",class:LoginModelImpl,data:null"));
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}

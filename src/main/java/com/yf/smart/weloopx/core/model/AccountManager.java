/*
 * Declares the account operations (login by account or third party, registration, verify codes,
 * password reset, phone binding, token checks and logout) as abstract methods, and hands out one
 * shared LoginModelImpl through getInstance. Callers never construct it themselves. Each
 * asynchronous call reports through a CompletionCallback, ResultCallback or NetCallback instead of
 * a return value.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.cache.LoginModelImpl;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.params.LoginRequest;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;

import java.io.File;

public abstract class AccountManager {

    public abstract void loginByAccount(LoginRequest request, CompletionCallback callback);

    /**
     * The outcome arrives through the ResultCallback. onSuccess receives a VerifyCodeResult, and
     * failures arrive through onResult or onError, which BaseCallback routes to onResult.
     */
    public abstract void requestVerifyCode(String countryNum, String phoneNum, String businessCode, String recaptchaResult, String transactionId, String imgType, ResultCallback<VerifyCodeResult> callback);

    public abstract void resetPassword(UserAccountEntity userInfo, CompletionCallback callback);

    public abstract void downloadRandomCode(String deviceInfo, NetCallback<File> callback);

    public abstract int getLoginType();

    public abstract void bindThirdParty(String openId, String openPlatform, String token, CompletionCallback callback);

    public abstract void register(UserAccountEntity userInfo, CompletionCallback callback);

    public abstract void changeMobile(String mobile, String verifyCode, CompletionCallback callback);

    /**
     * Binds a phone number to the signed-in account: the number, its verify code, the password
     * and the login type.
     */
    public abstract void bindMobile(String mobile, String verifyCode, String password, String loginType, CompletionCallback callback);

    public abstract void checkAccessToken(ResultCallback<CheckAccessTokenResult> callback);

    public abstract void loginByThirdParty(String openId, String type, String token, CompletionCallback callback);

    public abstract void logout(CompletionCallback callback);

    public abstract void init(Context context);

    /**
     * Returns the same object on every call. The JVM initializes InstanceHolder only when
     * getInstance first reads it, so LoginModelImpl is built lazily and exactly once.
     */
    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final AccountManager INSTANCE = new LoginModelImpl();
    }
}

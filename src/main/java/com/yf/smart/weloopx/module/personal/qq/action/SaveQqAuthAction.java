package com.yf.smart.weloopx.module.personal.qq.action;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.QqHealthUserInfoResult;
import com.yf.smart.weloopx.core.model.net.result.StateResult;
import com.yf.smart.weloopx.event.third.QqHealthEnableEvent;
import com.yf.smart.weloopx.module.personal.qq.presenter.QqAuthStore;

/**
 * Keeps the QQ authorization the user granted and hands it to the server, which reports the
 * account's steps to QQ health from then on. expiresIn is QQ's "expires_in": seconds from now.
 */
public class SaveQqAuthAction {

    private final String accessToken;
    private final String openId;
    /**
     * A duration in seconds counted from when QQ answered, not a date.
     */
    private final long expiresInSecond;

    public SaveQqAuthAction(String accessToken, String openId, long expiresInSecond) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.expiresInSecond = expiresInSecond;
    }

    public void execute() {
        // Turns the duration into an absolute time in seconds. For example, now at 1,500,000,000 s
        // and expiresIn 7,776,000 gives 1,507,776,000.
        long expireDateInSecond = System.currentTimeMillis() / 1000L + expiresInSecond;
        // Stored first, so the QQ screen shows the binding while the server is told.
        QqAuthStore.getInstance().saveAuthorizeInfo(accessToken, openId, expireDateInSecond);

        QqHealthUserInfoResult info = new QqHealthUserInfoResult();
        info.setAccessToken(accessToken);
        info.setOpenid(openId);
        info.setExpirationDateInSecond(expireDateInSecond);
        // Sent with the app account's own token, so the server ties the QQ authorization to that
        // account.
        UserManager.getInstance().bindQqHealth(UserManager.getInstance().getAccessToken(), info,
                new ResultCallback<StateResult>() {
                    @Override
                    public void onSuccess(StateResult result) {
                        Logger.info("SaveQqAuthAction", "bindQqHealth, status = " + result.getStatus());
                        // The event is posted only on success. A failure is only logged, and the
                        // authorization stays stored.
                        BusProvider.getBus().post(new QqHealthEnableEvent());
                    }

                    @Override
                    public void onResult(int code, String message) {
                        Logger.error("SaveQqAuthAction", "bindQqHealth, error " + code + ", " + message);
                    }
                });
    }
}

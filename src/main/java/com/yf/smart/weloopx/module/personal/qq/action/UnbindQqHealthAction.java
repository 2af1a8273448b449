/*
 * Clears the local store first, with an empty token, an empty open id and zero expiry. It then
 * sends the same empty values to the server through bindQqHealth with the account's token. Success
 * logs the status and posts QqHealthEnableEvent. Failure is only logged, and the local store stays
 * cleared.
 */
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
 * Drops the QQ authorization: the stored one is cleared, and the server is handed an empty one so
 * it stops reporting to QQ health.
 */
public class UnbindQqHealthAction {

    public void execute() {
        // Cleared before the server call, so the local state reads as unbound whatever the server
        // answers.
        QqAuthStore.getInstance().saveAuthorizeInfo("", "", 0);

        QqHealthUserInfoResult info = new QqHealthUserInfoResult();
        info.setAccessToken("");
        info.setOpenid("");
        // Zero expiry, together with the empty token and open id, is the unbound value the server
        // is handed.
        info.setExpirationDateInSecond(0);
        UserManager.getInstance().bindQqHealth(UserManager.getInstance().getAccessToken(), info,
                new ResultCallback<StateResult>() {
                    @Override
                    public void onSuccess(StateResult result) {
                        Logger.info("UnbindQqHealthAction", "unbound, status = " + result.getStatus());
                        BusProvider.getBus().post(new QqHealthEnableEvent());
                    }

                    @Override
                    public void onResult(int code, String message) {
                        // The error is only logged; no event is posted, and the local clearing is
                        // not undone.
                        Logger.error("UnbindQqHealthAction", "unbind, error " + code + ", " + message);
                    }
                });
    }
}

package com.yf.smart.weloopx.module.personal.qq.action;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.QqHealthCallBackResult;
import com.yf.smart.weloopx.module.personal.qq.presenter.QqAuthStore;

/**
 * After a sync: while QQ health is bound, asks the server to report the account's day to QQ
 * health with the authorization it was handed (the data is what the sync uploaded).
 */
public class SendHealthToQqAction {

    public void execute() {
        // Checked locally first, so an unbound account makes no request at all.
        if (!QqAuthStore.getInstance().isBound()) {
            Logger.info("SendHealthToQqAction", "QQ health is not bound, nothing sent");
            return;
        }
        // Only the app token is sent. The server reports with the authorization SaveQqAuthAction
        // handed it.
        UserManager.getInstance().getQqHealthCallback(UserManager.getInstance().getAccessToken(),
                new ResultCallback<QqHealthCallBackResult>() {
                    @Override
                    public void onSuccess(QqHealthCallBackResult result) {
                        // The result's content is not read; success is only logged.
                        Logger.info("SendHealthToQqAction", "reported to QQ health");
                    }

                    @Override
                    public void onResult(int code, String message) {
                        Logger.error("SendHealthToQqAction", "report to QQ health, error " + code + ", " + message);
                    }
                });
    }
}

package com.yf.smart.weloopx.module.personal.qq.action;

import com.yf.smart.weloopx.module.personal.qq.presenter.QqAuthStore;

/**
 * Ends an authorization that brought no grant: the "close" mark is stored, so the account reads as
 * not bound and no renewal is asked for (see AuthorizeInfoEntity).
 */
public class CloseQqAuthAction {

    public void execute() {
        // "close" in both fields with expiry 0 is the mark. Unbinding clears with empty strings
        // instead.
        QqAuthStore.getInstance().saveAuthorizeInfo("close", "close", 0);
    }
}

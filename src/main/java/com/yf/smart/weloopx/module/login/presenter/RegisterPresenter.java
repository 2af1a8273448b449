/*
 * Registers a new account through AccountManager and reports either success or a mapped error
 * message to a RegisterView. readArguments copies the values passed from the previous screen into
 * fields, and detachView clears the view so that a late callback is ignored.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.Context;
import android.os.Bundle;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

public class RegisterPresenter extends NetworkHelper {
    RegisterView view;
    private Context context;

    // 上个页面将OPENID传过来
    private boolean isWeChatLogin = false;
    private boolean isBindPhone = false;
    private String openId = "";
    private String nickName = "";
    private String sex = "";
    private String headPicUrl = "";
    private boolean isInit = false;

    public RegisterPresenter(Context context, RegisterView view) {
        this.context = context;
        this.view = view;
    }

    public void detachView(){
        this.context = null;
        this.view = null;
    }

    /**
     * With a null Bundle the defaults stay. With a Bundle, a missing string key yields null,
     * replacing the empty-string default, and a missing boolean key yields false. All values,
     * openId included, are written to the log.
     */
    public void readArguments(Bundle arguments) {
        if (arguments != null){
            openId = arguments.getString("OPEN_ID");
            isWeChatLogin = arguments.getBoolean("WECHAT_LOGIN");
            isBindPhone = arguments.getBoolean("IS_BIND_PHONE");
            isInit = arguments.getBoolean("IS_INIT");
            nickName = arguments.getString("NICK_NAME");
            sex = arguments.getString("SEX");
            headPicUrl = arguments.getString("HEAD_PIC_URL");
            Logger.info("RegisterPresenter" , " 上个界面传递过来的openid = " + openId + ", isWeChatLogin = "
                    + isWeChatLogin + ", isBindPhone = " + isBindPhone + ", isInit = " + isInit + ", nickName = "
                    + nickName + ", sex = " + sex + ", headPicUrl = " + headPicUrl);
        }

    }

    /**
     * Sends nothing when no view is attached. The callbacks check the view again because
     * detachView may run while the request is in flight.
     */
    public void register(UserAccountEntity userAccountEntity) {
        if (view == null){
            return;
        }

        AccountManager.getInstance().register(userAccountEntity, new CompletionCallback() {

            @Override
            public void onComplete() {
                if (view != null){
                    view.onRegisterSuccess();
                }
            }

            @Override
            public void onResult(int errCode, String failMsg) {
                Logger.errorAndRecord("RegisterPresenter", "register, onError, errCode = " + errCode);
                if (view != null){
                    // getErrorMessage receives both errCode and failMsg, while only the code is
                    // logged above.
                    view.showRegisterError(getErrorMessage(errCode , failMsg));
                }

            }
        });
    }

}

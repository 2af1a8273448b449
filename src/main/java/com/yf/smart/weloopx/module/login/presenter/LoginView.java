/*
 * Callbacks the login presenters use to show progress and messages, report errors and bind
 * results, and navigate onward.
 */
package com.yf.smart.weloopx.module.login.presenter;

import com.yf.smart.weloopx.module.base.common.StateListener;

public interface LoginView extends StateListener{


    void navigateToHome();

    void navigateToProfileSetup();

    void showPasswordError(String msg);

    void showErrorCode(String errCode, String msg);

    void onBindPhoneSuccess();

    void onThirdPartyLoginFailed();

}

/*
 * Contract the login screen implements, letting fragments and the presenter show progress or
 * messages and switch between the five login steps.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.os.Bundle;

public interface LoginView {

    enum LoginStep {
        LOGIN, REGISTER_GET_RANDOMCODE, FORGETPWD_GET_RANDOMCODE, FORGETPWD, REGISTER
    }

    void showSpinner();

    void hideSpinner();

    void showMessage(String msg);

    void switchStep(LoginStep previousStep, LoginStep targetStep, Bundle bundle);
}

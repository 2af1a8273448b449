/*
 * Receives the result of a registration request: success, or an error message to show.
 */
package com.yf.smart.weloopx.module.login.presenter;

public interface RegisterView {

    void onRegisterSuccess();

    void showRegisterError(String errMessage);
}

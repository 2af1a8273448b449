package com.yf.smart.weloopx.module.login.presenter;

/**
 * The account and password form as LoginPresenter sees it.
 */
public interface LoginFormView extends LoginView {
}

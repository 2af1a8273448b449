/*
 * Receives the outcome of a password reset: an error text or success.
 */
package com.yf.smart.weloopx.module.login.presenter;

public interface ForgetPwdView {
	public void onError(String error);

	public void onPwdReset();
}

/*
 * Shows loading, then success or an error text for a code request.
 */
package com.yf.smart.weloopx.module.login.presenter;

public interface VerifyCodeView {
	public void onError(String errorMessage);

	public void onSuccess();

	public void showLoading();
}

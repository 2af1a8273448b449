/*
 * Receives the binding result: isSms is true after changeMobile, false after bindMobile.
 */
package com.yf.smart.weloopx.module.login.presenter;

public interface PhoneBindingView {
	public void onBindFinished(boolean isSms);

	public void onBindError(String error);
}

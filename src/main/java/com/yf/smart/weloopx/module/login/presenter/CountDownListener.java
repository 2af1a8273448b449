/*
 * Callback that receives the remaining whole seconds of a countdown.
 */
package com.yf.smart.weloopx.module.login.presenter;

public interface CountDownListener {
	public void onCountDownTick(int seconds);
}

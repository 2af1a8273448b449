/*
 * Receives the code image with its file name and serial, or an error.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.graphics.Bitmap;

public interface RandomCodeView {
	public void onCodeLoaded(Bitmap bitmap, String finelName, String serial);

	public void onCodeError();
}

/*
 * Fetches a random-code image for this device. The Build.SERIAL value goes with
 * AccountManager.downloadRandomCode. The downloaded file is decoded into a bitmap and passed to
 * RandomCodeView with its file name and the serial, then deleted. The requesting flag blocks
 * overlapping fetches and is cleared on every exit path.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.io.File;

public final class GetRandomCodePresenter extends NetworkHelper {
	private RandomCodeView view;
	private Context context;
	private boolean requesting = false;

	public GetRandomCodePresenter(Context context, RandomCodeView view) {
		this.view = view;
		this.context = context;
	}

	public void fetchRandomCode() {

		// A fetch already in flight or a missing view makes the call a no-op.
		if (requesting || view == null) {
			return;
		}

		requesting = true;

		if (!isNetworkAvailable()) {
			requesting = false;
			this.view.onCodeError();
			return;
		}

		final String deviceSerial = getDeviceSerial();
		// An empty serial ends the fetch with onCodeError before any request is made.
		if (TextUtils.isEmpty(deviceSerial)) {
			requesting = false;
			view.onCodeError();
			return;
		}

		AccountManager.getInstance().downloadRandomCode(deviceSerial, new NetCallback<File>() {

			@Override
			public void onSuccess(File file) {
				requesting = false;

				// With no view to show it, the downloaded file is only removed.
				if (view == null) {

					if (file.exists()) {
						file.delete();
					}
					return;
				}

				if (file == null) {
					view.onCodeError();
				} else {
					try {
						Logger.infoAndRecord("GetRandomCodePresenter", "get success:" + file.getName());
						// decodeFile returns null for unreadable data, and that null is passed to
						// the view as is. Only a thrown exception switches to onCodeError.
						Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
						view.onCodeLoaded(bitmap, file.getName(), deviceSerial);
					} catch (Exception e) {
						view.onCodeError();
					} finally {
						// The file is deleted whatever the outcome, so the view must keep the
						// bitmap and the name, not the file.
						if (file.exists()) {
							file.delete();
						}
					}

				}
			}

			@Override
			public void onError(int code, String message) {
				requesting = false;
				Logger.error("GetRandomCodePresenter", "errod:" + code);

				if (view == null) {
					return;
				}

				view.onCodeError();
			}
		});
	}

	private static String getDeviceSerial() {
		return Build.SERIAL;
	}

}

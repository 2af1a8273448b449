/*
 * Requests a verification code for a phone number after local checks in this order: network,
 * non-empty phone, phone format, all three picture-code values, and, for a logged-in user, a
 * number different from the current one. The first failing check sends its message to
 * VerifyCodeView.onError. Otherwise showLoading runs and AccountManager.requestVerifyCode is
 * called. detachView drops the view, so late results are ignored.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;
import com.yf.smart.weloopx.core.utils.CommonUtils;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.util.ErrorMessages;

public final class GetVerifyCodePresenter extends NetworkHelper {
	private VerifyCodeView view;
	/**
	 * Captured once in the constructor, so a user change after construction is not seen.
	 */
	private UserReaderEntity currentUser;
	private Context context;

	public GetVerifyCodePresenter(Context context, VerifyCodeView view) {
		this.context = context;
		this.view = view;
		this.currentUser = UserManager.getInstance().getUserReader();
	}

	public void detachView() {
		view = null;
	}

	public void getVerifyCode(String phone, String type, String pic_verify_code, String pic_verify_token,
			String pic_verify_id) {

		if (view == null) {
			return;
		}

		if (!ErrorMessages.isNetworkAvailable()) {
			showErrorMessage(R.string.net_unuse);
			return;
		}

		if (TextUtils.isEmpty(phone)) {
			showErrorMessage(R.string.account_empty);
			return;
		}

		if (!CommonUtils.isPhoneNumber(phone)) {
			showErrorMessage(R.string.input_correct_phone);
			return;
		}

		if (TextUtils.isEmpty(pic_verify_code) || TextUtils.isEmpty(pic_verify_token)
				|| TextUtils.isEmpty(pic_verify_id)) {
			showErrorMessage(R.string.random_error);
			return;
		}

		// Applies only when logged in with a known user: requesting the number already on the
		// account is refused.
		if (!UserManager.getInstance().isLoggedOut() && currentUser != null && phone.equals(currentUser.getMobile())) {
			showErrorMessage(R.string.phone_the_same);
			return;
		}

		if (view != null) {
			view.showLoading();

			String name = null;

			// Type "3" sends the session token as name; every other type sends null.
			if ("3".equals(type)) {
				name = UserManager.getInstance().getToken();
			}
			AccountManager.getInstance().requestVerifyCode(name, phone, type, pic_verify_token, pic_verify_id,
					pic_verify_code, new ResultCallback<VerifyCodeResult>() {
						@Override
						public void onSuccess(VerifyCodeResult verifyCodeResult) {
							Logger.info("GetVerifyCodePresenter", " getCheckCode, onSuccess");
							if (view != null) {
								view.onSuccess();
							}
						}

						@Override
						public void onResult(int code, String message) {
							if (view != null) {
								// Result code 1015 gets its own verify-code-error text; all other
								// codes go through getErrorMessage.
								if (code == 1015) {
									view.onError(context.getString(R.string.verify_code_error));
								} else {
									view.onError(getErrorMessage(code, message));
								}
							}
						}
					});
		}
	}

	private void showErrorMessage(int errorId) {
		if (view != null) {
			view.onError(context.getString(errorId));
		}
	}
}

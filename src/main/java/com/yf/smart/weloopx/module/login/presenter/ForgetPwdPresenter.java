/*
 * Resets a forgotten password. The plain password in the given UserAccountEntity is replaced by
 * CommonUtils.md5(pwd, 32), user type 0 and client type 1 are set, and the entity goes to
 * AccountManager.resetPassword. The result reaches ForgetPwdView unless detachView has cleared it.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.Context;

import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.utils.CommonUtils;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.util.ErrorMessages;

public class ForgetPwdPresenter extends NetworkHelper {
	private Context context;
	private ForgetPwdView view;
	private final String tag = "ForgetPwdPresenter";

	public ForgetPwdPresenter(Context context, ForgetPwdView view) {
		this.context = context;
		this.view = view;
	}

	/**
	 * Once detached, late reset callbacks are dropped instead of reaching the view.
	 */
	public void detachView() {
		view = null;
	}

	public void resetPwd(UserAccountEntity account) {
		// The caller's entity is changed in place and holds the hashed password afterwards.
		String pwd = CommonUtils.md5(account.getPwd(), 32);
		account.setUserType(0);
		account.setClientType(1);
		account.setPwd(pwd);

		AccountManager.getInstance().resetPassword(account, new CompletionCallback() {
			@Override
			public void onComplete() {
				if (view != null) {
					view.onPwdReset();
				}
			}

			@Override
			public void onResult(int code, String message) {
				if (view != null) {
					view.onError(ErrorMessages.getMessage(context, code, message));
				}
			}
		});
	}
}

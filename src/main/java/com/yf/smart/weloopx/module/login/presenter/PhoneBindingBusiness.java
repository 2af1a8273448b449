/*
 * Binds or changes the account's mobile number. Without a login password it calls changeMobile and
 * reports onBindFinished(true). With a password it calls bindMobile with the login type plus one
 * and reports onBindFinished(false). Failures go to onBindError with getErrorMessage text, and
 * detachView silences later callbacks. A digits-only phone check is also offered.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneBindingBusiness extends NetworkHelper {

	private final String tag = "PhoneBindingBusiness";

	private Context context;
	private PhoneBindingView view;

	public PhoneBindingBusiness(Context context, PhoneBindingView context2) {
		this.context = context;
		this.view = context2;
	}

	public void detachView() {
		this.view = null;
	}

	public void bindPhoneWithCode(String phone, String randomCode, String loginPwd) {

		if (view == null) {
			return;
		}

		if (TextUtils.isEmpty(loginPwd)) {
			changePhone(phone, randomCode);
		} else {

			// The login type is sent one higher as a string: type 0 becomes "1", type 2 becomes
			// "3".
			int loginType = AccountManager.getInstance().getLoginType();
			loginType += 1;
			String loginTypeStr = String.valueOf(loginType);

			AccountManager.getInstance().bindMobile(phone, randomCode, loginPwd, loginTypeStr,
					new CompletionCallback() {
						@Override
						public void onComplete() {
							if (view != null) {
								view.onBindFinished(false);
							}
						}

						@Override
						public void onResult(int code, String message) {
							Logger.debugAndRecord(tag, "runDoAccountBindPhone, onError errCode = " + code);
							if (view != null) {
								view.onBindError(getErrorMessage(code, message));
							}
						}
					});
		}
	}

	/**
	 * Public, so callers can reach it directly, without the view check that bindPhoneWithCode
	 * makes first.
	 */
	public void changePhone(String phone, String randomCode) {
		AccountManager.getInstance().changeMobile(phone, randomCode, new CompletionCallback() {
			@Override
			public void onComplete() {
				if (view != null) {
					view.onBindFinished(true);
				}
			}

			@Override
			public void onResult(int code, String message) {
				Logger.debugAndRecord(tag, "runDoAccountBindPhone, onError errCode = " + code);
				if (view != null) {
					view.onBindError(getErrorMessage(code, message));
				}
			}
		});
	}

	public UserAccountEntity getCurrentUserEntity() {
		// The user reader is dereferenced directly, so a current user must exist.
		return UserManager.getInstance().getUserReader().getUserEntity();
	}

	public boolean isValidPhone(String phone) {
		// Up to 11 digits pass. The empty string also passes because [0-9]* matches zero digits,
		// so "" and "138" are valid while "12a" is not.
		return isNumeric(phone) && phone.length() <= 11;
	}

	public boolean isNumeric(String s) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(s);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}
}

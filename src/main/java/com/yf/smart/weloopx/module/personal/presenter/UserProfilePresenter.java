/*
 * Loads profile data and unread message counts and hands them to a UserProfileView. Personal data
 * is fetched from a dedicated worker thread created in the constructor, and release quits that
 * thread. Message counts are requested straight from the calling thread. Failures produce only log
 * lines or nothing, so the view is called only on success.
 */
package com.yf.smart.weloopx.module.personal.presenter;

import com.yf.lib.log.Logger;
import com.yf.lib.time.WorkerHandler;
import com.yf.smart.weloopx.core.model.MessageManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.util.InputChecker;

public class UserProfilePresenter extends NetworkHelper {

	private final String TAG = "UserProfilePresenter";

	private UserProfileView view;

	private WorkerHandler taskHandler;

	public UserProfilePresenter(UserProfileView view) {
		this.view = view;

		this.taskHandler = WorkerHandler.create("UserProfilePresenter");
	}

	public void release() {
		if (taskHandler != null) {
			taskHandler.quit();
		}
	}

	public void loadPersonalData() {
		// The success callback casts the result to PersonalDataEntity. The error callback is
		// empty, so a failed load leaves the view unchanged.
		taskHandler.post(new Runnable() {

			@Override
			public void run() {
				UserManager.getInstance().loadUserData(new ResultCallback() {

					@Override
					public void onSuccess(Object data) {
						view.showPersonalData((PersonalDataEntity)data);
					}

					@Override
					public void onResult(int errorCode, String errorMsg) {
						
					}

				});
			}
		});
	}

	public void refreshMessageCount() {

		Logger.debug(TAG, "refreshMessageCount");
		// 获取未读消息数
		MessageManager.getInstance().getUnreadCount(new ResultCallback<Integer>() {

			@Override
			public void onSuccess(Integer data) {
				Logger.debug(TAG, "refreshMessageCount, count = " + data);

				view.showMessageCount(data.intValue());
			}

			@Override
			public void onResult(int errorCode, String errorMsg) {

				Logger.debug(TAG, "error in message check: " + errorCode);

			}
		});
	}
	
	/**
	 * Both overloads pass input validation to InputChecker.
	 */
	public boolean isValid(String text){
		return InputChecker.isValid(text);
	}
	public boolean isValid(char text){
		return InputChecker.isValid(text);
	}
}

/*
 * Receives loaded personal data and unread message counts from the presenter.
 */
package com.yf.smart.weloopx.module.personal.presenter;

import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;

public interface UserProfileView {

	void showPersonalData(PersonalDataEntity data);

	void showMessageCount(int count);
}

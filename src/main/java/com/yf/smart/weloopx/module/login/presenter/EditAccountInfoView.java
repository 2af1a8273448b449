/*
 * Screen callbacks for the profile editor: nickname and sex, the head image from a file, path,
 * bitmap or URL, a step-goal refresh and a config selection. Progress and error text come through
 * the inherited StateListener methods.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.graphics.Bitmap;

import com.yf.smart.weloopx.module.base.common.StateListener;
import com.yf.smart.weloopx.module.personal.entity.PersonalInfoField;

import java.io.File;

public interface EditAccountInfoView extends StateListener {

	public void showNicknameAndSex(String nickname, int sex);

	public void showHeadImageFile(File fileImage);

	public void showHeadImagePath(String path);

	public void showHeadBitmap(Bitmap headBitmap);

	public void showHeadImageWithUrl(String url, File file);

	public void refreshStepGoal();

	public void showConfig(int selectedIndex, PersonalInfoField type);
}

/*
 * Runs the profile-editing screen. It reads the allowed ranges and defaults for birth year,
 * height, weight and step goal from a ConfigSet, and turns picked or captured images into a head
 * image on the EditAccountInfoView. Each field edit is stored through RegisterPrefs, and the
 * finished UserAccountEntity is uploaded through UserManager. After a successful upload, the new
 * step goal is written into today's daily gain and the standard-rate history, statistics are
 * refreshed and the stored fields are cleared. For third-party logins it shows the nickname and
 * sex and loads the remote head picture. Image saves share one temp path under the external cache
 * directory.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.utils.CommonUtils;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.login.RegisterPrefs;
import com.yf.smart.weloopx.module.personal.config.ConfigFactory;
import com.yf.smart.weloopx.module.personal.config.ConfigSet;
import com.yf.smart.weloopx.module.personal.entity.ConfigEntity;
import com.yf.smart.weloopx.util.BitmapScaler;
import com.yf.smart.weloopx.util.InputChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import pl.peldavio.dgcam.FilePathResolver;

public class EditAccountInfoPresenter extends NetworkHelper {

	private Context context;
	private EditAccountInfoView view;

	/**
	 * These bounds and defaults are set only by loadConfigRanges, once, in the constructor, and
	 * are only read after that.
	 */
	private int minStature;
	private int maxStature;
	private int defaultStature;

	private int minWeight;
	private int maxWeight;
	private int defaultWeight;

	private int minAge;
	private int maxAge;
	private int defaultAge;

	private int minStepValue;
	private int maxStepValue;
	private int defaultStepValue;

	private int defaultSex;

	public EditAccountInfoPresenter(Context context, EditAccountInfoView view) {
		this.context = context;
		this.view = view;
		tempImagePath = context.getExternalCacheDir().getPath() + File.separator + "temp.jpg";

		// The config set must exist before loadConfigRanges runs, because every range is read from
		// it.
		profileConfigProvider = ConfigFactory.createConfigSet(context.getApplicationContext());

		loadConfigRanges();
	}

	/**
	 * For each config, the first value-list entry is stored as the minimum, the last as the
	 * maximum and the entry at the default index as the default. For example, a height list
	 * 100..220 with default index 70 gives min 100, max 220 and default 170. Entries are cast to
	 * Integer.
	 */
	private void loadConfigRanges() {

		ConfigEntity ageConfig = profileConfigProvider.getBirthYear();
		defaultAge = (Integer) ageConfig.getValueList().get(ageConfig.getDefaultIndex());
		minAge = (Integer) ageConfig.getValueList().get(0);
		maxAge = (Integer) ageConfig.getValueList().get(ageConfig.getValueList().size() - 1);

		ConfigEntity heightConfig = profileConfigProvider.getHeight();
		defaultStature = (Integer) heightConfig.getValueList().get(heightConfig.getDefaultIndex());
		minStature = (Integer) heightConfig.getValueList().get(0);
		maxStature = (Integer) heightConfig.getValueList().get(heightConfig.getValueList().size() - 1);

		ConfigEntity weightConfig = profileConfigProvider.getWeight();
		defaultWeight = (Integer) weightConfig.getValueList().get(weightConfig.getDefaultIndex());
		minWeight = (Integer) weightConfig.getValueList().get(0);
		maxWeight = (Integer) weightConfig.getValueList().get(weightConfig.getValueList().size() - 1);

		ConfigEntity stepGoalConfig = profileConfigProvider.getStepGoal();
		defaultStepValue = (Integer) stepGoalConfig.getValueList().get(stepGoalConfig.getDefaultIndex());
		minStepValue = (Integer) stepGoalConfig.getValueList().get(0);
		maxStepValue = (Integer) stepGoalConfig.getValueList().get(stepGoalConfig.getValueList().size() - 1);

		// For gender the default index itself is kept, not a list entry, and getUserAccountEntity
		// passes it straight to setSex.
		defaultSex = profileConfigProvider.getGender().getDefaultIndex();
	}

	public int getMinStature() {
		return minStature;
	}

	public int getMaxStature() {
		return maxStature;
	}

	public int getMinWeight() {
		return minWeight;
	}

	public int getMaxWeight() {
		return maxWeight;
	}

	public int getMinAge() {
		return minAge;
	}

	/* 第三方第一次登陆 设置头像 昵称 性别 */
	private boolean headImageSet = false;
	/* 拍照保存的照片 */
	private String tempImagePath;

	/*
	 * 将拍照或相册选择返回的 Uri 解析为图片路径并显示。
	 */
	public void handleImageUri(final Uri uri, final ContentResolver cr) {
		Logger.info("EditAccountInfoPresenter", " log file path = " + uri.getPath() + " uri.getAuthority() = "
				+ uri.getAuthority());
		// A Uri with an authority is resolved to a file path. One without an authority is taken as
		// a direct file path (the camera branch), which is shown only if that file exists.
		if (!TextUtils.isEmpty(uri.getAuthority())) {

			String path = "";
			// On KitKat and later the path comes from FilePathResolver. Earlier versions query the
			// MediaStore DATA column through the ContentResolver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				path = FilePathResolver.getPath(this.context, uri);
			} else {

				// The old-version query needs a resolver. Without one, the method returns without
				// telling the view.
				if (cr == null) {
					return;
				}

				path = CursorUtils.readOrDefaultFromSource("", new CursorSource() {
					@Override
					public Cursor onGetCursor() {
						return cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					}
				}, new RowReader() {
					@Override
					public Object onRead(@NonNull Cursor cursor, Object defaultValue) {
						return readFirstString(cursor, (String) defaultValue);
					}

					// Reads the DATA column of the first row, or falls back to the given default
					// when the cursor has no rows.
					public String readFirstString(@NonNull Cursor cursor, String stringDefault) {
						if (cursor.moveToFirst()) {
							return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						}
						return stringDefault;
					}
				});
			}

			// If no path could be resolved, the view gets the no-storage-permission message and no
			// image is shown.
			if (TextUtils.isEmpty(path)) {
				view.onDeviceRemoved(context.getString(R.string.no_storage_permission));
				return;
			}

			Logger.info("EditAccountInfoPresenter", " 走这里1---相册选择图片 path = " + path);

			this.view.showHeadImagePath(path);

		} else {
			Logger.info("EditAccountInfoPresenter", " 走这里2---拍照选择图片 path = " + uri.getPath());
			File file = new File(uri.getPath());
			if (file.exists()) {
				view.showHeadImagePath(uri.getPath());
			}
		}
	}

	/**
	 * Deletes any earlier temp image, then writes the bitmap as PNG. PNG is lossless, so the
	 * quality argument has no effect. Write failures are only printed, and the File is returned
	 * either way.
	 */
	public File saveBitmapToTempFile(Bitmap bitmap) {

		File imgFile = new File(tempImagePath);

		if (imgFile.exists()) {
			imgFile.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(imgFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return imgFile;
	}

	/**
	 * Expects the chosen file path in the Intent's "path" extra and returns null when that file
	 * cannot be decoded. The view gets a rounded-corner version, while the plain bitmap is written
	 * to the temp file, which is returned.
	 */
	public File handleChoiceImageResult(Intent data) {
		Logger.info("EditAccountInfoPresenter", " handlerChoiceImageResult() ");
		String path = data.getStringExtra("path");

		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int sizeOrigin = bitmap.getByteCount();

		Logger.info("EditAccountInfoPresenter", " 获取到的原图片大小为: " + sizeOrigin);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		Logger.info("EditAccountInfoPresenter", " 最后保存图片时大小为: " + bitmap.getByteCount());

		this.view.showHeadBitmap(new CommonUtils().toRoundedCorner((bitmap)));

		return saveBitmapToTempFile(bitmap);
	}

	/**
	 * Starts from the stored user entity, or from a new blank one if none exists. When need is
	 * true, birthday, height, weight and step goal are overwritten with the config defaults. Sex
	 * is set to the default only when isSexSet is false (login type 0), so the sex is kept for
	 * other login types.
	 */
	public UserAccountEntity getUserAccountEntity(boolean need) {

		UserAccountEntity accountEntity = UserManager.getInstance().getUserReader().getUserEntity();
		if (accountEntity == null) {
			accountEntity = new UserAccountEntity();
		}

		if (need) {
			if (!isSexSet()) {
				accountEntity.setSex(defaultSex);
			}
			accountEntity.setBirthday(String.valueOf(UserAccountEntity.getDefaultBirth()));
			accountEntity.setStature(defaultStature);
			accountEntity.setWeight(defaultWeight);
			accountEntity.setStepValue(defaultStepValue);
		}

		return accountEntity;
	}

	/**
	 * Each save call stores one edited field in RegisterPrefs at once. uploadAccountInfo clears
	 * them all, but only after a successful upload.
	 */
	public void saveNickname(String nickname) {
		RegisterPrefs.saveNickName(context, nickname);
	}

	public void saveSex(int sex) {
		RegisterPrefs.saveGender(context, sex);
	}

	public void saveBirthday(String birth) {
		RegisterPrefs.saveBirth(context, birth);
	}

	public void saveStature(int stature) {
		RegisterPrefs.saveHeight(context, stature);
	}

	public void saveWeight(int weight) {
		RegisterPrefs.saveWeight(context, weight);
	}

	public void saveStepValue(int stepValue) {
		RegisterPrefs.saveGoal(context, stepValue);
	}

	/**
	 * Without network, the view gets the net-unusable message and nothing is sent. Otherwise the
	 * view shows the saving text. On failure, the error text goes to the view and the
	 * RegisterPrefs fields stay in place. onRefresh ends both outcomes.
	 */
	public void uploadAccountInfo(final UserAccountEntity account) {

		if (!isNetworkAvailable()) {
			view.onDeviceRemoved(context.getString(R.string.net_unuse));
			return;
		}

		Logger.info("EditAccountInfoPresenter", "prepareToUploadAccountInfo, nickName = " + account.getNickname()
				+ ", sex = " + account.getSex());

		view.onDeviceSelected(context.getString(R.string.saveing));

		UserManager.getInstance().updateUserAccount(account, new CompletionCallback() {
			@Override
			public void onComplete() {
				// The step goal is applied to today's data before statistics refresh and before
				// the stored fields are cleared.
				updateStepGoal(account.getStepValue());
				StatisticsManager.getInstance().refresh();
				RegisterPrefs.clear(context);
				view.onRefresh();
			}

			@Override
			public void onResult(int errorCode, String errorMessage) {
				view.onDeviceRemoved(getErrorMessage(errorCode, errorMessage));
				view.onRefresh();
			}
		});
	}

	/**
	 * Acts only when today's daily gain record is valid. It sets and saves the new goal, then
	 * appends today's completion percentage, ending at the record's date, to the stored
	 * standard-rate history. stepGoalValue must be non-zero or the division throws.
	 */
	private void updateStepGoal(int stepGoalValue) {
		long[] todayBounds = TimeUtil.getTodayBoundsDefault();
		DailyGainEntity todayGainEntity = DailyDataManager.getInstance().getDailyGain(todayBounds[0]);
		if (DailyGainEntity.isValid(todayGainEntity)) {
			todayGainEntity.setGoal(stepGoalValue);
			DailyDataManager.getInstance().saveDailyGain(todayGainEntity);
			StandardRateEntity standardRateEntity = UserManager.getInstance().getStandardRate();
			StandardRateEntity todayStandard = new StandardRateEntity();
			int[] today = new int[1];
			// Integer percentage: 7,500 steps against a 10,000 goal gives 7500*100/10000 = 75.
			today[0] = (todayGainEntity.getStepCount() * 100 / stepGoalValue);
			todayStandard.setStandardRate(today);
			todayStandard.setEndTimestamp(todayGainEntity.getHappenDate());
			standardRateEntity.add(todayStandard);
			UserManager.getInstance().saveStandardRate(standardRateEntity);
		}
		// The view refreshes its step goal whether or not today's record was valid.
		view.refreshStepGoal();
	}

	public boolean isHeadImageSet() {
		return headImageSet;
	}

	public boolean isSexSet() {
		// Any login type other than 0 counts as having a sex already supplied.
		return AccountManager.getInstance().getLoginType() != 0;
	}

	/**
	 * Returns a File for the path after deleting any existing file there; no new file is created.
	 */
	public File getFreshFile(String path) {

		File file = new File(path);

		if (file.exists()) {
			file.delete();
		}

		return file;
	}

	/**
	 * 第三方登录用户：显示昵称、性别，并加载头像。
	 */
	public void loadThirdPartyInfo() {

		// The method stops, only logging, if there is no current user or no nickname. Nickname and
		// sex are shown before the head picture check, so a user without a picture still gets
		// them.
		final UserReaderEntity curUser = UserManager.getInstance().getUserReader();

		if (curUser == null) {
			Logger.errorAndRecord("EditAccountInfoPresenter", "setThirdInfo, curUser is null, ignore");
			return;
		}

		if (TextUtils.isEmpty(curUser.getNickname())) {
			Logger.errorAndRecord("EditAccountInfoPresenter", "setThirdInfo, third nickName is null, ignore");
			return;
		}

		view.showNicknameAndSex(curUser.getNickname(), curUser.getSex());

		if (TextUtils.isEmpty(curUser.getHeadPicAddress())) {
			Logger.errorAndRecord("EditAccountInfoPresenter", "setThirdInfo, headPicAddress is null, ignore");
			return;
		}

		Logger.errorAndRecord("EditAccountInfoPresenter", "setThirdInfo, prepare to load headImg, url = "
				+ curUser.getHeadPicAddress());

		ImageOptions imageOptions = new ImageOptions.Builder().build();

		// The head picture is fetched with the xUtils image loader. Both the cached and the
		// downloaded results get ".jpg" appended when their path lacks it. Then headImageSet is
		// set and the view receives the URL and the file.
		x.image().loadFile(curUser.getHeadPicAddress(), imageOptions, new Callback.CacheCallback<File>() {
			@Override
			public boolean onCache(File file) {

				if (!file.getAbsolutePath().contains(".jpg")) {
					File fileNew = new File(file.getAbsolutePath() + ".jpg");
					file.renameTo(fileNew);
					file = fileNew;
					Logger.errorAndRecord("EditAccountInfoPresenter",
							"setThirdInfo, loadFile onCache, file path = " + file.getAbsolutePath());
				}

				headImageSet = true;
				view.showHeadImageWithUrl(curUser.getHeadPicAddress(), file);

				// In xUtils3, returning false means the cached copy is not trusted and the request
				// continues, so onSuccess may update the view again.
				return false;
			}

			@Override
			public void onSuccess(File file) {
				// A null file is ignored, leaving headImageSet unchanged.
				if (file != null) {
					Logger.errorAndRecord("EditAccountInfoPresenter",
							"setThirdInfo, loadFile onSuccess, file path = " + file.getAbsolutePath());

					if (!file.getAbsolutePath().contains(".jpg")) {
						File fileNew = new File(file.getAbsolutePath() + ".jpg");
						file.renameTo(fileNew);
						file = fileNew;
					}

					headImageSet = true;
					view.showHeadImageWithUrl(curUser.getHeadPicAddress(), file);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Logger.errorAndRecord("EditAccountInfoPresenter", "setThirdInfo, onError, throwable = " + throwable);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
				Logger.errorAndRecord("EditAccountInfoPresenter", "setThirdInfo, onCancelled, CancelledException = "
						+ e);
			}

			@Override
			public void onFinished() {
				Logger.errorAndRecord("EditAccountInfoPresenter", "setThirdInfo, onFinished");
			}
		});
	}

	public void onStart() {

	}

	public void onStop() {

	}

	/**
	 * Writes the drawable's bitmap to the shared temp image path through BitmapScaler and shows
	 * the resulting file.
	 */
	public void saveDrawableToTempFile(BitmapDrawable bitmapDrawable) {
		File targetFile = BitmapScaler.saveToFile(bitmapDrawable.getBitmap(), tempImagePath);
		view.showHeadImageFile(targetFile);
	}

	/**
	 * Built in the constructor before the ranges are loaded, and also handed out through
	 * getProfileConfigProvider.
	 */
	private ConfigSet profileConfigProvider;

	public boolean isValidText(String string) {
		return InputChecker.isValid(string);
	}

	public boolean isValidChar(char c) {
		return InputChecker.isValid(c);
	}

	public ConfigSet getProfileConfigProvider() {
		return profileConfigProvider;
	}
}

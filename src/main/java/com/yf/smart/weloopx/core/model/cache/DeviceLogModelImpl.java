/*
 * Pulls firmware logs from the wearable over Bluetooth, uploads them with phone and app details,
 * and keeps a server-supplied gray list of device ids that decides which devices get automatic
 * pulls. init must run first, because every other method uses the context, DAO, preferences and
 * log directory it sets. refreshGrayList polls the list version at most once per interval, and
 * fetchGrayDeviceList then stores the new ids. shouldPullDeviceLog gates on device model and list
 * membership. uploadDeviceLog throttles per device, appends the payload to a per-device text file
 * and hands it to uploadLogFile. uploadLogFile records the upload time and deletes the file only
 * on success.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.prefs.PreferencesWrapper;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.params.FrameData;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.ShareManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.log.GrayDeviceInfo;
import com.yf.smart.weloopx.core.model.net.LoggerNetRequest;
import com.yf.smart.weloopx.core.model.net.params.DeviceLogRequest;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao.DeviceLogDao;
import com.yf.smart.weloopx.core.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;

public class DeviceLogModelImpl extends ShareManager {

	private Context context;

	private DeviceLogDao grayDeviceDao; //维护灰度名单信息
	private PreferencesWrapper preferences; // 维护特殊的 KEY_VALUE 数据

	/**
	 * After init this is the app's internal files directory with a trailing slash. Each device's
	 * log file is this path plus the deviceId plus ".txt", so saveDeviceLog, deleteDeviceLog and
	 * uploadLogFile must keep the same naming to find the same file.
	 */
	private String logDirectory = "";

	@Override
	public void init(Context context) {
		this.context = context;
		grayDeviceDao = new DeviceLogDao(context);
		logDirectory = context.getFilesDir().getAbsolutePath() + "/";
		preferences = AppPreferences.getInstance().getPreferences();
	}

	@Override
	public void submitRecord(DeviceManager manager, final String logType, final String deviceId,
	                         final String deviceVersion, final String firmwareType, final String firmwareVersion, final String userId,
	                         final String contacts, final String remark, final CompletionCallback callback) {
		// 设备端log同步请求
		final DeviceLogRequest request = new DeviceLogRequest();
		request.setLogType(logType);
		request.setDeviceId(deviceId);
		request.setHardwareVersion(deviceVersion);
		request.setModelString(firmwareType);
		request.setFirmwareVersion(firmwareVersion);
		request.setMobileName(Build.MODEL);
		request.setMobileNo(userId);
		request.setMobileVersion(Build.VERSION.RELEASE);
		request.setAppVersion(CommonUtils.getVersionName(context));
		request.setContacts(contacts);
		request.setDescription(remark);

		// showLoading fires before the device connection, and completion or error fires only after the
		// app log upload. The upload runs whether or not the device returned a log, so a failed
		// device read still reports through the network result.
		callback.showLoading();
		// 同步设备侧的Log
		manager.sendCommand(CommandType.getDeviceLog, null, new TaskListener() {
			@Override
			public void onStop(StopCode stopCode, TaskResult taskResult) {
				// A null result is only logged, and the app log upload below still runs.
				if (taskResult == null) {
					Logger.debugAndRecord("LoggerModelImpl", "同步设备日志, 失败, 日志对象为null");
				} else {
					// The cast assumes getDeviceLog results are FrameData. Here the payload is
					// only written to the app log, not saved to the per-device file as
					// uploadDeviceLog does.
					FrameData data = (FrameData) taskResult;
					Logger.debugAndRecord("LoggerModelImpl", "同步设备日志, 结束, stopCode=" + data.getConfig());
					Logger.debugAndRecord("LoggerModelImpl", "同步设备日志, 内容:");
					if (data.getPayload() != null && data.getPayload().length > 0) {
						// new String(byte[]) decodes with the platform default charset.
						Logger.debugAndRecord("LoggerModelImpl", new String(data.getPayload()));
					}
				}
				// 上传APP侧log
				LoggerNetRequest.uploadLog(context, request, new NetCallback<ServerResult>() {
					@Override
					public void onError(int errorCode, String err) {
						callback.onError(errorCode, err);
					}

					@Override
					public void onSuccess(ServerResult result) {
						callback.onComplete();
					}
				});
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long doneByteLength, long totalByteLength) {
			}
		});
	}


	/**
	 * The file is opened in append mode, so payloads from uploads that failed stay and build up
	 * until a later upload succeeds. Each payload is followed by two CRLF pairs as a separator.
	 * Exceptions are logged and swallowed, so the caller is not told that the write failed.
	 */
	public void saveDeviceLog(String deviceId, byte[] dataBytes) {
		File file = new File(logDirectory + deviceId + ".txt");
		try {
			// When the file already exists this returns false and changes nothing, and the append
			// stream opens it either way.
			file.createNewFile();
			FileOutputStream fopStream = new FileOutputStream(file, true);
			fopStream.write(dataBytes);
			fopStream.write("\r\n".getBytes());
			fopStream.write("\r\n".getBytes());
			fopStream.close();
		} catch (Exception e) {
			Logger.infoAndRecord("LoggerModelImpl", " save DeviceLogData exception = " + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Within this class it runs only from uploadLogFile's success callback, so a failed upload
	 * keeps the file for the next attempt.
	 */
	public void deleteDeviceLog(String deviceId) {
		File logFile = new File(logDirectory + deviceId + ".txt");
		if (logFile.exists()) {
			logFile.delete();    // 删除本地的log文件
		}
	}

	/**
	 * These ids are what shouldPullDeviceLog checks through hasDeviceLog.
	 */
	public void saveGrayList(String[] gray) {
		grayDeviceDao.saveDeviceIds(gray);
	}

	/**
	 * Stores the time that uploadDeviceLog compares against its 8-hour or 10-minute interval.
	 */
	public void saveGrayDevice(String deviceId) {
		grayDeviceDao.updateLastUploadTime(deviceId);
	}

	@Override
	public void refreshGrayList() {
		// Stored in seconds; 0 means the list was never fetched.
		long lastGetGrayDeviceInfoTimeInSecond = preferences
				.getLong("KEY_LAST_GET_GRAY_DEVICE_INFO_TIME", 0);

		long curTimeInSecond = (System.currentTimeMillis()) / 1000;

		boolean isAlpha = preferences.getBoolean("KEY_SERVER_ALPHA", false);
		// Alpha servers poll every 600 seconds, others every 86400 seconds (one day).
		long timeInterval = isAlpha ? (10 * 60) : (24 * 60 * 60);

		Logger.infoAndRecord("LoggerModelImpl", " isAlpha ? " + isAlpha + ", 查询灰度列表的timeInterval = " + timeInterval);

		// Example: last=1,000,000 and cur=1,000,700 give 700 s. On alpha, 700 >= 600, so the list
		// is fetched. Otherwise 700 < 86400 and the method returns.
		if (lastGetGrayDeviceInfoTimeInSecond == 0 || ((curTimeInSecond - lastGetGrayDeviceInfoTimeInSecond) >= timeInterval)) {    // 超过更新时间间隔
			Logger.infoAndRecord("LoggerModelImpl", " 已超过轮训时间间隔， 获取更新信息...");
			// The version defaults to 1, so on first use the server must report a version above 1
			// for any list to be downloaded.
			final int versionCode = preferences.getInt("kEY_GRAY_DEVICE_INFO_VERSION_CODE", 1); // 默认版本号为1
			// 请求版本信息
			LoggerNetRequest.getGrayDeviceInfo(versionCode, new NetCallback<GrayDeviceInfo>() {
				@Override
				public void onSuccess(GrayDeviceInfo result) {
					Logger.infoAndRecord("LoggerModelImpl", " curVersionCode = " + versionCode + ", result versionCode = " + result.getVersion());

					// An equal or lower version stores no timestamp. Only fetchGrayDeviceList
					// writes it, so the next refreshGrayList call polls the server again at once.
					if (result.getVersion() > versionCode) {    // 有更新
						Logger.infoAndRecord("LoggerModelImpl", " ...有新的灰度名单 getGrayDeviceList...");
						String list = result.getList();
						fetchGrayDeviceList(list, result.getVersion());    // 获取灰度名单
					}
				}

				@Override
				public void onError(int errorCode, String err) {
					Logger.infoAndRecord("LoggerModelImpl", " errCode = " + errorCode + ", msg = " + err);
				}
			});
		} else {
			Logger.infoAndRecord("LoggerModelImpl", " 没超过轮训时间间隔，不需要获取更新...");
		}
	}

	/**
	 * The time and version are stored only after a non-empty split. If the list call fails,
	 * nothing is stored and the next refreshGrayList fetches again.
	 */
	private void fetchGrayDeviceList(final String urlString, final int versionCode) {
		LoggerNetRequest.getUrlString(urlString, new NetCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Logger.infoAndRecord("LoggerModelImpl", " getGrayDeviceList success = " + result);
				// Example: "a,b" gives two ids. ",," gives a zero-length array because trailing
				// empty strings are dropped, and then nothing is saved.
				String[] gray = result.split(",");
				if (gray.length > 0) {
					saveGrayList(gray);
					// 保存更新信息
					preferences.putLong("KEY_LAST_GET_GRAY_DEVICE_INFO_TIME",
							(System.currentTimeMillis()) / 1000);
					preferences.putInt("kEY_GRAY_DEVICE_INFO_VERSION_CODE", versionCode);
				}
			}

			@Override
			public void onError(int errorCode, String err) {
				Logger.infoAndRecord("LoggerModelImpl", " getGrayDeviceList error = " + errorCode + " msg = " + err);
			}
		});
	}

	public void uploadLogFile(final DeviceLogRequest request) {
		// The file name must match the one saveDeviceLog writes for the same device id.
		LoggerNetRequest.uploadLogFile(context, request, logDirectory, request.getDeviceId() + ".txt", new NetCallback<ServerResult>() {
			@Override
			public void onSuccess(ServerResult result) {
				Logger.infoAndRecord("LoggerModelImpl", " upload Device log success " + result.getResult());
				// The upload time is recorded before the file is deleted. On error neither
				// happens, so the throttle lets uploadDeviceLog try again and the old content
				// stays in the file.
				saveGrayDevice(request.getDeviceId());    // 保存上传的设备和时间
				deleteDeviceLog(request.getDeviceId());    // 删除本地的log文件
			}

			@Override
			public void onError(int errorCode, String err) {
				Logger.infoAndRecord("LoggerModelImpl", " upload Device log error " + errorCode + ", " + err);
			}
		});
	}

	@Override
	public boolean shouldPullDeviceLog(String deviceId, String deviceModel, String version) {

		// A missing model is rejected before any string comparison.
		if (deviceModel == null) {
			Logger.infoAndRecord("LoggerModelImpl", "deviceModel is null");
			return false;
		}

		// 只有小黑3S/Neo 拉取日志, MyChery 不拉取
		if (!deviceModel.equals(DeviceModel2.WELOOPHEY3S.getModel())
				&& !deviceModel.equals(DeviceModel2.WELOOPNOW3.getModel()) || deviceModel.equals(DeviceModel2.MyChery.getModel())) {
			Logger.infoAndRecord("LoggerModelImpl", " 不是小黑3S/NEO/MyChery, 不拉取固件log...");
			return false;
		}

		// 判断当前设备是否在灰度名单中
		if (!grayDeviceDao.hasDeviceLog(deviceId)) {
			Logger.infoAndRecord("LoggerModelImpl", " " + deviceId + " 不在当前灰度名单中, 不拉取固件log");
			return false;
		}

		return true;
	}

	@Override
	public void uploadDeviceLog(final String deviceId, final String deviceVersion, final String firmwareType, final String firmwareVersion,
	                        final String userId, final String contacts, final String remark) {
		try {
			// Alpha uses 600 s and others 28800 s (8 hours). With last=0 the pull always runs.
			long lastUploadTimeInSecond = grayDeviceDao.getLastUploadTime(deviceId);
			long curTimeInSecond = (System.currentTimeMillis()) / 1000;

			Logger.infoAndRecord("LoggerModelImpl", " curTimeInSecond = " + curTimeInSecond + ", lastUploadTimeInSecond = " + lastUploadTimeInSecond);
			boolean isAlpha = preferences.getBoolean("KEY_SERVER_ALPHA", false);
			long timeInterval = isAlpha ? (10 * 60) : (8 * 60 * 60);
			Logger.infoAndRecord("LoggerModelImpl", " isAlpha ? " + isAlpha + ", 获取设备耗电log的timeInterval = " + timeInterval);

			if (lastUploadTimeInSecond == 0 || ((curTimeInSecond - lastUploadTimeInSecond) >= timeInterval)) {     // 超过更新间隔
				Logger.infoAndRecord("LoggerModelImpl", " 已超过轮训时间间隔，重新获取设备耗电log...");
			} else {    // 没超过间隔，不需要更新
				Logger.infoAndRecord("LoggerModelImpl", " 没超过轮训时间间隔，不需要获取设备耗电log...");
				return;
			}
			// 设备端log同步请求
			final DeviceLogRequest request = new DeviceLogRequest();
			request.setLogType("[deviceLog]");
			request.setDeviceId(deviceId);
			request.setHardwareVersion(deviceVersion);
			request.setModelString(firmwareType);
			request.setFirmwareVersion(firmwareVersion);
			request.setMobileName(Build.MODEL);
			request.setMobileNo(userId);
			request.setMobileVersion(Build.VERSION.RELEASE);
			request.setAppVersion(CommonUtils.getVersionName(context));
			request.setContacts(contacts);
			request.setDescription(remark);

			// This uses the DeviceManager singleton, while submitRecord uses the manager passed
			// in.
			DeviceManager.getInstance().sendCommand(CommandType.getDeviceLog, null, new TaskListener() {
				@Override
				public void onStop(StopCode stopCode, TaskResult taskResult) {
					if (taskResult == null) {
						Logger.infoAndRecord("LoggerModelImpl", "同步设备日志, 失败, 日志对象为null");
					} else {
						FrameData data = (FrameData) taskResult;
						Logger.infoAndRecord("LoggerModelImpl", "同步设备日志, 结束, stopCode=" + data.getConfig());

						// A missing or empty payload saves nothing and leaves the upload time
						// unchanged, so the next call pulls again.
						if (data.getPayload() != null && data.getPayload().length > 0) {
							byte[] dataBytes2 = data.getPayload();
							saveDeviceLog(deviceId, dataBytes2);    // 保存日志到本地
							// The upload runs even when saveDeviceLog failed and swallowed its
							// exception.
							uploadLogFile(request);
						}
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(long doneByteLength, long totalByteLength) {
				}
			});
		} catch (Exception e) {
			// Exceptions thrown in this method are logged with their stack trace and not rethrown.
			Logger.debugAndRecord("LoggerModelImpl", Log.getStackTraceString(e));
		}
	}
}

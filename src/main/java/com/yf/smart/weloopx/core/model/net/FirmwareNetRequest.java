/*
 * Talks to the firmware server through xUtils: two POST calls fetch firmware configuration and the
 * latest version info, each parsed into a result class by ResultCallbackAdapter, and one GET
 * downloads a firmware image to disk. The download path first reuses a file already at the target
 * path when its MD5 matches. Otherwise it fetches the file, reads it back into memory and checks
 * it against the expected MD5 before handing the bytes to the caller. Each method returns at once,
 * and results arrive later through the NetCallback.
 */
package com.yf.smart.weloopx.core.model.net;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.digest.FileMd5Utils;
import com.yf.smart.weloopx.core.model.net.params.FirmwareConfigParams;
import com.yf.smart.weloopx.core.model.net.params.QueryVersionParams;
import com.yf.smart.weloopx.core.model.net.result.FirmwareConfigResult;
import com.yf.smart.weloopx.core.model.net.result.QueryVersionResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.url.ResultCallbackAdapter;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.xutils.common.Callback;
import org.xutils.x;

public final class FirmwareNetRequest {

    public static void downloadConfig2(FirmwareConfigParams params, NetCallback<FirmwareConfigResult> callback) {
        // Form fields are posted in the body; systemType is always the literal android, and the
        // rest are copied from params without null checks.
        NetRequestParams params1 = NetRequestParams.create(ApiUrls.getFirmwareGjUrl());
        params1.addBodyParameter("firmwareType", params.getFirmwareType());
        params1.addBodyParameter("releaseType", params.getReleaseType());
        params1.addBodyParameter("systemType", "android");
        params1.addBodyParameter("appVersion", params.getAppVersion());
        params1.addBodyParameter("deviceid", params.getDeviceId());
        params1.addBodyParameter("accessToken", params.getAccessToken());
        params1.addBodyParameter("mac", params.getDeviceMac());
        params1.addBodyParameter("uuid", params.getSerialNumber());
        Logger.info("FirmwareNetRequest", " downloadConfig() params = " + params1);
        x.http().post(params1, new ResultCallbackAdapter<>(FirmwareConfigResult.class, callback));

    }

    /**
     * Delivers the whole file as a byte array through callback.onSuccess and progress through
     * onProgress. Failures arrive as codes: 90004 when the saved file is empty or cannot be read,
     * 90001 when its MD5 differs from md5Code (compared ignoring case), and 1001 for network
     * errors.
     */
    public static void downloadFirmware2(@NonNull String url, @NonNull final String filePath, @NonNull final String md5Code, @NonNull final NetCallback<byte[]> callback) {
        Logger.info("FirmwareNetRequest", " downloadFirmware() url = " + url + ", filePath = " + filePath + ", md5Code = " + md5Code);
        final File file = new File(filePath);
        // Reuse an already downloaded file when its MD5 matches.
        if (file.exists()) {
            // A read error, an empty file or a digest mismatch here is not reported; control falls
            // through to a fresh download to the same path.
            try {
                final byte[] bytes = FileUtils.readFileToByteArray(file);

                String checkMd5 = FileMd5Utils.md5(bytes);
                if (!ArrayUtils.isEmpty(bytes) && checkMd5.equalsIgnoreCase(md5Code)) {
                    Logger.info("FirmwareNetRequest", " downloadFirmware() firmware exists");
                    callback.onSuccess(bytes);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        NetRequestParams params = NetRequestParams.create(url);
        // The response is written exactly to filePath, without renaming and without resuming a
        // partial file, so the later MD5 check sees only this download.
        params.setAutoRename(false);
        params.setAutoResume(false);
        params.setCancelFast(true);
        params.setSaveFilePath(filePath);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                callback.onProgress(total, current, isDownloading);
            }

            @Override
            public void onSuccess(File resultFile) {
                try {
                    final byte[] bytes = FileUtils.readFileToByteArray(resultFile);

                    // Checked before hashing, so an empty download is reported as 90004 rather
                    // than as an MD5 mismatch.
                    if (ArrayUtils.isEmpty(bytes)) {
                        callback.onFailure(90004, "");
                        return;
                    }
                    String checkMd5 = FileMd5Utils.md5(bytes);
                    if (!checkMd5.equalsIgnoreCase(md5Code)) {
                        callback.onFailure(90001, "");
                        return;
                    }

                    callback.onSuccess(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.debug("FirmwareNetRequest", "read file error\n"  + Log.getStackTraceString(e));
                    callback.onFailure(90004, "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.debug("FirmwareNetRequest", "net error\n" + Log.getStackTraceString(ex));
                // ex.getMessage() may be null, so callers must accept a null message.
                callback.onFailure(1001, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public static void queryVersion2(QueryVersionParams params, NetCallback<QueryVersionResult> callback) {
        NetRequestParams params1 = NetRequestParams.create(ApiUrls.getQueryVersionUrl());
        params1.addBodyParameter("systemType", "android");
        params1.addBodyParameter("releaseType", params.getReleaseType());
        // firmwareType is sent only when a device model is known, and it is lowercased; for
        // example, a model ABC is posted as abc.
        if (params.getDeviceModel() != null) {
            params1.addBodyParameter("firmwareType", params.getDeviceModel().toLowerCase());
        }

        params1.addBodyParameter("curAppVersion", params.getAppVersion());
        Logger.infoAndRecordAlt("FirmwareNetRequest", " queryVersion() params = " + params1);
        x.http().post(params1, new ResultCallbackAdapter<>(QueryVersionResult.class, callback));

    }


}

/*
 * Builds multipart POST requests for the feedback service and two plain GET lookups, all sent
 * asynchronously through xUtils. The two upload methods share one recipe: copy device and app
 * fields from a DeviceLogRequest, append a description carrying Android Build properties, zip a
 * log file and attach the zip when it exists, then post with the reply parsed into ServerResult.
 * They differ only in which log file is zipped and where the zip is written. getUrlString returns
 * the raw body as text, and getGrayDeviceInfo parses its reply into GrayDeviceInfo.
 */
package com.yf.smart.weloopx.core.model.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.log.GrayDeviceInfo;
import com.yf.smart.weloopx.core.model.net.params.DeviceLogRequest;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.url.ResultCallbackAdapter;
import com.yf.smart.weloopx.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.x;

public class LoggerNetRequest {

    public static void uploadLog(Context context, final DeviceLogRequest deviceLogRequest, final NetCallback<ServerResult> callback) {
        NetRequestParams params1 = NetRequestParams.create("https://feedback.example/interface/postlog.do");
        // The "" + prefix turns a null getter result into the text null instead of passing null;
        // contacts and log_type below are passed as they come.
        params1.addBodyParameter("mobile_no", "" + deviceLogRequest.getMobileNo());
        params1.addBodyParameter("mobile_name", "" + deviceLogRequest.getMobileName());
        params1.addBodyParameter("mobile_version", "" + deviceLogRequest.getMobileVersion());
        params1.addBodyParameter("weloop_version", "" + deviceLogRequest.getAppVersion());
        params1.addBodyParameter("hardware_version", "" + deviceLogRequest.getHardwareVersion());
        params1.addBodyParameter("firmware_version", "" + deviceLogRequest.getFirmwareVersion());
        params1.addBodyParameter("deviceid", "" + deviceLogRequest.getDeviceId());
        params1.addBodyParameter("modelString", "" + deviceLogRequest.getModelString());
        params1.addBodyParameter("contacts", deviceLogRequest.getContacts());
        params1.addBodyParameter("log_type", deviceLogRequest.getLogType());

        StringBuilder descriptionBuilder = new StringBuilder();
        // A null or empty description adds no leading entry or comma, so the text starts straight
        // at MODEL=.
        if (!TextUtils.isEmpty(deviceLogRequest.getDescription())) {
            descriptionBuilder.append(deviceLogRequest.getDescription()).append(",");
        }
        // Produces one comma-separated line ending in a period; for example, a description of slow
        // sync gives "slow sync,MODEL=...,MANUFACTURER=...,...,VERSION.SDK_INT=28.".
        descriptionBuilder.append("MODEL=").append(Build.MODEL).append(",")
                .append("MANUFACTURER=").append(Build.MANUFACTURER).append(",")
                .append("HARDWARE=").append(Build.HARDWARE).append(",")
                .append("PRODUCT=").append(Build.PRODUCT).append(",")
                .append("BRAND=").append(Build.BRAND).append(",")
                .append("BOARD=").append(Build.BOARD).append(",")
                .append("BOOTLOADER=").append(Build.BOOTLOADER).append(",")
                .append("DEVICE=").append(Build.DEVICE).append(",")
                .append("DISPLAY=").append(Build.DISPLAY).append(",")
                .append("SERIAL=").append(Build.SERIAL).append(",")
                .append("VERSION.RELEASE=").append(Build.VERSION.RELEASE).append(",")
                .append("VERSION.SDK_INT=").append(Build.VERSION.SDK_INT).append(".");
        params1.addBodyParameter("description", descriptionBuilder.toString());
        try {
            File logFile = new File(Logger.getLogPath());

            // When the logger has no file yet, an empty placeholder in the app's files directory
            // is used instead, so there is still something to zip.
            if (!logFile.exists()) {
                logFile = new File(context.getFilesDir() + "/empty.txt");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            }

            // The zip always targets yflog.zip in the files directory, the same path on every
            // upload; the file field is added only if the archive exists afterwards.
            File zipFile = FileUtils.zipFile(logFile.getPath(), context.getFilesDir() + "/yflog.zip");
            if (zipFile.exists()) {
                params1.addBodyParameter("file", zipFile);
            }
            Logger.info("LoggerNetRequest", " log日志的本地路径 = " + zipFile.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("LoggerNetRequest", " 获得日志文件出错");
        }

        Logger.info("LoggerNetRequest", " 上传反馈文件组装的hardware_version = " + deviceLogRequest.getHardwareVersion());

        // The server reply is parsed into ServerResult and handed to callback; this method returns
        // before the upload completes.
        x.http().post(params1, new ResultCallbackAdapter<>(ServerResult.class, callback));

    }

    /**
     * Sends grayVersion as a version query parameter on a GET to the error-code URL and parses the
     * reply into GrayDeviceInfo.
     */
    public static void getGrayDeviceInfo(int grayVersion, final NetCallback<GrayDeviceInfo> callback) {
        NetRequestParams params1 = NetRequestParams.create(ApiUrls.getErrorCodeUrl());
        params1.addQueryStringParameter("version", "" + grayVersion);
        x.http().get(params1, new ResultCallbackAdapter<>(GrayDeviceInfo.class, callback));

    }

    // url需要使用完整路径.
    public static void getUrlString(String strUrl, final NetCallback<String> callback) {
        NetRequestParams params1 = NetRequestParams.create(strUrl);
        // The body is the answer itself, not a result object, so it is handed over as it came.
        x.http().get(params1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every transport error maps to code 1001 with the exception's message, which may
                // be null; cancellation is not forwarded to the caller.
                callback.onFailure(1001, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });


    }
    /**
     * Same request as uploadLog, but the log is read from logDir + logFileName, and the zip is
     * named after the device id and written in that directory.
     */
    public static void uploadLogFile(Context context, final DeviceLogRequest deviceLogRequest, String logDir, String logFileName, final NetCallback<ServerResult> callback) {
        NetRequestParams params1 = NetRequestParams.create("https://feedback.example/interface/postlog.do");
        params1.addBodyParameter("mobile_no", "" + deviceLogRequest.getMobileNo());
        params1.addBodyParameter("mobile_name", "" + deviceLogRequest.getMobileName());
        params1.addBodyParameter("mobile_version", "" + deviceLogRequest.getMobileVersion());
        params1.addBodyParameter("weloop_version", "" + deviceLogRequest.getAppVersion());
        params1.addBodyParameter( "hardware_version", "" + deviceLogRequest.getHardwareVersion());
        params1.addBodyParameter( "firmware_version", "" + deviceLogRequest.getFirmwareVersion());
        params1.addBodyParameter( "deviceid", "" + deviceLogRequest.getDeviceId());
        params1.addBodyParameter( "modelString", "" + deviceLogRequest.getModelString());
        params1.addBodyParameter( "contacts", deviceLogRequest.getContacts());
        params1.addBodyParameter("log_type", deviceLogRequest.getLogType());

        StringBuilder descriptionBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(deviceLogRequest.getDescription())) {
            descriptionBuilder.append(deviceLogRequest.getDescription()).append(",");
        }
        descriptionBuilder.append("MODEL=").append(Build.MODEL).append(",")
                .append("MANUFACTURER=").append(Build.MANUFACTURER).append(",")
                .append("HARDWARE=").append(Build.HARDWARE).append(",")
                .append("PRODUCT=").append(Build.PRODUCT).append(",")
                .append("BRAND=").append(Build.BRAND).append(",")
                .append("BOARD=").append(Build.BOARD).append(",")
                .append("BOOTLOADER=").append(Build.BOOTLOADER).append(",")
                .append("DEVICE=").append(Build.DEVICE).append(",")
                .append("DISPLAY=").append(Build.DISPLAY).append(",")
                .append("SERIAL=").append(Build.SERIAL).append(",")
                .append("VERSION.RELEASE=").append(Build.VERSION.RELEASE).append(",")
                .append("VERSION.SDK_INT=").append(Build.VERSION.SDK_INT).append(".");
        params1.addBodyParameter("description", descriptionBuilder.toString());
        try {
            // The two strings are joined with no separator, so logDir must end with one; for
            // example, /data/logs/ plus app.log gives /data/logs/app.log.
            File logFile = new File(logDir + logFileName);
            if (!logFile.exists()) {
                logFile = new File(context.getFilesDir() + "/empty.txt");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            }
            Logger.info("LoggerNetRequest", " log file name = " + logFile.getAbsolutePath() + logFile.getName() + ", zip file name = " + logDir + deviceLogRequest.getDeviceId() + ".zip");
            // For device id D1 the archive is logDir + D1.zip, so uploads for different devices do
            // not share one zip path.
            File zipFile = FileUtils.zipFile(logDir + logFileName, logDir + deviceLogRequest.getDeviceId() + ".zip");
            if (zipFile.exists()) {
                params1.addBodyParameter("file", zipFile);
            }
            Logger.info("LoggerNetRequest", " log日志的本地路径 = " + zipFile.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("LoggerNetRequest", " 获得日志文件出错");
        }

        Logger.info("LoggerNetRequest", " 上传反馈文件组装的hardware_version = " + deviceLogRequest.getHardwareVersion());

        x.http().post(params1, new ResultCallbackAdapter<>(ServerResult.class, callback));

    }
}

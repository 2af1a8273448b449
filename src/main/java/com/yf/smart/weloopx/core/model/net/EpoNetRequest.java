/*
 * Static helpers for EPO network calls: a POST for leap-second data, a POST asking for update info
 * for a given GPS hour, and a GET that saves a file to disk. The two POSTs parse their replies
 * through ResultCallbackAdapter into their result classes. The download passes the saved File
 * straight to the xUtils callback.
 */
package com.yf.smart.weloopx.core.model.net;

import com.yf.smart.weloopx.core.model.net.result.EPOUpdateInfoResult;
import com.yf.smart.weloopx.core.model.net.result.LeapSecondResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.url.ResultCallbackAdapter;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class EpoNetRequest {

    public static void getLeapSeconds(NetCallback<LeapSecondResult> callback){
        NetRequestParams params = NetRequestParams.create(ApiUrls.getLeapSecondUrl());
        x.http().post(params,new ResultCallbackAdapter<>(LeapSecondResult.class,callback));
    }

    /**
     * hour is sent as its decimal string under gpsHour, with no range check.
     */
    public static void getEpoUpdateInfo(int hour, NetCallback<EPOUpdateInfoResult> callback){
        NetRequestParams params = NetRequestParams.create(ApiUrls.getCheckUpdateUrl());
        params.addBodyParameter("gpsHour",String.valueOf(hour));
        x.http().post(params,new ResultCallbackAdapter<>(EPOUpdateInfoResult.class,callback));
    }

    public static void downloadFile(String url,String saveFilePath,Callback.CommonCallback<File> callback){
        doDownload(url,saveFilePath,callback);
    }

    /**
     * Same settings as the device download: no auto rename or resume, fast cancel, and a fixed
     * save path. The GET starts at once and the result comes through commonCallback.
     */
    private static void doDownload(String url, String path, Callback.CommonCallback<File> commonCallback) {
        NetRequestParams params = NetRequestParams.create(url);

        params.setAutoRename(false);
        params.setAutoResume(false);
        params.setCancelFast(true);
        params.setSaveFilePath(path);

        x.http().get(params, commonCallback);
    }
}

/*
 * Static helpers that build device-related HTTP requests and send them through the xUtils http
 * manager. Most methods create a NetRequestParams for an ApiUrls endpoint, add form body fields
 * (strings, or byte streams sent as octet-stream file parts) and POST it. ResultCallbackAdapter
 * parses each reply into the given result class and hands it to the NetCallback. File downloads
 * use GET with a save path instead. Every call returns at once, and results arrive later through
 * the callbacks.
 */
package com.yf.smart.weloopx.core.model.net;

import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.net.params.ActivationParams;
import com.yf.smart.weloopx.core.model.net.params.BongDownloadParams;
import com.yf.smart.weloopx.core.model.net.params.BongUploadParams;
import com.yf.smart.weloopx.core.model.net.params.WatchfaceListParams;
import com.yf.smart.weloopx.core.model.net.result.BongDataResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.result.UploadActivationResult;
import com.yf.smart.weloopx.core.model.net.result.WatchfaceListResult;
import com.yf.smart.weloopx.core.model.net.result.WatchfaceResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.TargetValueResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.url.ResultCallbackAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class DeviceNetRequest {

    public static void uploadBongData(BongUploadParams params, NetCallback<BongDataResult> callback) {
        NetRequestParams requestParams = NetRequestParams.create(ApiUrls.getUploadSourceDataUrl());

        requestParams.addBodyParameter("accessToken", params.getAccessToken());
        // The raw data goes as a binary file part, and its file name is the current time in
        // milliseconds turned into a string.
        requestParams.addBodyParameter("oriData", params.getOriginalDataStream(),"application/octet-stream", ""+System.currentTimeMillis());

        x.http().post(requestParams, new ResultCallbackAdapter<>(BongDataResult.class, callback));
    }

    public static void downloadBongData(BongDownloadParams params, NetCallback<BongDataResult> callback) {

        NetRequestParams requestParams = NetRequestParams.create(ApiUrls.getDownloadSourceDataUrl());

        requestParams.addBodyParameter("accessToken", params.getAccessToken());
        // The date is not sent as given: it is replaced by the first element of the array from
        // TimeUtil.getDayBounds, then turned into a string.
        requestParams.addBodyParameter("happenDate", "" + TimeUtil.getDayBounds(params.getHappenDate())[0]);
        requestParams.addBodyParameter("dayCount", "" + params.getDayCount());
        Logger.writeRecord("download MULTIPLE bong "+params.getHappenDate());
        x.http().post(requestParams, new ResultCallbackAdapter<>(BongDataResult.class, callback));
    }


    public static void getWatchfaceList(WatchfaceListParams params, NetCallback<WatchfaceListResult> callback) {
        NetRequestParams requestParams = NetRequestParams.create(ApiUrls.getWatchfaceListUrl());

        // watchClass is optional and is sent only when it is neither null nor empty. The numeric
        // paging and filter fields below are always sent, turned into strings by concatenation.
        if (!TextUtils.isEmpty(params.watchClass)) {
            requestParams.addBodyParameter("watchClass", params.watchClass);
        }

        requestParams.addBodyParameter("releaseType", "" + params.releaseType);
        requestParams.addBodyParameter("orderFlag", "" + params.orderFlag);
        requestParams.addBodyParameter("pageNum", "" + params.pageNum);
        requestParams.addBodyParameter("pageSize", "" + params.pageSize);

        requestParams.addBodyParameter("firmwareType", "" + params.firmwareType);
        Logger.debugAndRecord("DeviceNetRequest", "firmwareType = " + params.firmwareType);

        x.http().post(requestParams, new ResultCallbackAdapter<>(WatchfaceListResult.class, callback));
    }

    public static void getWatchface(String watchNo, int mark, NetCallback<WatchfaceResult> callback) {
        NetRequestParams requestParams = NetRequestParams.create(ApiUrls.getWatchfaceInfoUrl());

        // The mark argument travels under the releaseType key.
        requestParams.addBodyParameter("releaseType", "" + mark);
        requestParams.addBodyParameter("watchNo", watchNo);

        x.http().post(requestParams, new ResultCallbackAdapter<>(WatchfaceResult.class, callback));

    }


    public static void uploadActivation(ActivationParams params, NetCallback<UploadActivationResult> callback) {

        NetRequestParams requestParams = NetRequestParams.create(ApiUrls.getActivateWristbandUrl());

        requestParams.addBodyParameter("accessToken", params.getUserToken());
        requestParams.addBodyParameter("deviceId", params.getDeviceId());
        requestParams.addBodyParameter("mac", params.getDeviceMac());
        requestParams.addBodyParameter("uuid", params.getUuid());
        requestParams.addBodyParameter("firmwareType",params.getFirmwareType());


        x.http().post(requestParams, new ResultCallbackAdapter<>(UploadActivationResult.class, callback));
    }


    /**
     * The date string is sent unchanged as startdate, and type is sent as dateLevel.
     */
    public static void getMotionStatistics(String token, String date, int indexCount, int type, NetCallback<MotionStatisticsResult> callback) {
        NetRequestParams requestParams = NetRequestParams.create(ApiUrls.getMotionStatisticsUrl());
        requestParams.addBodyParameter("accessToken", token);
        requestParams.addBodyParameter("startdate", date);
        requestParams.addBodyParameter("indexCount", "" + indexCount);
        requestParams.addBodyParameter("dateLevel", "" + type);

        x.http().post(requestParams, new ResultCallbackAdapter<>(MotionStatisticsResult.class, callback));
    }

    public static void getSleepScoreDetail(String token, String date, int type, int indexCount, NetCallback<SleepScoreDetailResult> callback) {
        // Logs the request fields with the token masked out.
        Logger.error("test", "token:***;startdate:" + date + ";dateLevel:" + type + ";indexcount:" + indexCount);
        NetRequestParams params = NetRequestParams.create(ApiUrls.getSleepScoreDetailUrl());
        params.addBodyParameter("accessToken", token);
        params.addBodyParameter("startdate", date);
        params.addBodyParameter("indexcount", "" + indexCount);
        params.addBodyParameter("dateLevel", "" + type);
        x.http().post(params, new ResultCallbackAdapter<>(SleepScoreDetailResult.class, callback));
    }

    public static void getTargetValue(String token, NetCallback<TargetValueResult> callback) {
        NetRequestParams params = NetRequestParams.create(ApiUrls.getSportsTargetsUrl());
        params.addBodyParameter("accessToken", token);
        x.http().post(params, new ResultCallbackAdapter<>(TargetValueResult.class, callback));
    }

    /**
     * Both public download methods hand their arguments to doDownload unchanged.
     */
    public static void downloadFile(String url, String path, Callback.CommonCallback<File> commonCallback) {
        doDownload(url, path, commonCallback);
    }

    public static void downloadFileRequest(String url, String path, Callback.CommonCallback<File> commonCallback) {
        doDownload(url, path, commonCallback);
    }

    /**
     * Issues a GET and saves the response body to path. Automatic renaming and resuming are off,
     * so the file is written to exactly that path from the start. cancelFast lets a cancel stop
     * the request quickly.
     */
    private static void doDownload(String url, String path, Callback.CommonCallback<File> commonCallback) {
        NetRequestParams params = NetRequestParams.create(url);

        params.setAutoRename(false);
        params.setAutoResume(false);
        params.setCancelFast(true);
        params.setSaveFilePath(path);

        x.http().get(params, commonCallback);
    }

    /**
     * Fire-and-forget POST of ids to the download-success endpoint. Success and failure are only
     * logged, and no caller is told either way.
     */
    public static void addCount(final String ids) {

        NetRequestParams params = NetRequestParams.create(ApiUrls.getDownloadWatchfaceSuccessUrl());
        params.addBodyParameter("ids", ids);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.info("DeviceNetRequest", "add count, " + ids);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.info("DeviceNetRequest", "add count, fail, " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends up to three binary parts with the access token. Heart-rate and locus parts are added
     * only when they are non-empty, but sportData is always added. For example, 10 heart-rate
     * bytes, 0 locus bytes and 0 blocks posts heartRateData and an empty sportData part.
     */
    public static void uploadLabelDetails(String accessToken, byte[] locusDataBytes, byte[] heartRateDataBytes, byte[] blocks, NetCallback<ServerResult> serverResultNetCallback) {
        NetRequestParams params = NetRequestParams.create(ApiUrls.getUploadLabelDetailsUrl());
        params.addBodyParameter("accessToken", accessToken);
        // When all three arrays are empty, it returns before posting, so the callback is never
        // called. Each array is read for its length, so none may be null.
        if(locusDataBytes.length==0 && heartRateDataBytes.length==0 && blocks.length==0){
            return;
        }
        Logger.info("DeviceNetRequest","uploadLabelDetails.do  heartRateDataBytes.length="+heartRateDataBytes.length+" locusDataBytes.length="+locusDataBytes.length +" blocks.length = "+blocks.length);
        if(heartRateDataBytes.length!=0) {
            params.addBodyParameter("heartRateData", new ByteArrayInputStream(heartRateDataBytes), "application/octet-stream", String.valueOf(System.currentTimeMillis()));
        }
        if(locusDataBytes.length!=0) {
            params.addBodyParameter("locusData", new ByteArrayInputStream(locusDataBytes), "application/octet-stream", String.valueOf(System.currentTimeMillis()));
        }
        params.addBodyParameter("sportData", new ByteArrayInputStream(blocks), "application/octet-stream", "" + System.currentTimeMillis());
        x.http().post(params,new ResultCallbackAdapter<>(ServerResult.class, serverResultNetCallback));

    }
}

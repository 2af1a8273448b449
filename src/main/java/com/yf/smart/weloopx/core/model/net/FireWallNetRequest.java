/*
 * Network calls for incoming-call screening: a lookup of a phone number, a download of a zipped
 * harass list, and upload and query of harass records. The lookup picks its path from the
 * KEY_SERVER_ALPHA preference. Normally it AES-encrypts and Base64-encodes the query, posts it and
 * decrypts the reply; in test mode it sends a plain GET. Both paths parse JSON into
 * IncomingCrankCallEntity and never pass null to onSuccess. The list download unzips and parses on
 * a new thread.
 */
package com.yf.smart.weloopx.core.model.net;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.lib.time.AesUtil;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.net.result.HarassRecordResult;
import com.yf.smart.weloopx.core.model.net.result.HarassRecordsResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.url.ResultCallbackAdapter;
import com.yf.smart.weloopx.core.utils.GsonUtils;
import com.yf.smart.weloopx.core.utils.PackageFileUtils;

import java.io.File;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.x;

public class FireWallNetRequest {

    public static void queryIncomingCall(final String numParams, final NetCallback<IncomingCrankCallEntity> netCallback) {
        // The preference defaults to false when the key is missing, so the encrypted path is the
        // default.
        boolean isTest = AppPreferences.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        // 是否启动开发模式
        if (isTest) {
            queryIncomingCallTest(numParams, netCallback);
            return;
        }
        String hashId = "YOUR_HID";
        // The plain query has the form num=<number>&hid=<id> and is built before encryption.
        String sentParams = "num=" + numParams + "&" + "hid=" + hashId;
        Logger.info("FireWallNetRequest", " numParams = " + numParams);
        // The query bytes are encrypted with AesUtil, then Base64-encoded with DEFAULT flags,
        // which add line breaks. The result goes into the parames field.
        byte[] encryptData = AesUtil.encrypt(sentParams.getBytes(), "AES_KEY_16_CHARS");
        String enCodeStr = android.util.Base64.encodeToString(encryptData, android.util.Base64.DEFAULT);
        Logger.info("FireWallNetRequest", " encrypt numParams = " + enCodeStr);
        NetRequestParams params = NetRequestParams.create(ApiUrls.getHaomaQueryUrl());
        params.addBodyParameter("v", "1.2");
        params.addBodyParameter("s", "YOUR_APP_SOURCE");
        params.addBodyParameter("parames", enCodeStr);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.info("FireWallNetRequest", " request result = " + result);
                // The reply is handled as Base64 text of AES-encrypted data: it is decoded, then
                // decrypted with the same key string used for the request.
                byte[] encodeData = Base64.decode(result, Base64.DEFAULT);
                byte[] decodeData = AesUtil.decrypt(encodeData, "AES_KEY_16_CHARS");
                String decryptStr = new String(decodeData);
                Logger.info("FireWallNetRequest", " subStr before decryptStr = " + decryptStr);      //取最后一个"}"的索引
                // Keeps text up to and including the last '}' and drops anything after it. For
                // example, "{\"a\":1}xx" becomes "{\"a\":1}". With no '}', lastIndexOf gives -1
                // and the result is the empty string.
                String subStr = decryptStr.substring(0, decryptStr.lastIndexOf("}") + 1);
                Logger.info("FireWallNetRequest", " subStr after decryptStr = " + subStr);
                Gson gson = GsonUtils.createGson();
                IncomingCrankCallEntity requestResult = gson.fromJson(subStr, IncomingCrankCallEntity.class);
                // Gson returns null for empty input, so an empty entity is passed instead and
                // onSuccess never receives null.
                if (requestResult == null) {
                    requestResult = new IncomingCrankCallEntity();
                }
                netCallback.onSuccess(requestResult);
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.writeRecord(Log.getStackTraceString(ex) + "\n" + isOnCallback);
                netCallback.onFailure(1001, ex.getMessage());
            }

            // A cancel is ignored, so the caller gets no callback at all.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void queryIncomingCallTest(String numParams, final NetCallback<IncomingCrankCallEntity> netCallback) {
        Logger.info("FireWallNetRequest", " Running test。。。。。。。  invokePhoneCallOpenQueryTest()");
        // Test mode appends the raw number as a phone query parameter on the same URL, with no
        // encryption or URL encoding.
        String sentParams = "?phone=" + numParams;
        NetRequestParams params = NetRequestParams.create(ApiUrls.getHaomaQueryUrl() + sentParams);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.info("FireWallNetRequest", " onSuccess() request result = " + result);
                Gson gson = GsonUtils.createGson();
                IncomingCrankCallEntity requestResult = gson.fromJson(result, IncomingCrankCallEntity.class);
                if (requestResult == null) {
                    requestResult = new IncomingCrankCallEntity();
                }
                netCallback.onSuccess(requestResult);
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.info("FireWallNetRequest", " onFailure() msg = " + ex.getMessage());
                netCallback.onFailure(1001, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //根据下载地址，下载骚扰库文件，解压
    public static void downloadHarassRecords(String url, final String dirPath, String fileName, final NetCallback<HarassRecordsResult> netCallback) {
        // The zip is saved at dirPath/fileName and deleted only after a successful parse.
        final String filePath = dirPath + File.separator + fileName;
        NetRequestParams params = NetRequestParams.create(url);
        params.setAutoRename(false);
        params.setAutoResume(false);
        params.setCancelFast(true);
        params.setSaveFilePath(filePath);

        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Logger.info("FireWallNetRequest", "下载骚扰库文件成功 " + result);
                // Unzipping and parsing run on a new thread, so netCallback is called from that
                // thread, not the xUtils callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // keeps the JSONException handler below legal for the compiler
                            if (false) {
                                throw (JSONException) null;
                            }
                            // unzip gets the zip path, dirPath and the name tempHarassList.txt.
                            // That file is then read whole from dirPath into a string.
                            PackageFileUtils.unzip(filePath, dirPath, "tempHarassList.txt");
                            String str = PackageFileUtils.readFileToString(dirPath + File.separator + "tempHarassList.txt");
                            Logger.info("FireWallNetRequest", str);
                            HarassRecordsResult result = GsonUtils.createGson().fromJson(str, HarassRecordsResult.class);
                            // getData() is used for this log line, so a null result or null data
                            // throws here and is reported as 90003 before onSuccess runs.
                            Logger.info("FireWallNetRequest", " HarassRecordsModel size = " + result.getData().size());

                            netCallback.onSuccess(result);
                            //删除缓存
                            File catchFile = new File(filePath);
                            // The zip is removed only after onSuccess returns; on failure it stays
                            // on disk, and the extracted text file is not removed here.
                            if(catchFile.exists()){
                                catchFile.delete();
                            }

                        } catch (JSONException e) {
                            // JSON errors report 90002 and any other exception reports 90003, both
                            // with an empty message.
                            netCallback.onFailure(90002,"");
                        } catch (Exception e) {
                            netCallback.onFailure(90003, "");
                        }
                    }
                }).start();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A download error is logged and reported to netCallback as a failure.
                Logger.error("FireWallNetRequest", " 下载骚扰库文件失败 " + ex.getMessage());
                // The error code 1001 matches the other download failures in this package.
                netCallback.onFailure(1001, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public static void uploadHarassCall(String token, String jsonResult, NetCallback<ServerResult> netCallback) {
        NetRequestParams requestParams = NetRequestParams.create(ApiUrls.getUploadCallHarassUrl());
        requestParams.addBodyParameter("accessToken", token);
        // The whole jsonResult is sent as one string field named callHarass.
        requestParams.addBodyParameter("callHarass", jsonResult);

        x.http().post(requestParams, new ResultCallbackAdapter<>(ServerResult.class, netCallback));
    }

    public static void getHarassRecord(String token, NetCallback<HarassRecordResult> callback) {
        NetRequestParams requestParams = NetRequestParams.create(ApiUrls.getCallHarassRecordUrl());
        // Only the access token is sent, and the reply is parsed into HarassRecordResult by
        // ResultCallbackAdapter.
        requestParams.addBodyParameter("accessToken", token);
        x.http().post(requestParams, new ResultCallbackAdapter<>(HarassRecordResult.class, callback));
    }

}

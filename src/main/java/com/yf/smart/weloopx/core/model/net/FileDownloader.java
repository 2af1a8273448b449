/*
 * Downloads files by GET through xUtils and reports to a NetCallback with the save path rather
 * than the File. One method calls the version-download endpoint with app version, phone model and
 * OS version as parameters and short timeouts. The other fetches any URI string. In both, errors
 * and cancels become onFailure with code 1001.
 */
package com.yf.smart.weloopx.core.model.net;

import android.net.Uri;
import android.text.TextUtils;

import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class FileDownloader {


    /**
     * savePath is final because the anonymous callback returns it to the caller on success.
     */
    public static void downloadFileWithParams(final String savePath, String appVersion, String phoneModel, String osVersion, final NetCallback<String> callback) {

        NetRequestParams params = NetRequestParams.create(ApiUrls.getDownloadVersionUrl());
        params.addBodyParameter("appVersion", appVersion);
        params.addBodyParameter("phoneModel", phoneModel);
        params.addBodyParameter("osVersion", osVersion);

        params.setAutoResume(false);
        params.setAutoRename(false);
        params.setSaveFilePath(savePath);
        params.setCancelFast(true);
        // 设置超时
        params.setConnectTimeout(2000);
        // Both connect and read time out after 2000 ms, so a slow server ends quickly in
        // onFailure.
        params.setReadTimeout(2000);

        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                callback.onSuccess(savePath);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                callback.onFailure(1001, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

                // A cancel is turned into an error, so the caller gets onFailure(1001, ...) with
                // the cancel message and never a separate cancel callback.
                onError(cex, true);
            }

            @Override
            public void onFinished() {

            }
        });
    }


    public static void downloadUri(String uri, final String savePath, final NetCallback<String> callback) {

        // A null or empty uri or savePath, or a parse exception, returns quietly without calling
        // the callback.
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(savePath)) return;

        Uri baseUri;

        try {
            baseUri = Uri.parse(uri);
        } catch (Exception e) {
            return;
        }

        // The request is built from the parsed URI's builder, so the given URI, query included, is
        // used as the request address.
        NetRequestParams params = NetRequestParams.create(baseUri.buildUpon());

        params.setAutoResume(false);
        params.setAutoRename(false);
        params.setSaveFilePath(savePath);
        params.setCancelFast(true);

        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                callback.onSuccess(savePath);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                callback.onFailure(1001, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

                onError(cex, true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

}

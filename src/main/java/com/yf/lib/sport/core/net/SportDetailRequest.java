/*
 * Downloads the sport detail data for one label id into a fixed file in the app cache directory,
 * then passes that file to the caller's callback. The URL comes from SportServerConfig's base URL
 * and the access token from SportConfig's app key, so both must be set before calling. Download
 * failures and exceptions thrown by the caller's own onSuccess both arrive through
 * callback.onError with code 1001. A cancelled request produces no callback at all.
 */
package com.yf.lib.sport.core.net;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.config.SportConfig;
import com.yf.lib.util.callback.ProgressTaskCallback;
import com.yf.lib.util.callback.TaskError;
import com.yf.lib.util.net.HttpClient;
import com.yf.lib.util.net.HttpHelper;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 跑步详情的请求类，封装请求服务器
 */
public class SportDetailRequest {

    public static void loadSportDetail(String sportLabelId, final ProgressTaskCallback<File> callback) {
        RequestParams requestParams = HttpHelper.createRequestParams(SportServerConfig.getInstance().getUserRunGJDataUrl());
        requestParams.addQueryStringParameter("accessToken", SportConfig.getInstance().getAppKey());
        requestParams.addQueryStringParameter("labelId", sportLabelId);

        Logger.info("SportNetRequest", "RunningDetailPresenter labelId=" + sportLabelId);
        // The path is the same on every call, so each download replaces the previous file;
        // auto-rename is turned off below, so the name stays fixed.
        String savePath = SportConfig.getInstance().getContext().getCacheDir().getPath() + "/getSportDetailData"+".bin";
        requestParams.setAutoResume(false);
        requestParams.setAutoRename(false);
        requestParams.setSaveFilePath(savePath);
        requestParams.setCancelFast(true);
        HttpClient.http().get(requestParams, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(final File file) {
                // An exception thrown by the caller's onSuccess is caught and reported as onError,
                // so a caller can see onSuccess begin and then receive onError.
                try {
                    callback.onSuccess(file);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Logger.error("SportNetRequest", "getSportRunGJData, exception = " + e);
                    callback.onError(new TaskError(1001).setMessage(e.getMessage()));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.onError(new TaskError(1001).setMessage(throwable.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

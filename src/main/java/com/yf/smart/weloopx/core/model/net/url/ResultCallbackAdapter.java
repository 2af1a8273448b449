/*
 * Turns an xUtils string response into a typed NetCallback call. The body is parsed with Gson into
 * the given ServerResult class; a result code of 0 or -1 goes to onSuccess and any other code goes
 * to onFailure with the server's message. Unparsable bodies are reported as 90002, transport
 * errors and cancellation as 1001, and codes 1019 and 1032 go to the ApiUrls token listener
 * instead when one is set.
 */
package com.yf.smart.weloopx.core.model.net.url;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonSyntaxException;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.utils.GsonUtils;

import org.xutils.common.Callback;

public class ResultCallbackAdapter<T extends ServerResult> implements Callback.ProgressCallback<String> {

    private NetCallback<T> callback;
    private Class<T> clazz;

    public ResultCallbackAdapter(@NonNull Class<T> clazz, @NonNull NetCallback<T> callback) {
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {
        if (callback != null) callback.onStart();
    }

    @Override
    public void onLoading(long l, long l1, boolean b) {
        if (callback != null) callback.onProgress(l, l1, b);
    }

    @Override
    public void onSuccess(String responseInfo) {
        Logger.errorAndRecord("JsonRequestCallBack", " responseInfo=" + responseInfo);
        try {
            T tt = GsonUtils.createGson().fromJson(responseInfo, clazz);
            // Gson returns null for an empty body, which is then reported like a syntax error,
            // with the raw body as the message.
            if (tt == null) {
                dispatchError(90002, responseInfo);
                return;
            }
            if (tt.getResult() == -1) {
                dispatchSuccess(tt);
            } else if (tt.getResult() == 0) {
                dispatchSuccess(tt);
            } else {
                // e.g. a result of 5 reaches dispatchError(5, message), which calls onFailure
                // because 5 is not one of the token codes.
                dispatchError(tt.getResult(), tt.getMessage());
            }
        } catch (JsonSyntaxException e) {
            ThrowableExtension.printStackTrace(e);
            dispatchError(90002, responseInfo);
        }
    }

    private void dispatchSuccess(T tt) {
        if (callback != null) callback.onSuccess(tt);
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        // The exception's message may be null; it is passed on as the error text either way.
        dispatchError(1001, throwable.getMessage());
    }

    private void dispatchError(int errorCode, String message) {
        Logger.errorAndRecord("JsonRequestCallBack", " errCode=" + errorCode + ":message=" + message);
        // 1019 / 1032: token no longer valid, handled by the global listener when one is set
        if ((errorCode == 1019 || errorCode == 1032) && ApiUrls.getInstance().getTokenInvalidListener() != null) {
            ApiUrls.getInstance().getTokenInvalidListener().onTokenInvalid();
        } else {
            if (callback != null) callback.onFailure(errorCode, message);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        // Cancellation goes through onError, so callers see code 1001 rather than a separate
        // cancel code.
        onError(e, true);
    }

    @Override
    public void onFinished() {

    }
}

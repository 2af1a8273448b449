/*
 * Receives the result of the Tencent QQ login and turns it into an action. A response whose
 * access_token, expires_in and openid are all non-empty runs SaveQqAuthAction. A null, empty,
 * incomplete or unparsable response, or an SDK error, runs CloseQqAuthAction, and a cancel runs
 * UnbindQqHealthAction. Each path shows a tip dialog only while the activity can still be reached
 * through the weak reference.
 */
package com.yf.smart.weloopx.module.personal.qq.listener;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.dialog.DialogUtils;
import com.yf.smart.weloopx.module.personal.qq.action.CloseQqAuthAction;
import com.yf.smart.weloopx.module.personal.qq.action.SaveQqAuthAction;
import com.yf.smart.weloopx.module.personal.qq.action.UnbindQqHealthAction;
import com.yf.smart.weloopx.util.AppLogger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QqAuthListener implements IUiListener {

    /**
     * The weak reference lets the activity be collected even while the SDK still holds this
     * listener, so every use checks for null.
     */
    private final WeakReference<Activity> activityRef;

    public QqAuthListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }


    @Override
    public void onComplete(Object response) {
        Activity activity = activityRef.get();
        // A null response and an empty JSON object are handled alike: the close action runs and
        // the empty-return tip is shown.
        if (response == null) {
            new CloseQqAuthAction().execute();

            if (activity != null) {
                DialogUtils.showTip((Context) activity, activity.getString(R.string.return_is_empty), activity.getString(R.string.login_fail));
            }
            return;
        }
        JSONObject jsonResponse = (JSONObject) response;
        if (jsonResponse.length() == 0) {

            new CloseQqAuthAction().execute();

            if (activity != null) {
                DialogUtils.showTip((Context) activity, activity.getString(R.string.return_is_empty), activity.getString(R.string.login_fail));
            }
            return;
        }
        handleAuthJson(jsonResponse);
    }

    protected void handleAuthJson(JSONObject response) {

        AppLogger.log("TencentUiListener", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
        // getString throws when a key is absent, and Long.parseLong throws on a non-numeric
        // expiry; both are caught here and fall through to the failure path below.
        try {
            String token = response.getString("access_token");
            String expires = response.getString("expires_in");
            String openId = response.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {

                // The parsed expires_in value is handed on unchanged, and returning here skips the
                // failure handling.
                new SaveQqAuthAction(token, openId, Long.parseLong(expires)).execute();
                return;
            }
        } catch (Exception e) {
            Logger.debugThrowable("TencentUiListener", e);
        }
        // Reached after an exception, or when any of the three values is empty.
        new CloseQqAuthAction().execute();
        Activity activity = activityRef.get();
        if (activity != null) {
            DialogUtils.showTip(activity, activity.getString(R.string.login_fail));
        }
    }

    @Override
    public void onError(UiError error) {
        AppLogger.log("TencentUiListener", "onError: " + error.errorCode + ";" + error.errorMessage + ";" + error.errorDetail);

        new CloseQqAuthAction().execute();

        Activity activity = activityRef.get();
        if (activity != null) {
            DialogUtils.showTip(activity, activity.getString(R.string.login_fail));
            DialogUtils.dismiss();
        }
    }

    @Override
    public void onCancel() {
        // A cancel runs the unbind action rather than the close action used by the failure paths.
        new UnbindQqHealthAction().execute();
        DialogUtils.dismiss();

        Activity activity = activityRef.get();
        if (activity != null) {
            DialogUtils.showTip(activity, activity.getString(R.string.cancel_authorize));
            DialogUtils.dismiss();
        }
    }
}

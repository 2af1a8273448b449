// Stand-in for QQ open SDK's Tencent (QQ sign-in, a service that can't run here). login() asks the
// QQ app to authorize, for a result (request code 11101); the user's choice comes back as that
// activity result, which the app passes to onActivityResultData:
//   RESULT_OK with extra "key_response": the service's JSON (access_token, expires_in, openid...)
//   RESULT_OK with extra "key_error_code" (and "key_error_msg", "key_error_detail"): an error
//   RESULT_CANCELED: the user cancelled.
// A test or the start hands that result to the activity, as the QQ app would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
    public static final String ACTION_AUTHORIZE = "com.tencent.qq.AUTHORIZE";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String EXTRA_APP_ID = "client_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Opens the QQ app's authorization for the scope; the answer comes as an activity result. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, token.getAppId());
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** Hands the QQ app's answer to the listener; false when the result is not the service's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_APPBAR) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null) {
            listener.onError(new UiError(-6, "no answer from the QQ service", null));
        } else if (data.getIntExtra(KEY_ERROR_CODE, 0) != 0) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, 0), data.getStringExtra(KEY_ERROR_MSG),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
        } else {
            String response = data.getStringExtra(KEY_RESPONSE);
            try {
                listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad answer from the QQ service", response));
            }
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** The signed-in user's token and open id, for the calls made on their behalf. */
    public QQToken getQQToken() {
        return token;
    }
}

// Stand-in for QQ open SDK's UserInfo (the QQ service can't be reached here): answers the signed-in
// user's profile from a setting, the system property qq.userinfo (the profile JSON the service
// gives: nickname, gender, figureurl_qq_2...). Without a token, or without that setting, the
// listener gets an error as it would when the service refuses or can't be reached.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.getAccessToken() == null || token.getOpenId() == null) {
                    listener.onError(new UiError(100030, "user not authorized", null));
                    return;
                }
                String profile = System.getProperty("qq.userinfo");
                if (profile == null) {
                    listener.onError(new UiError(-2, "QQ service not reachable", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject(profile));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, "bad answer from the QQ service", profile));
                }
            }
        });
    }
}

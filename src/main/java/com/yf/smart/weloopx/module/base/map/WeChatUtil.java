/*
 * Handles WeChat sign-in and image sharing through the WeChat open SDK, plus the HTTP calls that
 * turn an authorization code into an access token and then into user profile data. authorize and
 * shareImage each build a fresh IWXAPI and register the app id. They send a request only when the
 * WeChat app is installed, and show a toast otherwise. Both store a callback type in a static
 * field that getCallbackType returns, so whichever call ran last decides the value. The two fetch
 * methods run asynchronously through the xUtils HTTP client and pass the raw response text, or the
 * exception message, to the given StringCallback.
 */
package com.yf.smart.weloopx.module.base.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.net.NetRequestParams;

import org.xutils.common.Callback;
import org.xutils.x;

import image.bitmap.util.BitmapUtil;

public class WeChatUtil {

    /**
     * Reads the static field, so every caller sees the value stored by the most recent authorize
     * or shareImage call, and zero before any such call.
     */
    public int getCallbackType() {
        return callbackType;
    }

    private static int callbackType;

    private final String tag = "WeChatUtil";

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static WeChatUtil instance = new WeChatUtil();

    public static WeChatUtil getInstance() {
        return instance;
    }


    /**
     * Stores the callback type before checking for WeChat, so the value changes even when the app
     * is missing and no request is sent. The login result arrives outside this method, through
     * whatever handles the SDK response.
     */
    public void authorize(Context context, int callbackType) {
        WeChatUtil.callbackType = callbackType;

        IWXAPI api = WXAPIFactory.createWXAPI(context, WeLoopApplication.wechatAppId, true);
        api.registerApp(WeLoopApplication.wechatAppId);
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the profile scope; the state string travels with the request.
            req.scope = "snsapi_userinfo";
            req.state = "weloopx";
            api.sendReq(req);
        } else {
            Toast.makeText(context, context.getString(R.string.please_install_wechat), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * imagePath is used twice: the full image is handed to WeChat by path, and a thumbnail is
     * decoded from the same file.
     */
    public static void shareImage(Context context, String imagePath, boolean isShareTimeLine
                                  , int callbackType) {
        WeChatUtil.callbackType = callbackType;

        IWXAPI api = WXAPIFactory.createWXAPI(context, WeLoopApplication.wechatAppId, true);
        api.registerApp(WeLoopApplication.wechatAppId);
        if (api.isWXAppInstalled()) {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(imagePath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // Decodes a reduced bitmap bounded by 250 by 250 for the message thumbnail, rather
            // than attaching the full-size image.
            Bitmap bmp = BitmapUtil.decodeFile(imagePath, 250, 250, false);
            msg.setThumbImage(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            // true targets the timeline, false a chat session.
            req.scene = isShareTimeLine ? SendMessageToWX.Req
                    .WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else {
            Toast.makeText(context, context.getString(R.string.please_install_wechat), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a request id that differs between calls made in different milliseconds, e.g. type
     * "img" at time 1700 gives "img1700"; a null type yields the bare timestamp.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System
                .currentTimeMillis();
    }

    /**
     * Both values come from the access-token response. The method returns at once; the callback
     * fires later from the HTTP client, and onSuccess receives the raw response text unparsed.
     */
    public void fetchUserInfo(String openId, String access_token, final StringCallback callback) {
        NetRequestParams params = NetRequestParams.create("https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openId);
        x.http().get(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String data) {
                Logger.info(tag, "getWeChatUserInfo, onSuccess result = " + data);
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.info(tag, "getWeChatUserInfo, onError = " + ex.getMessage());
                // Only the exception message is forwarded, and it can be null.
                callback.onFailure(ex.getMessage());
            }

            // Cancellation calls neither callback method, so the caller gets no result in that
            // case.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }

    /**
     * Exchanges the code from the WeChat login for an access token, sending the app id and secret
     * as query parameters; the response text reaches the callback unparsed.
     */
    public void fetchAccessToken(String code, final StringCallback callback) {
        String urlWithQuery = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeLoopApplication.wechatAppId
                + "&secret=" + WeLoopApplication.wechatAppSecret
                + "&code=" + code + "&grant_type=authorization_code";
        NetRequestParams params = NetRequestParams.create(urlWithQuery);
        x.http().get(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // the response carries the access token, so it is not written to the log
                Logger.info(tag, "getWeChatAuthInfo onSuccess");
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.info(tag, "getWeChatAuthInfo, onError = " + ex.getMessage());
                callback.onFailure(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }
}

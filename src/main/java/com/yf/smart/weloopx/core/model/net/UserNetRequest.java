/*
 * Wraps each user-account call to the server in one static method. Each method builds request
 * parameters, fills body or query fields, and sends them asynchronously through xUtils' x.http().
 * The response goes to a ResultCallbackAdapter, which parses it into the named result class and
 * hands it to the caller's NetCallback. Most methods start from NetRequestParams.create, so they
 * get the common headers. requestVerifyCode and downloadRandomCode build a plain RequestParams
 * instead. The class keeps no state, so calls are independent and return before any reply arrives.
 */
package com.yf.smart.weloopx.core.model.net;

import com.yf.encrypt.EncryptUtil;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.params.LoginRequest;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.MessageNotificationResult;
import com.yf.smart.weloopx.core.model.net.result.MsgNotiNumServerResult;
import com.yf.smart.weloopx.core.model.net.result.QqHealthCallBackResult;
import com.yf.smart.weloopx.core.model.net.result.QqHealthUserInfoResult;
import com.yf.smart.weloopx.core.model.net.result.ReturnHeadPicUrlResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.result.StandardRateResult;
import com.yf.smart.weloopx.core.model.net.result.StateResult;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.url.ResultCallbackAdapter;
import com.yf.smart.weloopx.core.utils.CommonUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserNetRequest {
    /**
     * 登录用户
     */
    public static void loginByAccount(LoginRequest request, final NetCallback<UserDataResult> callback){
        // A fresh key is made on every call; both the password and the mobile number are encrypted
        // with it, so it must exist before either.
        String appKey = EncryptUtil.generateKey();
        String pwd = EncryptUtil.encryptPassword(request.getPassword(), appKey);
        request.setAppKey(appKey);

        RequestParams params = NetRequestParams.create(ApiUrls.getUserLoginUrl());
        // The "" + prefix turns a null field into the text "null". For example, a null channel id
        // is sent as channelId=null rather than being left out.
        params.addBodyParameter("account", ""+ EncryptUtil.encrypt(request.getMobile(),appKey));
        params.addBodyParameter("pwd", ""+pwd);
        params.addBodyParameter("clientType", ""+request.getClientType());
        params.addBodyParameter("channelId", ""+request.getChannelId());
        params.addBodyParameter("deviceToken", ""+request.getDeviceToken());
        params.addBodyParameter("longitude", ""+request.getLongitude());
        params.addBodyParameter("latitude", ""+request.getLatitude());
        params.addBodyParameter("appKey", ""+request.getAppKey());
        // Returns at once; the callback runs later when the response or an error arrives.
        x.http().post(params, new ResultCallbackAdapter<UserDataResult>(UserDataResult.class, callback));
    }

    public static void loginByThirdParty(String openId, String loginType, String thirdNickName, final NetCallback<UserDataResult> callback){
        RequestParams params = NetRequestParams.create(ApiUrls.getThirdLoginUrl());
        params.addBodyParameter("openId", openId);
        // clientType, userType and the empty location and device fields are fixed values here,
        // unlike the account login, which reads them from the request.
        params.addBodyParameter("clientType", "1");
        params.addBodyParameter("userType", "0");
        params.addBodyParameter("channelId", "");
        params.addBodyParameter("deviceToken", "");
        params.addBodyParameter("longitude", "");
        params.addBodyParameter("latitude", "");
        params.addBodyParameter("loginType", loginType);
        // The nickname is passed as given, without the "" + prefix, so a null is not turned into
        // text.
        params.addBodyParameter("thirdNickName", thirdNickName);
        x.http().post(params, new ResultCallbackAdapter<UserDataResult>(UserDataResult.class, callback));
    }

    public static void getUserProfile(String accessToken, final NetCallback<UserProfileResult> callback) {
        RequestParams request = NetRequestParams.create(ApiUrls.getMyHomePageUrl());
        request.addBodyParameter("accessToken", accessToken);
        x.http().post(request, new ResultCallbackAdapter<UserProfileResult>(UserProfileResult.class, callback));
    }

    /**
     * @param mobile 手机号
     */
    public static void requestVerifyCode(String accessToken, String mobile, String actionType, String deviceInfo, String randomCode, String uuid, final NetCallback<VerifyCodeResult> callback){
        // One key encrypts both the mobile number and the random code, and the key itself travels
        // in clear text as appKey so the two can be decrypted together.
        String appKey = EncryptUtil.generateKey();
        String encMobile = EncryptUtil.encrypt(mobile, appKey);
        String encRandomCode = EncryptUtil.encrypt(randomCode, appKey);

        // A plain RequestParams is used, so the HttpHelper headers and the NetRequestParams
        // multipart override do not apply to this request.
        RequestParams request = new RequestParams(ApiUrls.getVerifyCode2Url().toString());
        request.addBodyParameter("mobile", encMobile);
        request.addBodyParameter("actionType", actionType);
        request.addBodyParameter("deviceInfo", deviceInfo);
        request.addBodyParameter("randomCode", encRandomCode);
        request.addBodyParameter("uuid", uuid);
        request.addBodyParameter("appKey", appKey);
        // With no token, the field is left out entirely instead of being sent as "null".
        if(accessToken != null){
            request.addBodyParameter("accessToken", accessToken);
        }
        x.http().post(request, new ResultCallbackAdapter<VerifyCodeResult>(VerifyCodeResult.class, callback));
    }

    public static void downloadRandomCode(String deviceInfo, String filePath, Callback.CommonCallback<File> callback){
        // deviceInfo is appended to the URL as it is. The callback is a raw CommonCallback<File>,
        // so the caller receives the saved file rather than a parsed result.
        RequestParams request = new RequestParams(ApiUrls.getRandomCodeUrl()+"?deviceInfo="+deviceInfo);
        request.setAutoRename(true);
        // The download is written under filePath; auto-rename lets the library adjust the final
        // file name.
        request.setSaveFilePath(filePath);
        x.http().get(request, callback);
    }

    public static void logout(String accessToken, final NetCallback<ServerResult> callback) {
        RequestParams request = NetRequestParams.create(ApiUrls.getLogoutUrl());
        // A null token is sent as the text "null" because of the "" + prefix.
        request.addBodyParameter("accessToken", ""+accessToken);
        x.http().post(request, new ResultCallbackAdapter<ServerResult>(ServerResult.class, callback));
    }

    /**
     * 注册用户
     */

    public static void registerUser(UserReaderEntity userEntity, final NetCallback<UserDataResult> callback) {
        RequestParams request = NetRequestParams.create(ApiUrls.getUserRegisterUrl());;
        // The password and check code are sent as held by the entity, with no hashing or
        // encryption in this method.
        request.addBodyParameter("account",""+userEntity.getMobile());
        request.addBodyParameter("pwd",""+userEntity.getPwd());
        request.addBodyParameter("checkCode",""+userEntity.getCheckCode());
        request.addBodyParameter("userType",""+userEntity.getUserType());
        request.addBodyParameter("clientType",""+userEntity.getClientType());
        request.addBodyParameter("channelId",""+userEntity.getChannelId());
        request.addBodyParameter("deviceToken",""+userEntity.getDeviceToken());
        x.http().post(request, new ResultCallbackAdapter<UserDataResult>(UserDataResult.class, callback));
    }

    /**
     * 修改用户信息
     */
    public static void updateProfile(UserAccountEntity userEntity, final NetCallback<ReturnHeadPicUrlResult> callback) {
        RequestParams request = NetRequestParams.create(ApiUrls.getAccountInfoUrl());;
        request.addBodyParameter("accessToken",""+userEntity.getAccessToken());
        request.addBodyParameter("nickname",""+userEntity.getNickname());
        request.addBodyParameter("sex",""+userEntity.getSex());
        request.addBodyParameter("longitude",""+userEntity.getLongitude());
        request.addBodyParameter("latitude",""+userEntity.getLatitude());
        request.addBodyParameter("stature",""+userEntity.getStature());
        request.addBodyParameter("weight",""+userEntity.getWeight());
        request.addBodyParameter("birthday",""+userEntity.getBirthday());
        // The server field calorieValue is filled from the entity's step value.
        request.addBodyParameter("calorieValue",""+userEntity.getStepValue());

        File headFile = userEntity.getHeadPic();
        // The head picture is attached as a file part only when one is set; without it, only text
        // fields are sent.
        if (headFile!=null) {
            request.addBodyParameter("headPic",headFile);
        }

        // The result type carries the head picture URL the server returns after the update.
        x.http().post(request, new ResultCallbackAdapter<ReturnHeadPicUrlResult>(ReturnHeadPicUrlResult.class, callback));
    }

    /**
     * 重置用户密码
     */
    public static void resetPassword(UserAccountEntity userEntity, final NetCallback<UserDataResult> callback) {
        RequestParams request = NetRequestParams.create(ApiUrls.getResetPwdUrl());;
        // Like registerUser, the new password is sent unchanged from the entity.
        request.addBodyParameter("account",""+userEntity.getMobile());
        request.addBodyParameter("checkCode",""+userEntity.getCheckCode());
        request.addBodyParameter("pwd",""+userEntity.getPwd());
        x.http().post(request, new ResultCallbackAdapter<UserDataResult>(UserDataResult.class, callback));
    }

    public static void  getStandardRate(String accessToken, String startDate, int happenDays, final NetCallback<StandardRateResult> callback){
        RequestParams request = NetRequestParams.create(ApiUrls.getReachStandardPointUrl());
        request.addBodyParameter("accessToken", accessToken);
        TimeUtil.getTodayBoundsDefault();
        // The range starts at startDate and covers dayCount days. For example, startDate with
        // happenDays 7 asks for seven days beginning on that date.
        request.addBodyParameter("happenDate", startDate);
        request.addBodyParameter("dayCount", ""+happenDays);
        x.http().post(request,  new ResultCallbackAdapter<StandardRateResult>(StandardRateResult.class, callback));
    }

    public static void checkAccessToken(String accessToken, final NetCallback<CheckAccessTokenResult> callback) {
        RequestParams request = NetRequestParams.create(ApiUrls.getTokenIsValidUrl());
        request.addBodyParameter("accessToken", accessToken);
        x.http().post(request, new ResultCallbackAdapter<CheckAccessTokenResult>(CheckAccessTokenResult.class, callback));
    }

    public static void getMessageNotiNum(String accessToken, final NetCallback<MsgNotiNumServerResult> callback){
        RequestParams request = NetRequestParams.create(ApiUrls.getHasFriendRequestUrl());;
        request.addBodyParameter("accessToken", accessToken);
        x.http().post(request, new ResultCallbackAdapter<MsgNotiNumServerResult>(MsgNotiNumServerResult.class, callback));
    }



    public static void getMessageNotifications(String accessToken, final NetCallback<MessageNotificationResult> callback){
        RequestParams request = NetRequestParams.create(ApiUrls.getMessageUrl());;
        request.addBodyParameter("accessToken", accessToken);
        x.http().post(request, new ResultCallbackAdapter<MessageNotificationResult>(MessageNotificationResult.class, callback));
    }

    public static void clearFriendRequests(String accessToken, final NetCallback<ServerResult> callback){
        RequestParams request = NetRequestParams.create(ApiUrls.getClearFriendRequestUrl());;
        request.addBodyParameter("accessToken", accessToken);
        x.http().post(request, new ResultCallbackAdapter<ServerResult>(ServerResult.class, callback));
    }

    //微信运动数据绑定
    public static void getWeChatSportBind(String accessToken,final NetCallback<WeChatSportBindResult> callback){
        // The token is appended straight onto the base URL with no separator, so the base URL must
        // already end where the token belongs.
        RequestParams request = NetRequestParams.create(ApiUrls.getPartnerStepOneUrl()+accessToken);
        // Logs the full URL, token included, under the tag UserNetRequest.
        Logger.info("UserNetRequest"," 微信运动：request url = "+ApiUrls.getPartnerStepOneUrl()+accessToken);
        x.http().get(request, new ResultCallbackAdapter<WeChatSportBindResult>(WeChatSportBindResult.class, callback));
    }

    public static void syncWeChatSport(boolean isBind, String uid, int stepCount, long utcTimeInMilli, String accessToken, final NetCallback<WeChatSportBindResult> callback){
        // The isBind flag selects which endpoint URL is used; the fields below are sent as
        // query-string parameters of the GET.
        RequestParams request = NetRequestParams.create(ApiUrls.getWxStep03Url(isBind));
        request.addQueryStringParameter("uids",uid);
        request.addQueryStringParameter("step", ""+stepCount);
        // The account token is sent under the key "sg".
        request.addQueryStringParameter("sg", accessToken);
        // Sync time is the UTC instant in milliseconds, sent as decimal text.
        request.addQueryStringParameter("syncTime", ""+utcTimeInMilli);
        x.http().get(request, new ResultCallbackAdapter<WeChatSportBindResult>(WeChatSportBindResult.class, callback));
    }

    //qq健康数据绑定
    public static void bindQqHealth(String accessToken, QqHealthUserInfoResult qqHealthUserInfoResult, final NetCallback<StateResult> callback){
        RequestParams request = NetRequestParams.create(ApiUrls.getQqStep01Url());
        // The app's own token goes under "uids", while the accessToken field carries the token
        // taken from the QQ health result.
        request.addQueryStringParameter("uids",accessToken);
        request.addQueryStringParameter("accessToken", qqHealthUserInfoResult.getAccessToken());
        // The expiration is sent in seconds, as given by getExpirationDateInSecond.
        request.addQueryStringParameter("expirationDate", ""+qqHealthUserInfoResult.getExpirationDateInSecond());
        request.addQueryStringParameter("openid", qqHealthUserInfoResult.getOpenid());
        x.http().get(request, new ResultCallbackAdapter<StateResult>(StateResult.class, callback));
    }

    public static void getQqHealthCallback(String accessToken, final NetCallback<QqHealthCallBackResult> callback){
        RequestParams request = NetRequestParams.create(ApiUrls.getQqStep02Url());
        // Identifies the user with the app token under "uids", as bindQqHealth does.
        request.addQueryStringParameter("uids",accessToken);
        x.http().get(request, new ResultCallbackAdapter<QqHealthCallBackResult>(QqHealthCallBackResult.class, callback));
    }

    //绑定第三方账号
    public static void bindOpenId(String openId, String loginType, String accessToken, String thirdNickName, final NetCallback<UserDataResult> callback) {
        RequestParams request = NetRequestParams.create(ApiUrls.getAccountBindOpenIdUrl());
        request.addBodyParameter("loginType", loginType);
        request.addBodyParameter("openId", openId);
        request.addBodyParameter("accessToken", accessToken);
        request.addBodyParameter("thirdNickName", thirdNickName);
        x.http().post(request, new ResultCallbackAdapter<UserDataResult>(UserDataResult.class, callback));
    }

    public static void bindMobile(String mobile, String checkCode, String accessToken, String pwd, String loginType, final NetCallback<UserDataResult> callback) {
        // The password is reduced to a 32-character MD5 digest before sending, unlike registerUser
        // and resetPassword, which send it unchanged.
        String p = CommonUtils.md5(pwd, 32);
        RequestParams request = NetRequestParams.create(ApiUrls.getAccountBindMobileUrl());
        request.addBodyParameter("mobile", mobile);
        request.addBodyParameter("checkCode", checkCode);
        request.addBodyParameter("accessToken", accessToken);
        request.addBodyParameter("pwd", p);
        request.addBodyParameter("loginType", loginType);
        x.http().post(request, new ResultCallbackAdapter<UserDataResult>(UserDataResult.class, callback));
    }

    public static void changeMobile(String mobile, String checkCode, String accessToken, final NetCallback<UserDataResult> callback) {
        // Only the new number, its check code and the token are sent; no password is involved.
        RequestParams request = NetRequestParams.create(ApiUrls.getChangePhoneNumberUrl());
        request.addBodyParameter("mobile", mobile);
        request.addBodyParameter("checkCode", checkCode);
        request.addBodyParameter("accessToken", accessToken);
        x.http().post(request, new ResultCallbackAdapter<UserDataResult>(UserDataResult.class, callback));
    }

    public static void getRegisterDate(String accessToken, final NetCallback<RegisterDateEntity> callback) {
        RequestParams request = NetRequestParams.create(ApiUrls.getRegDateByTokenUrl());
        request.addBodyParameter("accessToken", accessToken);
        // The response is parsed straight into RegisterDateEntity rather than into a result
        // wrapper class.
        x.http().get(request, new ResultCallbackAdapter<RegisterDateEntity>(RegisterDateEntity.class, callback));
    }
}

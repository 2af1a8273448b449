/*
 * Builds the addresses of the app's server calls and web pages. A single lazily created instance
 * holds the server base address and an optional listener for invalid tokens. Most methods start
 * from that base and add a fixed action path, while others parse a fixed absolute address and
 * ignore the base. The static address methods return a new Uri.Builder that callers may extend,
 * except getQueryVersionUrl, which returns a finished String; setBaseUrl must run before any
 * base-relative address is built, or the result has no scheme or host.
 */
package com.yf.smart.weloopx.core.model.net.url;

import android.net.Uri;

import com.yf.lib.sport.config.SportConfig;

public class ApiUrls {

    /**
     * Read again on every baseBuilder call, so a later setBaseUrl changes only builders made after
     * it.
     */
    private String baseUrl = "";
    /**
     * Null unless set; ResultCallbackAdapter calls it for codes 1019 and 1032 instead of the
     * request's own failure callback.
     */
    private TokenInvalidListener tokenInvalidListener;

    private ApiUrls() {
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class Holder {
        static final ApiUrls INSTANCE = new ApiUrls();
    }

    /**
     * Always returns the same object, which holds the only base address and listener.
     */
    public static ApiUrls getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Each call parses the current base address afresh, so every caller gets an independent
     * builder it can change freely.
     */
    public static Uri.Builder baseBuilder() {
        return buildUri(getInstance().baseUrl);
    }

    /**
     * Uri.parse is lenient and does not throw on a malformed address; problems only show once the
     * built Uri is used.
     */
    public static Uri.Builder buildUri(String url) {
        return Uri.parse(url).buildUpon();
    }

    /**
     * Base-relative: the result depends on the base address set at the time of the call.
     */
    public static Uri.Builder getFirmwareGjUrl() {
        // appendEncodedPath adds the text as already encoded, so the ! and * in these action paths
        // are not percent-escaped.
        return baseBuilder().appendEncodedPath("/firmware!getGJ.do");
    }

    public static Uri.Builder getUploadSourceDataUrl() {
        return baseBuilder().appendEncodedPath("/synchrolabel!*uploadSourceData.do");
    }

    public static String getQueryVersionUrl() {
        // Joins the builder's string form and the path by plain concatenation instead of appending
        // a segment, so this returns a String; e.g. a base ending in /api gives
        // .../api/firmware!queryVersion.do.
        return baseBuilder() + "/firmware!queryVersion.do";
    }

    public static Uri.Builder getMyHomePageUrl() {
        return baseBuilder().appendEncodedPath("/userAction!myHomePage.do");
    }

    public static Uri.Builder getAccountInfoUrl() {
        return baseBuilder().appendEncodedPath("/userAction!accountInfo.do");
    }

    public static Uri.Builder getHelpUrl() {
        // A fixed absolute address; setBaseUrl does not affect it.
        return buildUri("https://static.vendor.example/app/app.html?systype=android&option=help/index");
    }

    public static Uri.Builder getTokenIsValidUrl() {
        return baseBuilder().appendEncodedPath("/userAction!tokenIsValid.do");
    }

    public static Uri.Builder getDownloadSourceDataUrl() {
        return baseBuilder().appendEncodedPath("/synchrolabel!*downloadSourceData.do");
    }

    public static Uri.Builder getUploadLabelDetailsUrl() {
        return baseBuilder().appendEncodedPath("/synchrolabel!*uploadLabelDetails.do");
    }

    public static Uri.Builder getUserCareerDateUrl() {
        return baseBuilder().appendEncodedPath("/count!getUserCareerDate.do");
    }

    public static Uri.Builder getLabelsByModeUrl() {
        return baseBuilder().appendEncodedPath("/count!getLabelsByMode.do");
    }

    public static Uri.Builder getWatchfaceListUrl() {
        return baseBuilder().appendEncodedPath("/watchfaceAction!getWatchfaceList.do");
    }

    public static Uri.Builder getWatchfaceInfoUrl() {
        return baseBuilder().appendEncodedPath("/watchfaceAction!getWatchfaceInfo.do");
    }

    public static Uri.Builder getDownloadWatchfaceSuccessUrl() {
        return baseBuilder().appendEncodedPath("/watchfaceAction!downLoadWatchfaceSuccess.do");
    }

    public static Uri.Builder getMessageUrl() {
        return baseBuilder().appendEncodedPath("/messageAction!getMessage.do");
    }

    public static Uri.Builder getHasFriendRequestUrl() {
        return baseBuilder().appendEncodedPath("/friendAction!isHaveFriendRequest.do");
    }

    public static Uri.Builder getClearFriendRequestUrl() {
        return baseBuilder().appendEncodedPath("/friendAction!clearFriendRequest.do");
    }

    // 用户登录入口
    public static Uri.Builder getUserLoginUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!userLogin.do");
    }

    // 第三方登录接口
    public static Uri.Builder getThirdLoginUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!thirdLogin.do");
    }

    // 退出登录
    public static Uri.Builder getLogoutUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!logout.do");
    }

    // 忘记密码
    public static Uri.Builder getResetPwdUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!resetPwd.do");
    }

    // 用户注册
    public static Uri.Builder getUserRegisterUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!userRegister.do");
    }

    // 获取随机验证码
    public static Uri.Builder getRandomCodeUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!getRandomCode.do");
    }

    // 验证码接口
    public static Uri.Builder getVerifyCode2Url() {
        return baseBuilder().appendEncodedPath("/loginAction!getVerifyCode2.do");
    }

    // 手环激活
    public static Uri.Builder getActivateWristbandUrl() {
        return baseBuilder().appendEncodedPath("/userAction!activateWristband.do");
    }

    public static Uri.Builder getAppHelpUrl(boolean isSleep) {
        if (isSleep) {
            return buildUri("https://static.vendor.example/apphelp/apphelp.html");
        } else {
            return buildUri("https://static.vendor.example/apphelp/apphelp.html");
        }
    }

    public static Uri.Builder getWeather24Url() {
        return baseBuilder().appendEncodedPath("/weather!getWeather24.do");
    }

    public static Uri.Builder getReachStandardPointUrl() {
        return baseBuilder().appendEncodedPath("/synchrolabel!*reachStandardPoint.do");
    }

    public static Uri.Builder getWeatherCityCollectionUrl() {
        return baseBuilder().appendEncodedPath("/weather!*weatherCityCollection.do");
    }

    public static Uri.Builder getHaomaQueryUrl() {
        return buildUri("http://data.haoma.sogou.com/open_query.php");
    }

    public static Uri.Builder getErrorCodeUrl() {
        return buildUri("http://sys.vendor.example/Index/errcode");
    }

    public static Uri.Builder getUploadCallHarassUrl() {
        return baseBuilder().appendEncodedPath("/rateAndCall!*uploadCallHarass.do");
    }

    public static Uri.Builder getCallHarassRecordUrl() {
        return baseBuilder().appendEncodedPath("/rateAndCall!*getCallHarassRecord.do");
    }

    // 识别手环
    public static Uri.Builder getRecognitionUrl() {
        return buildUri("https://static.vendor.example/apphelp/recognition.html");
    }

    public static Uri.Builder getBannerUrl() {
        return buildUri("https://partnerbandsys.vendor.example/Index/banner");
    }

    public static Uri.Builder getDownloadVersionUrl() {
        return buildUri("http://sys.vendor.example/Index/httpdownloadversion");
    }

    public static Uri.Builder getPartnerStepOneUrl() {
        // The literal already carries a query with an empty mac value, so appendQueryParameter
        // adds further pairs after it with '&' rather than filling in that value.
        return buildUri("https://partnerwechat.vendor.example/partner/index/stepone.html?mac=#");
    }

    // 用户使用微信进行授权登陆，isDebug 为 true 时是测试环境，false 时是生产环境
    public static Uri.Builder getWxStep03Url(boolean isDebug) {
        if (isDebug) {
            // 测试环境
            return buildUri("https://wx.vendor.example/index.php/home/weixin/test03");
        } else {
            // 生产环境
            return buildUri("https://wx.vendor.example/index.php/home/weixin/step03");
        }
    }

    // QQ账号授权登陆步骤1
    public static Uri.Builder getQqStep01Url() {
        // Parses directly instead of going through buildUri, with the same result.
        return Uri.parse("http://wx.vendor.example/index.php/home/weixin/qq_step01").buildUpon();
    }

    // QQ账号授权登陆步骤2
    public static Uri.Builder getQqStep02Url() {
        return Uri.parse("http://wx.vendor.example/index.php/home/weixin/qq_step02").buildUpon();
    }

    // 账号绑定接口 账号绑定OpenId
    public static Uri.Builder getAccountBindOpenIdUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!accountBindOpenId.do");
    }

    // 账号绑定接口 账号绑定手机号 loginAction!accountBindMobile.do
    public static Uri.Builder getAccountBindMobileUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!accountBindMobile.do");
    }

    // 换绑手机号，修改用户手机号
    public static Uri.Builder getChangePhoneNumberUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!changePhoneNumber.do");
    }

    // 查询运动数据
    public static Uri.Builder getMotionStatisticsUrl() {
        return baseBuilder().appendEncodedPath("/count!motionStatistics.do");
    }

    // 通过token查询注册日期
    public static Uri.Builder getRegDateByTokenUrl() {
        return baseBuilder().appendEncodedPath("/loginAction!getRegDateByToken.do");
    }

    // 查询睡眠评分接口
    public static Uri.Builder getSleepScoreDetailUrl() {
        return baseBuilder().appendEncodedPath("/count!sleepScoreDetail.do");
    }

    public static Uri.Builder getSportsTargetsUrl() {
        return baseBuilder().appendEncodedPath("/count!getSportsTargets.do");
    }

    public static Uri.Builder getT3GuideUrl() {
        // Like the other fixed addresses, each call parses the literal again and gives a fresh
        // builder.
        return buildUri("http://vendor.example/help/t3guide/now2_wear.html");
    }

    /**
     * Also gives the new address to the sport library's server config.
     */
    public void setBaseUrl(String baseUrl) {
        // The address is stored and forwarded as given, with no check on its form.
        this.baseUrl = baseUrl;
        SportConfig.setServerBaseUrl(baseUrl);
    }

    public TokenInvalidListener getTokenInvalidListener() {
        return tokenInvalidListener;
    }

    /**
     * Passing null removes the listener, after which codes 1019 and 1032 reach each request's
     * onFailure again.
     */
    public void setTokenInvalidListener(TokenInvalidListener tokenInvalidListener) {
        this.tokenInvalidListener = tokenInvalidListener;
    }

    public static Uri.Builder getCheckUpdateUrl() {
        return baseBuilder().appendEncodedPath("/epoAction!checkUpdate.do");
    }

    public static Uri.Builder getLeapSecondUrl() {
        return baseBuilder().appendEncodedPath("/epoAction!leapSecond.do");
    }

    public static Uri.Builder getPartnerEquipListUrl() {
        return buildUri("https://partnerdevices.vendor.example/Index/partnerEquipList");
    }

    public static Uri.Builder getHelp634Url() {
        return buildUri("http://www.vendor.example/help/634.html");
    }

    public static Uri.Builder getAppIndexUrl() {
        return buildUri("http://www.vendor.example/app/index.html");
    }

    /**
     * Called with no arguments, so it carries no error code or request; one listener serves every
     * request.
     */
    public interface TokenInvalidListener {
        void onTokenInvalid();
    }
}

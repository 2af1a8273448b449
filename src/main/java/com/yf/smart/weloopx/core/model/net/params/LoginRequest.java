/*
 * Holds the sign-in values: mobile number and password, a login type, an open id and app key, and
 * the device id, app version, language, time zone, channel id, device token and coordinates.
 */
package com.yf.smart.weloopx.core.model.net.params;

public class LoginRequest {

    String mobile;
    String password;
    /**
     * Defaults to 0 when never set.
     */
    int loginType;
    /**
     * deviceId, appVersion, language, timeZone, channelId, deviceToken, longitude and latitude
     * have getters only; being package-private, they can still be set by code in this package.
     */
    String deviceId;
    String appVersion;
    String language;
    String timeZone;
    String openId;
    String appKey;
    // The app's client type, as the other sign-in requests send it.
    int clientType = 1;
    String channelId;
    String deviceToken;
    /**
     * Coordinates are kept as strings, so no number format is checked here.
     */
    String longitude;
    String latitude;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getClientType() {
        return clientType;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}

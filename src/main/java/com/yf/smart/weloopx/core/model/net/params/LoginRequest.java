package com.yf.smart.weloopx.core.model.net.params;

/**
 * Login form. deviceId, appVersion, language and timeZone have getters but no setters here, so
 * they are only set from inside this package.
 */
public class LoginRequest {

    String mobile;
    String password;
    int loginType;
    String deviceId;
    String appVersion;
    String language;
    String timeZone;
    String openId;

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
}

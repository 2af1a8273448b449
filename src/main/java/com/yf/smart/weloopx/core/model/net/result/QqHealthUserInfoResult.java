package com.yf.smart.weloopx.core.model.net.result;

/**
 * The QQ sign-in the user granted for QQ health: QQ's token, when it expires (epoch seconds) and
 * the user's QQ open id.
 */
public class QqHealthUserInfoResult {

    /**
     * QQ's own token, kept apart from the app server's accessToken in UserDataResult.
     */
    private String accessToken;
    /**
     * Epoch seconds. Compare with System.currentTimeMillis() / 1000 to tell whether accessToken
     * has run out.
     */
    private long expirationDateInSecond;
    private String openid;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpirationDateInSecond() {
        return expirationDateInSecond;
    }

    public void setExpirationDateInSecond(long expirationDateInSecond) {
        this.expirationDateInSecond = expirationDateInSecond;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}

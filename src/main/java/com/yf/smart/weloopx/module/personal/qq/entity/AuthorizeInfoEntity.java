/*
 * Holds one QQ authorization (access token, open id and expiry in seconds since the epoch) and
 * decides from it whether the account is bound or expired, comparing against the clock in whole
 * seconds.
 */
package com.yf.smart.weloopx.module.personal.qq.entity;

import android.text.TextUtils;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

public class AuthorizeInfoEntity extends IsGson{

    /**
     * The empty defaults mean that a fresh entity is neither bound nor out of date.
     */
    private String accessToken = "";
    private String openId = "";
    private long expireDateInSecond;

    public void set(String accessToken, String openId, long expireDateInSecond) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.expireDateInSecond = expireDateInSecond;
    }

    /**
     * Example: with expireDateInSecond 1000 and the clock at 1001 s, this returns true. The
     * literal close in either field, compared ignoring case, or an empty field gives false.
     */
    public boolean isOutOfDate() {

        if ("close".equalsIgnoreCase(accessToken) || "close".equalsIgnoreCase(openId)) {
            return false;
        }

        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            return false;
        }
        return expireDateInSecond < System.currentTimeMillis() / 1000;
    }

    /**
     * This is not simply the opposite of isOutOfDate, because empty fields make both methods
     * false. An expiry equal to the current second still counts as bound.
     */
    public boolean isBound() {

        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId) ) {
            return false;
        }

        if ("close".equals(accessToken) || "close".equals(openId) ) {
            return false;
        }

        return expireDateInSecond >= System.currentTimeMillis() / 1000;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpireDateInSecond() {
        return expireDateInSecond;
    }

    /**
     * Negative once the expiry has passed; for example, expiry 1000 at 1030 s gives -30.
     */
    public long getCurrentExpireDurationInSecond() {
        return getExpireDateInSecond() - System.currentTimeMillis() / 1000;
    }
}

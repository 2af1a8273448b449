package com.yf.smart.weloopx.module.login.entity;

/**
 * WeChat's answer to the exchange of an authorization code (sns/oauth2/access_token), read by Gson
 * under WeChat's own field names.
 */
public class WeChatEntity {

    /**
     * Field names must match WeChat's JSON keys; Gson fills fields by name.
     */
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}

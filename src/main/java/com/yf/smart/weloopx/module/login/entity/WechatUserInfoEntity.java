package com.yf.smart.weloopx.module.login.entity;

/**
 * The WeChat user's profile (sns/userinfo), read by Gson under WeChat's own field names. sex is
 * "1" for male and "2" for female.
 */
public class WechatUserInfoEntity {

    /**
     * Field names must match WeChat's JSON keys. A renamed field is left null by Gson.
     */
    private String nickname;
    private String sex;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}

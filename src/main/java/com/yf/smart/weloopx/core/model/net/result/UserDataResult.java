/*
 * Holds one account answer on top of the common result fields. Every field can be read through a
 * getter, but only mobile and openId can be set afterwards, so the other fields keep what the
 * answer filled in. The whole object is the caller's single source for token, id, profile and
 * binding state after each account action.
 */
package com.yf.smart.weloopx.core.model.net.result;

/**
 * The account the server returns after login, registration, password reset and bindings: token,
 * user id, profile values and binding flags. Negative numbers mean "not sent".
 */
public class UserDataResult extends ServerResult {

    private String userId;
    private String accessToken;
    private String mobile;
    private String openId;
    private String regDate;
    private String nickname;
    private String birthday;
    private String headPicUrl;
    /**
     * stature, sex, weight, setTargetValue and bindBong start at -1, so a caller can tell a value
     * left out of the answer from a real 0. The booleans start false, so a missing flag reads the
     * same as false, and missing texts stay null.
     */
    private int stature = -1;
    private int sex = -1;
    private int weight = -1;
    private int setTargetValue = -1;
    private String bindMAC;
    private int bindBong = -1;
    private boolean newUser;
    private boolean bindWX;
    private boolean bindQQ;
    private String wxNickName;
    private String qqNickName;
    private String saveParseInfo;
    private String yfFlag;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * mobile and openId are the only fields with setters, so these two are the ones a caller can
     * overwrite after the answer is built, for example after a later binding.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public int getStature() {
        return stature;
    }

    public int getSex() {
        return sex;
    }

    public int getWeight() {
        return weight;
    }

    public int getSetTargetValue() {
        return setTargetValue;
    }

    public String getBindMAC() {
        return bindMAC;
    }

    public int getBindBong() {
        return bindBong;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isBindWX() {
        return bindWX;
    }

    public boolean isBindQQ() {
        return bindQQ;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public String getSaveParseInfo() {
        return saveParseInfo;
    }

    public String getYfFlag() {
        return yfFlag;
    }
}

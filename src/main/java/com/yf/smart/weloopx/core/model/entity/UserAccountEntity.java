package com.yf.smart.weloopx.core.model.entity;

import java.io.File;

/**
 * The writable user: UserReaderEntity's fields with the setters the login, profile and database
 * code fill them through.
 */
public class UserAccountEntity extends UserReaderEntity {

    /**
     * Birth year used when the user has not set one; the user table reads a stored "null" back as
     * this year too.
     */
    private static final int DEFAULT_BIRTH = 1980;

    /**
     * One fixed year for every user, so a stored "null" and a real birth year of 1980 look the
     * same.
     */
    public static int getDefaultBirth() {
        return DEFAULT_BIRTH;
    }

    /**
     * No setter checks its value; ranges and formats are the caller's concern.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public void setBindToBong(int bindToBong) {
        this.bindToBong = bindToBong;
    }

    public void setHeadPicAddress(String headPicAddress) {
        this.headPicAddress = headPicAddress;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public void setCalorieValue(int calorieValue) {
        this.calorieValue = calorieValue;
    }

    public void setBindDevice(String bindDevice) {
        this.bindDevice = bindDevice;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    /**
     * Only assigns the field; nothing here tells the token listeners.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setHeadPic(File headPic) {
        this.headPic = headPic;
    }
}

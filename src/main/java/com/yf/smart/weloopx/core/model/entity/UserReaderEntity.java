/*
 * Abstract base holding a user's account, profile, login, third-party binding and location data,
 * with getters for most fields and setters for a few. getUserEntity copies the object through
 * clone, which uses Object.clone's field-by-field shallow copy. The strings, the Date and the File
 * are therefore shared between original and copy, but reassigning a field on one leaves the other
 * unchanged. main demonstrates this with the access token.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.File;
import java.util.Date;

public abstract class UserReaderEntity extends IsGson implements Cloneable {
    //用户基础数据
    String userId = "";//服务器返回的用户Id

    //注册信息
    String registerDate;//用户的注册时间

    /**
     * These int flags start at -1, outside the 0 and 1 values their comments list, so -1 marks a
     * value not yet received.
     */
    int isNewUser = -1;//是否是第一次注册，1是第一次，0不是第一次注册
    int bindToBong = -1;//是否已经绑定了手环,1:绑定，0:未绑定
    int bindToWeChat = -1;//是否绑定了微信
    String wxNickName;
    int bindToQQ = -1;//是否绑定了QQ
    String qqNickName;
    //用户资料
    String headPicAddress;//用户头像地址
    String nickname;//用户昵称
    /**
     * This field is private, unlike the package-visible fields around it. It starts at 0, so an
     * account never given a unit reads as SI.
     */
    private int unit = 0;//用户单位0SI,1IMPERIAL,2 NOT_SET;
    int sex = -1;//1:男 2:女

    int stature = -1;//用户身高
    int weight = -1;//用户体重
    int stepValue = -1;//用户步数目标
    int calorieValue = -1;//用户卡路里
    String bindDevice;//绑定设备的mac地址
    String birthday;//用户生日

    //用户第三方账号信息
    int userType = -1;//0本地登录,1第三方登录
    String openId;//第三方账号

    //用户本地登录信息
    String mobile;//用户手机号
    String email;//用户邮箱
    /**
     * pwd, oldPwd and newPwd are separate fields, so a password change can carry the old and new
     * values in one object.
     */
    String pwd;
    String oldPwd;//用户老密码
    String newPwd;//用户新密码
    String checkCode;//用户验证码
    String checkCodeResult;//验证码结果
    Date happenDate;

    //app登录信息
    String accessToken;//app token值
    int clientType = -1;//客户端类型
    String channelId;//渠道id，可以通过此渠道号跟踪发行渠道
    String deviceToken;//推送token

    //GPS定位信息
    String latitude;//纬度
    String longitude;//经度
    /**
     * Sets a token and id on one entity, copies it, then changes the copy's token. The original
     * still prints its first token, which shows the copy has its own fields.
     */
    public static void main(String args[]){
        UserAccountEntity userAccountEntity = new UserAccountEntity();
        userAccountEntity.setAccessToken("1233333");
        userAccountEntity.setUserId("me");
        System.out.println(userAccountEntity.getAccessToken() + ":1:" + userAccountEntity.getUserId());

        UserAccountEntity userAccountEntity1 = userAccountEntity.getUserEntity();
        userAccountEntity1.setAccessToken("55555555");
        System.out.println(userAccountEntity.getAccessToken() + ":2:" + userAccountEntity.getUserId());
        System.out.println(userAccountEntity1.getAccessToken() + ":3:" + userAccountEntity1.getUserId());
    }
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public int getUserType() {
        return userType;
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

    public String getAccessToken() {
        return accessToken;
    }


    public File getHeadPic() {
        return headPic;
    }


    /**
     * Declared after its getter, which Java allows. This class has no setter for it, so it stays
     * null until assigned directly.
     */
    File headPic;//用户上传的头像

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public int getStature() {
        return stature;
    }

    public int getWeight() {
        return weight;
    }


    public String getBirthday() {
        return birthday;
    }

    public int getAgeInYear() {
        // Passes the raw birthday string to TimeUtil.yearsSince for the age calculation; this
        // class does no parsing of its own.
        return TimeUtil.yearsSince(birthday);
    }

    public Date getHappenDate() {
        return happenDate;
    }

    public String getHeadPicAddress() {
        return headPicAddress;
    }

    public String getBindDevice() {
        return bindDevice;
    }

    public int getBindToBong() {
        return bindToBong;
    }

    public int getStepValue() {
        return stepValue;
    }

    public UserAccountEntity getUserEntity() {
        // The cast requires the runtime object to be a UserAccountEntity; any other subclass
        // throws ClassCastException here.
        return (UserAccountEntity) this.clone();
    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            // If cloning fails, the stack trace is printed and null is returned, so getUserEntity
            // then returns null as well.
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return obj;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getBindToQQ() {
        return bindToQQ;
    }

    public void setBindToQQ(int bindToQQ) {
        this.bindToQQ = bindToQQ;
    }

    public int getBindToWeChat() {
        return bindToWeChat;
    }

    public void setBindToWeChat(int bindToWeChat) {
        this.bindToWeChat = bindToWeChat;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public void setQqNickName(String qqNickName) {
        this.qqNickName = qqNickName;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

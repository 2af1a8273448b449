/*
 * Holds one incoming-call record for the call firewall and converts it into an
 * IncomingCrankCallEntity. Most fields are public and also have getters and setters, so callers
 * may write them either way; only isConnectedPhone is private, and it starts at 0.
 * toCrankCallEntity reads the number, name and area from its argument but the type and tag from
 * this object's signType, so every field comes from one record only when the argument is this
 * object.
 */
package com.yf.smart.weloopx.core.model.entity.firewall;

import com.yf.smart.weloopx.core.model.spam.SpamClassifier;

import java.io.Serializable;

/**
 * <p/>
 * 来电记录实体
 */
public class IncomingCallRecordEntity implements Serializable
{

    // 电话
    public String  phoneNum;
    // 电话名称
    public String  phoneName;
    // 所属地
    public String  belongArea;
    // 来电日期
    public long     incomingDate;
    // 标记类型
    public int     signType;
    // 认证状态
    public int     signState;
    // 处理状态
    public int     isHandle;
    private int isConnectedPhone = 0;


    /**
     * Builds a new entity on each call. The argument must be non-null, because its getters are
     * called without a check.
     */
    public IncomingCrankCallEntity toCrankCallEntity(IncomingCallRecordEntity incomingCallRecordEntity)
    {
        IncomingCrankCallEntity incomingCrankCallEntity = new IncomingCrankCallEntity();

        incomingCrankCallEntity.setNumber(incomingCallRecordEntity.getPhoneNum());
        incomingCrankCallEntity.setName(incomingCallRecordEntity.getPhoneName());

        incomingCrankCallEntity.setType(signType);
        // The tag is the category name that SpamClassifier returns for the same signType, so type
        // and tag always match.
        incomingCrankCallEntity.setTag(SpamClassifier.categoryName(signType));

        // The source field is fixed at 0 for every record converted here.
        incomingCrankCallEntity.setFrom(0);

        // Stamped with the time of conversion, not with incomingDate.
        incomingCrankCallEntity.setDate(System.currentTimeMillis());
        incomingCrankCallEntity.setAddress(incomingCallRecordEntity.getBelongArea());

        return incomingCrankCallEntity;

    }

    @Override
    public String toString() {

        // Lists every field for logging, including the private isConnectedPhone.
        return " phoneNum = "+ phoneNum +", phoneName = "+ phoneName +", belongArea = "+
                belongArea + ", incomingDate = " + incomingDate +", signType = "+ signType +
                ", signState = "+ signState +", isConnectedPhone = "+ isConnectedPhone +
                ", isHandle = "+ isHandle ;
    }

    public String getPhoneNum ()
    {
        return phoneNum;
    }

    public void setPhoneNum (String phoneNum)
    {
        this.phoneNum = phoneNum;
    }

    public String getPhoneName()
    {
        return phoneName;
    }

    public void setPhoneName(String phoneName)
    {
        this.phoneName = phoneName;
    }

    public String getBelongArea()
    {
        return belongArea;
    }

    public void setBelongArea(String belongArea)
    {
        this.belongArea = belongArea;
    }

    public long getIncomingDate()
    {
        return incomingDate;
    }

    public void setIncomingDate(long incomingDate)
    {
        this.incomingDate = incomingDate;
    }

    public int getSignType()
    {
        return signType;
    }

    public void setSignType(int signType)
    {
        this.signType = signType;
    }

    public int getSignState()
    {
        return signState;
    }

    public void setSignState(int signState)
    {
        this.signState = signState;
    }

    public int getIsHandle()
    {
        return isHandle;
    }

    public void setIsHandle(int isHandle)
    {
        this.isHandle = isHandle;
    }

    public int getIsConnectedPhone()
    {
        return isConnectedPhone;
    }

    public void setIsConnectedPhone(int isConnectedPhone)
    {
        this.isConnectedPhone = isConnectedPhone;
    }
}

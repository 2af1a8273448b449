/*
 * Carries the two user ids of a friend request: the user who asks and the user being asked. Both
 * start as empty strings rather than null, so the getters return "" until the setters are called.
 */
package com.yf.smart.weloopx.core.model.entity.friend;

/**
 * <p/>
 * 申请好友实体
 */
public class ApplyFriendEntity
{

    /**
     * 我的id
     */
    private String myUserId = "";
    /**
     * 申请的id
     */
    private String beApplyUserId = "";

    public ApplyFriendEntity()
    {
    }


    public String getMyUserId()
    {
        return myUserId;
    }

    public void setMyUserId(String myUserId)
    {
        this.myUserId = myUserId;
    }

    public String getBeApplyUserId()
    {
        return beApplyUserId;
    }

    public void setBeApplyUserId(String beApplyUserId)
    {
        this.beApplyUserId = beApplyUserId;
    }
}

/*
 * Plain holder with a getter and setter per field and no logic; every field is a String, including
 * both times, so nothing is parsed or checked here.
 */
package com.yf.smart.weloopx.core.model.entity;

/**
 * A notification message from the server, as kept in table_notification.
 */
public class MessageEntity {

    private String msgType;
    private String content;
    /**
     * msgTime and msgCreateTime keep whatever text they are given; their format is set by the code
     * that fills them.
     */
    private String msgTime;
    private String msgCreateTime;
    private String picUrl;
    private String pageUrl;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgCreateTime() {
        return msgCreateTime;
    }

    public void setMsgCreateTime(String msgCreateTime) {
        this.msgCreateTime = msgCreateTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}

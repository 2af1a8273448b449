/*
 * Adds a message list to the common result fields; getMsgList() hands back the held list itself,
 * which is null if it was never filled.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.MessageEntity;

import java.util.ArrayList;

/**
 * The user's notification messages.
 */
public class MessageNotificationResult extends ServerResult {

    private ArrayList<MessageEntity> msgList;

    public ArrayList<MessageEntity> getMsgList() {
        return msgList;
    }
}

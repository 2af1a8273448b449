/*
 * Abstract message facade. loadMessages delivers an ArrayList of MessageEntity and getUnreadCount
 * delivers an Integer, both through ResultCallback.onSuccess, while markRead reports through a
 * CompletionCallback. getInstance returns one MessageModelImpl, created on the first call.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.MessageEntity;
import com.yf.smart.weloopx.core.model.cache.MessageModelImpl;

import java.util.ArrayList;

public abstract class MessageManager {

    public abstract void loadMessages(ResultCallback<ArrayList<MessageEntity>> callback);

    public abstract void markRead(CompletionCallback callback);

    public abstract void setUserModel(UserManager userModel);

    public abstract void init(Context context);

    public abstract void getUnreadCount(ResultCallback<Integer> callback);

    public static MessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final MessageManager INSTANCE = new MessageModelImpl();
    }
}

/*
 * Fetches message notifications and the unread count for the current user, and sends a mark-read
 * request, passing each outcome to the caller's callback. Each public call first checks that a
 * user is set and holds a token. If not, it reports state 1019 with an empty message and makes no
 * network call. A successful message load is written to per-user storage and then read back, so
 * callers receive the stored list rather than the raw response.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;

import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.MessageManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.MessageEntity;
import com.yf.smart.weloopx.core.model.net.UserNetRequest;
import com.yf.smart.weloopx.core.model.net.result.MessageNotificationResult;
import com.yf.smart.weloopx.core.model.net.result.MsgNotiNumServerResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao2.MessageNotificationDBUtil;

import java.util.ArrayList;

/**
 * Message operations for the current user. setUserModel must run after init and before any other
 * call, so that context, userModel and messageStorage are all set.
 */
public class MessageModelImpl extends MessageManager {
    Context context;
    private UserManager userModel;
    /**
     * Created by setUserModel and tied to that user's id. loadMessages writes to it and reads from
     * it.
     */
    MessageNotificationDBUtil messageStorage;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void setUserModel(UserManager listener) {
        this.userModel = listener;
        // Storage is bound to the user name read at this moment. A different user needs another
        // setUserModel call to get storage of its own.
        messageStorage = new MessageNotificationDBUtil(context, listener.getUserId());
    }

    @Override
    public void loadMessages(final ResultCallback<ArrayList<MessageEntity>> callback) {
        // The same guard opens every method here. A missing user model or an empty token
        // short-circuits to 1019.
        if (userModel != null && !userModel.isLoggedOut()) {
            UserNetRequest.getMessageNotifications(userModel.getAccessToken(), new NetCallback<MessageNotificationResult>() {
                @Override
                public void onSuccess(MessageNotificationResult result) {
                    // The response is saved before querying, so the returned list includes what
                    // just arrived. The list is read back through queryMessages with the fixed
                    // argument "14".
                    messageStorage.saveMessages(result);
                    callback.onSuccess(messageStorage.queryMessages("14"));
                }

                @Override
                public void onResult(int state, String stateMessage) {
                    callback.onResult(state, stateMessage);
                }
            });
        } else {
            // 1019 is the state this class reports when there is no usable login. getUnreadCount
            // and markRead report the same value.
            callback.onResult(1019, "");
        }
    }

    @Override
    public void getUnreadCount(final ResultCallback<Integer> callback) {
        if (userModel != null && !userModel.isLoggedOut()) {
            UserNetRequest.getMessageNotiNum(userModel.getAccessToken(), new NetCallback<MsgNotiNumServerResult>() {
                @Override
                public void onSuccess(MsgNotiNumServerResult result) {
                    // The server's count is passed through unchanged.
                    callback.onSuccess(result.getCount());
                }

                @Override
                public void onResult(int state, String stateMessage) {
                    callback.onResult(state, stateMessage);
                }
            });
        } else {
            callback.onResult(1019, "");
        }
    }

    @Override
    public void markRead(final CompletionCallback callback) {
        if (userModel != null && !userModel.isLoggedOut()) {
            // Marking read is done through clearFriendRequests. On success the response body is
            // ignored and only completion is signalled.
            UserNetRequest.clearFriendRequests(userModel.getAccessToken(), new NetCallback<ServerResult>() {
                @Override
                public void onSuccess(ServerResult result) {
                    callback.onComplete();
                }

                @Override
                public void onResult(int state, String stateMessage) {
                    callback.onResult(state, stateMessage);
                }
            });
        } else {
            callback.onResult(1019, "");
        }
    }
}

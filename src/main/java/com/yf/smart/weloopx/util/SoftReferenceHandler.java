/*
 * Handler that holds its message callback through a SoftReference, so the callback can be
 * collected under memory pressure. Messages that arrive after that, or when the callback was null,
 * are dropped.
 */
package com.yf.smart.weloopx.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

public class SoftReferenceHandler extends Handler {

    public interface MessageCallback {
        void handle(Message msg);
    }

    public SoftReferenceHandler(MessageCallback callback){
        if (callback!=null) {
            this.callback = new SoftReference<>(callback);
        }
    }

    private SoftReference<MessageCallback> callback;

    @Override
    public void handleMessage(Message msg) {
        if (callback!=null){
            MessageCallback callback1 = callback.get();
            if (callback1!=null){
                callback1.handle(msg);
            }
        }
    }
}

/*
 * Immutable event carrying one int id, stored in msgId from the msgTextId argument.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class SyncDataUploadingMsgEvent extends BaseEvent {
    public final int msgId;

    public SyncDataUploadingMsgEvent(int msgTextId) {
        this.msgId = msgTextId;
    }
}

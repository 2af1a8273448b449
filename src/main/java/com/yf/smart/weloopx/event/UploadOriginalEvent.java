/*
 * Immutable event carrying one of four UploadState values; the constructor does not reject null.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class UploadOriginalEvent extends BaseEvent {
    public final UploadState state;

    public UploadOriginalEvent(UploadState state) {
        this.state = state;
    }

    public enum UploadState {
        doing, fail, success, request
    }
}

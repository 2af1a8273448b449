package com.yf.lib.bluetooth.protocol.callback;

import com.yf.lib.bluetooth.protocol.model.CameraStatus;

/**
 * Lifecycle of a single transaction, plus camera status updates.
 */
public interface TransactionCallback {
    void onStart();
    void onFinish();
    void onCameraStatus(CameraStatus status);
    void onComplete();
    void onAbort();
    void onFailure();
    void onTimeout();
}

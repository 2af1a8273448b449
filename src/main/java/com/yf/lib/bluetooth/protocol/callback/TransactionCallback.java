package com.yf.lib.bluetooth.protocol.callback;

import com.yf.lib.bluetooth.protocol.model.CameraStatus;

/**
 * Lifecycle of a single transaction: its data, completion, an error, a timeout, or a refusal
 * while the device is in a running or riding session.
 */
public interface TransactionCallback {
    void onStart();
    void onData(CameraStatus status);
    void onComplete();
    void onError();
    void onRunningTraining();
    void onRidingMode();
    void onTimeout();
}

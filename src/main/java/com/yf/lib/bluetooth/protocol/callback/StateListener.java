package com.yf.lib.bluetooth.protocol.callback;

/**
 * Outcome callbacks of a transaction: sent, success, failure and timeout.
 */
public interface StateListener {
    void onSend();

    void onSuccess();

    void onFailure();

    void onTimeout();
}

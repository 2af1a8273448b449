package com.yf.lib.bluetooth.protocol.callback;

/**
 * Connection lifecycle callbacks. Transactions in this package reuse them for send, success,
 * failure and timeout.
 */
public interface StateListener {
    void onConnect();

    void onPause();

    void onResume();

    void onDisconnect();
}

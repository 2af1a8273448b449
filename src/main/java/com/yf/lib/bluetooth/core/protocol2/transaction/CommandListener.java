package com.yf.lib.bluetooth.core.protocol2.transaction;

/**
 * Told how a setting command went: sent, acknowledged by the device, refused, or left
 * unanswered.
 */
public interface CommandListener {

    void onStart();

    void onSuccess();

    void onError();

    void onTimeout();
}

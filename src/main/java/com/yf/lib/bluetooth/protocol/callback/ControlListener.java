package com.yf.lib.bluetooth.protocol.callback;

import com.yf.lib.bluetooth.command.StopCode;

/**
 * Receives control notifications: a mode, a reset, key/value pairs and stop codes.
 */
public interface ControlListener {
    void onStatus(int mode);

    void onReset();

    void onValue(int key, int value);

    void onData(StopCode data);
}

package com.yf.lib.bluetooth.protocol.callback;

import com.yf.lib.bluetooth.command.StopCode;

/**
 * Receives a font check's notifications: its final status, the start of a repair, progress and
 * errors.
 */
public interface ControlListener {
    void onStatus(int mode);

    void onRepairStart();

    void onProgress(int total, int current);

    void onError(StopCode stopCode);
}

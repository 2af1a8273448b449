/*
 * Callbacks reporting a firmware transfer's start, byte progress, validation, success and error.
 */
package com.yf.lib.bluetooth.protocol.dfu;

public interface TransferListener {

    void onStart();

    void onProgress(long traffic);

    void onValidated();

    void onSuccess();

    void onError(int errorCode);
}

/*
 * Callback interface that receives one log text message per call.
 */
package com.yf.lib.w4.sport;

public interface W4LogReceiver {
    void onLogMessage(String message);
}

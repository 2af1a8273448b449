package com.yf.lib.bluetooth.connector;

/**
 * Why a connection state was entered: no error, or a connect attempt that failed or timed out.
 */
public enum ConnectionError {
    NONE,
    /**
     * TIMEOUT stands for both a failed and a timed-out connect attempt; no other failure value
     * exists.
     */
    TIMEOUT
}

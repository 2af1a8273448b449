/*
 * Receives an integer result code and optional data from EpoCache.download.
 */
package com.yf.smart.weloopx.core.model.storage.epocache;

public interface EpoCallback {
    void onResult(int code, Object data);
}

/*
 * Extends the final-result callback with start and progress notifications.
 */
package com.yf.lib.bluetooth.transaction2;

public interface TransactionListener extends TransactionCallback {
    void onStart();

    void onProgress(long total, long curr);
}

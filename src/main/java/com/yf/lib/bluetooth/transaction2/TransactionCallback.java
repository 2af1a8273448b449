/*
 * Receives a transaction's final outcome together with the result object it set.
 */
package com.yf.lib.bluetooth.transaction2;

public interface TransactionCallback {
    void onResult(TransactionResult result, Object data);
}

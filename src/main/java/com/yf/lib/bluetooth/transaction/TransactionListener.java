package com.yf.lib.bluetooth.transaction;

/**
 * 事务监听
 */
public interface TransactionListener {
    /**
     * Lifecycle callbacks for one transaction, from start through progress to a result:
     * success, error, cancel or timeout.
     */
    void onStart();
    void onProgress(int progress, int max);
    void onSuccess();
    void onError();
    void onCancel();
    void onTimeout();
}

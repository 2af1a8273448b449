package com.yf.lib.bluetooth.transaction;

/**
 * 事务监听
 */
public interface TransactionListener {
    /**
     * Lifecycle callbacks for one transaction, from start through progress and result to finish.
     */
    void onStart();
    void onProgress(int progress, int max);
    void onSuccess();
    void onFailure();
    void onCancel();
    void onFinish();
}

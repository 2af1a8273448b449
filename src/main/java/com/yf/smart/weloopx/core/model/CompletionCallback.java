package com.yf.smart.weloopx.core.model;

/**
 * Callback whose onComplete carries no value.
 */
public abstract class CompletionCallback extends BaseCallback {

    public abstract void onComplete();

    /**
     * Called when the work starts, before its result.
     */
    public void showLoading() {
    }

    /**
     * Called when the work is cancelled instead of finishing.
     */
    public void onCancel() {
    }

}

package com.yf.smart.weloopx.core.model;

/**
 * Callback whose onComplete carries no value.
 */
public abstract class CompletionCallback extends BaseCallback {

    public abstract void onComplete();

}

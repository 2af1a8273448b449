/*
 * Success callback carrying a typed value, while failures still go through BaseCallback's
 * onResult.
 */
package com.yf.smart.weloopx.core.model;

public abstract class ResultCallback<T> extends BaseCallback {

    public abstract void onSuccess(T t);

}

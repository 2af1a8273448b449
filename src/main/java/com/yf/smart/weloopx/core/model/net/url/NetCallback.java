package com.yf.smart.weloopx.core.model.net.url;

/**
 * onStart and onProgress are optional no-ops. Only success and failure must be handled.
 */
public abstract class NetCallback<T> {

    public void onStart() {

    }

    public void onProgress(long total, long current, boolean isDownloading) {

    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(int errorCode, String errInfo);
}

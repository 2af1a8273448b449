package com.yf.smart.weloopx.core.model.net.url;

/**
 * onStart and onProgress are optional no-ops. Only success must be handled; a failure goes to
 * whichever of onFailure, onError and onResult the subclass overrides.
 */
public abstract class NetCallback<T> {

    public void onStart() {

    }

    public void onProgress(long total, long current, boolean isDownloading) {

    }

    public abstract void onSuccess(T data);

    /**
     * Callers override one of onFailure, onError or onResult: each passes the failure on to the
     * next until one of them is overridden.
     */
    public void onFailure(int errorCode, String errInfo) {
        onError(errorCode, errInfo);
    }

    public void onError(int errorCode, String errInfo) {
        onResult(errorCode, errInfo);
    }

    public void onResult(int errorCode, String errInfo) {
    }
}

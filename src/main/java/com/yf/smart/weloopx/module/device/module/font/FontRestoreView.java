/*
 * Callbacks FontRestorePresenter uses to report restore progress, outcome, messages and
 * completion.
 */
package com.yf.smart.weloopx.module.device.module.font;

public interface FontRestoreView {

    void onProgress(long total, long progress);

    void onResult(boolean normal);

    void onMessage(String msg);

    void clearStateNotSaved();

    void onFinish();
}

/*
 * Receives a sync command's outcome as success or error, each with a message id.
 */
package com.yf.smart.weloopx.module.base.devicesync;

public interface CommandCallback {
    public void onSuccess(int messageId);
    public void onError(int messgeId);
}

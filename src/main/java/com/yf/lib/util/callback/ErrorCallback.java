/*
 * Callback that receives a TaskError describing a failure.
 */
package com.yf.lib.util.callback;

public interface ErrorCallback {
    void onError(TaskError error);
}

/*
 * Callback that receives the result value when a task succeeds.
 */
package com.yf.lib.util.callback;

public interface SuccessCallback<Result> {
    void onSuccess(Result result);
}

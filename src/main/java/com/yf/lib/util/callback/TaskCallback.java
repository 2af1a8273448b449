package com.yf.lib.util.callback;

/**
 * 异步任务回调接口，用于异步任务完成时调用
 *
 */
public interface TaskCallback<Progress, Result> extends ErrorCallback, SuccessCallback<Result> {
}

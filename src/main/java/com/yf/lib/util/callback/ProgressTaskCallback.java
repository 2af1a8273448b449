package com.yf.lib.util.callback;

/**
 * 以Integer为进度类型的任务回调
 */
public interface ProgressTaskCallback<Result> extends TaskCallback<Integer, Result> {
}

package com.yf.lib.bluetooth.command;

/**
 * YfBtTask forwards all three callbacks to the request's listener.
 */
public interface TaskListener {
    void onStart();

    void onProgress(long progress, long total);

    /**
     * @param stopCode
     * @param taskResult 该参数可能为null
     */
    void onStop(StopCode stopCode, TaskResult taskResult);
}

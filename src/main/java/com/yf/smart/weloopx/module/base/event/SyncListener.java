package com.yf.smart.weloopx.module.base.event;

/**
 * Receives progress from a SyncTask; msg is a string resource id.
 */
public interface SyncListener {
    /**
     * 同步结果
     *
     * @param result 同步结果
     *               0 表示同步成功
     *               负数 表示同步失败
     * @param msg    描述信息
     */
    void onProgress(int result, int msg);

    /**
     * 同步进度
     *
     * @param sumStep     总步骤数
     * @param currentStep 当前步骤
     * @param msg         描述信息
     */
    void onProgress(int sumStep, int currentStep, int msg);
}

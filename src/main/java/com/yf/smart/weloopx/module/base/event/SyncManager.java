package com.yf.smart.weloopx.module.base.event;

/**
 * Process-wide entry point for sync tasks; the instance is created lazily through the holder
 * class.
 */
public abstract class SyncManager {
    public static SyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 提交指定日期的同步任务
     * @param happenDate
     * @param listener
     * @return SyncTask 提交的 Task
     */
    public abstract SyncTask submitForDate(String happenDate, SyncListener listener);

    /**
     * 提交同步任务
     * @param task
     * @param listener
     * @return SyncTask 提交的Task
     */
    public abstract SyncTask submit(SyncTask task, SyncListener listener);

    /**
     * 提交指定日期的同步任务
     * @param happenDate
     * @return SyncTask 提交的 Task
     */
    public abstract SyncTask submitForDate(String happenDate);

    /**
     * 提交同步任务
     * @param task
     * @return SyncTask 提交的Task
     */
    public abstract SyncTask submit(SyncTask task);

    private static class InstanceHolder {
        static final SyncManager INSTANCE = new SyncManagerImpl();
    }
}

/*
 * Collects sync tasks, merges duplicate submissions, and runs them on a TaskExecutor. A submission
 * goes through enqueueTask and then runNextTasks. Each task's wrapper runs the task, removes it
 * from runningTasks and calls runRemainingTasks. One ReentrantLock guards both pendingTasks and
 * runningTasks.
 */
package com.yf.smart.weloopx.module.base.event;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.locks.ReentrantLock;

public class SyncManagerImpl extends SyncManager {

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Stack order: the most recently pushed pending task is popped and started first.
     */
    Stack<SyncTask> pendingTasks = new Stack<>();
    List<SyncTask> runningTasks = new ArrayList<>();
    TaskExecutor executor = new TaskExecutor();

    private void runNextTasks() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Tasks start only while the executor's active threads are fewer than its core size;
            // further pending tasks wait for a finishing task to drain them.
            if (executor.isBusy()) return;
            while (!pendingTasks.empty()
                    && !executor.isBusy()) {
                final SyncTask task = pendingTasks.pop();
                runningTasks.add(task);
                // The task runs on a pool thread outside the lock. Removal from runningTasks takes
                // the lock, and the lock is released before runRemainingTasks takes it again.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        lock.lock();
                        try {
                            runningTasks.remove(task);
                        } finally {
                            lock.unlock();
                        }
                        runRemainingTasks();
                    }
                });
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Pops and submits every pending task without checking isBusy, so tasks beyond the active
     * threads wait in the executor's own queue.
     */
    private void runRemainingTasks() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            while (!pendingTasks.empty()) {
                final SyncTask task = pendingTasks.pop();
                runningTasks.add(task);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        lock.lock();
                        try {
                            runningTasks.remove(task);
                        } finally {
                            lock.unlock();
                        }
                        runRemainingTasks();
                    }
                });
            }
        } finally {
            lock.unlock();
        }
    }


    private SyncTask enqueueTask(SyncTask syncTask, SyncListener listener) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // indexOf uses SyncTask.equals. A pending duplicate is kept, moved to the top of the
            // stack and given the listener, and the new object is discarded. A running duplicate
            // only gains the listener and receives its remaining progress.
            int existIdx = pendingTasks.indexOf(syncTask);
            if (existIdx > -1) {
                syncTask = pendingTasks.get(existIdx);
                pendingTasks.remove(syncTask);
                if (listener != null) {
                    syncTask.addListener(listener);
                }
                pendingTasks.push(syncTask);
                Logger.info("SyncManagerImpl", "Exist.Drop SyncTask=" + syncTask);
            } else {
                existIdx = runningTasks.indexOf(syncTask);
                if (existIdx > -1) {
                    syncTask = runningTasks.get(existIdx);
                    if (listener != null) {
                        syncTask.addListener(listener);
                    }
                    Logger.info("SyncManagerImpl", "InRun.Drop SyncTask=" + syncTask);
                } else {
                    if (listener != null) {
                        syncTask.addListener(listener);
                    }
                    pendingTasks.push(syncTask);
                    Logger.info("SyncManagerImpl", "Add SyncTask=" + syncTask);
                }
            }
        } finally {
            lock.unlock();
        }
        return syncTask;
    }

    @Override
    public SyncTask submitForDate(String happenDate, SyncListener listener) {
        SyncTask task;
        // Today's date as yyyy-MM-dd. Any other happenDate creates a ServerSyncTask; today's date
        // creates a DeviceSyncTask.
        final String syncDate = TimeUtil.formatNow("yyyy-MM-dd");
        if (!syncDate.equalsIgnoreCase(happenDate)) {
            task = new ServerSyncTask(happenDate);
            //add listener for task exist in queue
            task = submit(task, listener);
        } else {
            task = new DeviceSyncTask();
            //add listener for task exist in queue
            task =submit(task, listener);
        }
        return task;
    }

    @Override
    public SyncTask submit(SyncTask task, SyncListener listener) {
        // The returned task can be an already queued or running one, not the argument.
        task = enqueueTask(task, listener);
        runNextTasks();
        return task;
    }

    @Override
    public SyncTask submitForDate(String happenDate) {
        return submitForDate(happenDate, null);
    }

    @Override
    public SyncTask submit(SyncTask task) {
        return submit(task, null);
    }
}

/*
 * Runs Runnables on a ThreadPoolExecutor with numbered "TaskExecutor #n" threads and a
 * PriorityObjectBlockingQueue. The core size is poolSize (3 by default), with at most 5 threads
 * and a one-second keep-alive. isBusy lets SyncManagerImpl hold back tasks once every core thread
 * is active.
 */
package com.yf.smart.weloopx.module.base.event;

import com.lidroid.xutils.task.PriorityObjectBlockingQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor implements Executor {
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger atomic = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "TaskExecutor #" + atomic.getAndIncrement());
        }
    };
    private final BlockingQueue<Runnable> queue;
    private final ThreadPoolExecutor pool;

    public TaskExecutor(int poolSize) {
        queue = new PriorityObjectBlockingQueue<>();
        pool = new ThreadPoolExecutor(poolSize, 5, 1L, TimeUnit.SECONDS, queue, threadFactory);
    }

    public TaskExecutor() {
        this(3);
    }

    public boolean isBusy() {
        // With the default core size of 3, three active threads make this true.
        return pool.getActiveCount() >= pool.getCorePoolSize();
    }

    @Override
    public void execute(Runnable r) {
        pool.execute(r);
    }
}

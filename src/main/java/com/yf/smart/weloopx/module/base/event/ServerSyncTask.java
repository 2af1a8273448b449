/*
 * Downloads daily data for one date from the server and blocks the running pool thread until the
 * download callback fires or 15 seconds pass. Listeners get one step of progress, then 0 on
 * completion or -1 on a download error. Equality covers dates less than a week apart, so the
 * manager folds nearby requests into one task.
 */
package com.yf.smart.weloopx.module.base.event;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServerSyncTask extends SyncTask {
    /**
     * Count of 1; either callback releases the waiting run().
     */
    CountDownLatch downloadLatch = new CountDownLatch(1);
    private int sumSteps = 2;
    private int curSteps = 0;
    private String happenDate;

    public ServerSyncTask(String date) {
        super();
        happenDate = date;
    }

    public String getHappenDate() {
        return happenDate;
    }

    @Override
    public void run() {
        downloadServerData();
    }

    private void downloadServerData() {
        notifyProgress(sumSteps, ++curSteps, R.string.synchronizing);
        Logger.infoAndRecord("ServerSyncTask", " 1. downloadServerData HappenDate= " + happenDate);
        // Each of the two callbacks reports its result and then counts down the latch.
        DailyDataManager.getInstance().downloadDailyData(happenDate, 7, new CompletionCallback() {
            @Override
            public void onComplete() {
                notifyProgress(0, R.string.sync_net_success);
                downloadLatch.countDown();
            }

            @Override
            public void onResult(int code, String msg) {
                notifyProgress(-1, R.string.sync_status_download_fail_check_net);
                downloadLatch.countDown();
            }
        });

        try {
            // The return value is ignored. After a timeout run() returns without notifying
            // listeners, and the manager then treats the task as finished.
            downloadLatch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ServerSyncTask) {
            ServerSyncTask inTask = (ServerSyncTask) o;
            // Tasks are equal when the day interval between the two dates is 0 through 6, so an
            // interval of 6 merges and 7 does not.
            int interval = TimeUtil.daysBetweenStrings(happenDate, inTask.getHappenDate());
            Logger.info("ServerSyncTask", " this.happenDate = " + happenDate + ", inTask.happenDate = " + inTask.getHappenDate()
                    + ", interval count = " + interval);
            if (interval >= 0 && interval < 7) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ServerSyncTask{");
        sb.append("happenDate='").append(happenDate).append('\'');
        sb.append(", sumSteps=").append(sumSteps);
        sb.append(", curSteps=").append(curSteps);
        sb.append("} ");
        return sb.toString();
    }
}

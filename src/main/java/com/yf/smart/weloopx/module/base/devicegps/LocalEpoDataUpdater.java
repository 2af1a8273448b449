/*
 * Keeps the locally cached EPO data current by asking EpoManager for an update and re-arming a
 * wakeup alarm for the next attempt. start() creates the alarm broadcast and its receiver, then
 * fetches at once. Each result schedules the next alarm, whose broadcast calls fetchEpoData()
 * again, so the cycle repeats until stop() cancels the alarm and unregisters the receiver. A
 * success waits until shortly after the next UTC midnight; a failure with a network retries in ten
 * minutes; a failure without a network waits for a connectivity broadcast instead.
 */
package com.yf.smart.weloopx.module.base.devicegps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.lib.net.NetworkUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.EpoManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;

import java.util.Calendar;
import java.util.TimeZone;

public class LocalEpoDataUpdater {

    private AlarmManager alarmManager;
    private PendingIntent refreshIntent;
    private FetchNextReceiver fetchReceiver;
    private NetworkReceiver networkReceiver;

    private Context context;

    public LocalEpoDataUpdater(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) WeLoopApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    public void start() {
        this.registerRefreshReceiver();
        fetchEpoData();
    }

    public void stop() {
        this.cancelRefresh();
    }

    private void registerRefreshReceiver() {
        Intent intent = new Intent("ACTION_REFRESH_LOCAL_EPO_DATA");
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this action, so an alarm armed
        // with it no longer fires; the receiver is registered only when none is held yet.
        refreshIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (fetchReceiver == null) {
            fetchReceiver = new FetchNextReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_REFRESH_LOCAL_EPO_DATA");
            context.registerReceiver(fetchReceiver, filter);
        }
    }

    private void cancelRefresh() {
        if (refreshIntent != null) {
            AlarmManager am = (AlarmManager) WeLoopApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            am.cancel(refreshIntent);
            refreshIntent.cancel();
            refreshIntent = null;
        }

        if (fetchReceiver != null) {
            context.unregisterReceiver(fetchReceiver);
            fetchReceiver = null;
        }
    }

    /**
     * 通过网络获取本地较近的历星数据
     */
    private void fetchEpoData() {
        Logger.debugAndRecord("GpsDebug.LocalEpoDataUpdater", "updateLocalEpoData start.");
        EpoManager.getInstance().checkEpoUpdate(new NetCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.debugAndRecord("GpsDebug.LocalEpoDataUpdater", "updateLocalEpoData is success. result:" + result);
                if (result) {
                    // EpoManager获取登星新数据后发送此通知
                    BroadcastManager.getInstance().notifyObservers("EVENT_LOCAL_EPO_DATA_CHANGED");
                }
                // Success re-arms the alarm for the next daily update whether or not the data
                // changed.
                scheduleNextFetch(computeDelayUntilNextUpdate());
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debugAndRecord("GpsDebug.LocalEpoDataUpdater", "updateLocalEpoData is fail. errCode:" + code + ",message:" + msg);
                // Without a network no alarm is set; NetworkReceiver restarts the fetch once
                // connectivity returns.
                if(!NetworkUtils.isNetworkAvailable(context)) {
                    registerNetworkReceiver();
                } else {
                    scheduleNextFetch(10 * 60 * 1000);
                }
            }
        });
    }

    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void scheduleNextFetch(final long delay) {
        try {
            // Alarms are set only while refreshIntent exists, so results that arrive after stop()
            // schedule nothing.
            if (refreshIntent != null)
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, refreshIntent);
        } catch (Exception e) {
            Logger.debugAndRecord("GpsDebug.LocalEpoDataUpdater", e.getMessage());
        }
    }

    private long computeDelayUntilNextUpdate() {
        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
        // Both values are epoch milliseconds, so the time zone doesn't affect the difference; e.g.
        // at 15:20 UTC the delay is about 8 h 40 min plus the leap-second and random offsets.
        return getNextUpdateTime().getTimeInMillis() - currentTime.getTimeInMillis();
    }

    /**
     * Next update is midnight UTC tomorrow plus the leap-second count taken as seconds, plus up to
     * 30 random minutes to spread requests.
     */
    private Calendar getNextUpdateTime() {
        Calendar nextScheduledTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
        // Moves back to today's 00:00:00 UTC before stepping one day ahead; Calendar.set with
        // these fields leaves the milliseconds as they were.
        nextScheduledTime.set(nextScheduledTime.get(Calendar.YEAR), nextScheduledTime.get(Calendar.MONTH),
                nextScheduledTime.get(Calendar.DATE), 0, 0, 0);
        nextScheduledTime.add(Calendar.DATE, 1);
        // TODO 此处也依赖了LeapSecond
        nextScheduledTime.add(Calendar.SECOND, EpoManager.getInstance().getLeapSecond());
        nextScheduledTime.add(Calendar.SECOND, (int) (Math.random() * 30 * 60));

        return nextScheduledTime;
    }

    /**
     * Fired by the alarm set in scheduleNextFetch(), which closes the repeating fetch cycle.
     */
    private class FetchNextReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debugAndRecord("GpsDebug.LocalEpoDataUpdater", "fetchNext.");
            fetchEpoData();
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Logger.debugAndRecord("GpsDebug.LocalEpoDataUpdater", "fetch because network is available.");
                fetchEpoData();
                // Unregisters after the first connected broadcast, so one outage triggers a single
                // fetch.
                unregisterNetworkReceiver();
            }
        }
    }
}

package com.yf.smart.weloopx.module.base.devicesync;

import android.widget.TextView;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.base.event.SyncListener;
import com.yf.smart.weloopx.module.base.event.SyncManager;
import com.yf.smart.weloopx.module.base.service.BackgroundTestSupport;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.goal.GoalTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;
import standin.watch.StandInWatch;
import standin.watch.WatchDayData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A sync from the watch, started by the main service once the watch is connected and joined by
 * the daily tab: the watch's totals and data sets are read through the sync commands, today's day
 * is corrected to the watch's count and stored, and the daily tab shows it. With its auto-sync
 * on, the watch asks for a sync itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncTest {

    /** The watch asks the phone to sync. */
    private static final int AUTO_SYNC = 0x09;

    private StandInWatch watch;
    /**
     * Synchronized because the sync listener and the test may touch the list from different
     * threads.
     */
    private final List<Integer> steps = Collections.synchronizedList(new ArrayList<Integer>());

    /** Submits the day's sync as the daily tab does; returns its result and message. */
    public static int[] syncToday(String today, final List<Integer> steps) throws Exception {
        final AtomicReference<int[]> result = new AtomicReference<>();
        // Only the two-argument onProgress carries the final result. The three-argument one only
        // records each progress message.
        SyncManager.getInstance().submitForDate(today, new SyncListener() {
            @Override
            public void onProgress(int code, int msg) {
                result.set(new int[]{code, msg});
            }

            @Override
            public void onProgress(int sumStep, int currentStep, int msg) {
                steps.add(msg);
            }
        });
        // The result is {code, message id}. It is 0 with sync_success when the sync ran, and -1
        // with please_connect_device when no watch is connected.
        DeviceTestSupport.waitFor("the sync's result", () -> result.get() != null);
        return result.get();
    }

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void syncReadsTheWatchAndTheDailyTabShowsItsCount() throws Exception {
        StandInServer server = AppTestSupport.startServer();
        GoalTestSupport.signIn(server, "13800000144", 0);
        String today = GoalTestSupport.daysAgo(0);
        // Today as the last sync left it; the watch has counted on since.
        GoalTestSupport.saveDay(today, 1200, 800, 50000, new ArrayList<>(), null);
        watch = DeviceTestSupport.placeWatch();
        // The watch reports 1350 steps against the stored 1200, so the sync must correct the day
        // to the watch's count.
        WatchDayData.install(watch).setTotals(1350, 102000, 61000, 25);

        long startedAt = System.currentTimeMillis();
        // The main screen opens first because it asks for the main service, which
        // runStartedService then creates.
        MainActivity main = GoalTestSupport.openMain();
        BackgroundTestSupport.runStartedService();
        // Picking the watch connects it, and that starts the service's sync, which syncToday then
        // joins.
        BackgroundTestSupport.pickWatch(watch);

        // The daily tab's pull joins the sync the service started.
        int[] result = syncToday(today, steps);
        assertEquals(0, result[0]);
        assertEquals(R.string.sync_success, result[1]);
        assertFalse("progress was reported", steps.isEmpty());

        assertNotNull("the watch's totals were read", watch.lastCommand(WatchDayData.CMD_TOTALS));
        List<Integer> pulled = new ArrayList<>();
        for (StandInWatch.Command command : watch.received()) {
            if (command.id == WatchDayData.CMD_BLOCK) {
                // The first payload byte names the data set. It is masked so it reads as unsigned.
                pulled.add(command.payload[0] & 0xFF);
            }
        }
        assertTrue("sport records pulled", pulled.contains(WatchDayData.SET_SPORT));
        assertTrue("heart rate pulled", pulled.contains(WatchDayData.SET_HEART_RATE));

        DailyGainEntity day = DailyDataManager.getInstance().getDailyGainByDate(today);
        assertEquals(1350, day.getStepCount());
        // The watch's distance is stored divided by 100, so 102000 becomes 1020.
        assertEquals(1020, day.getDistance());
        assertEquals(61000, day.getCalorie());
        // The sync time is kept in seconds, hence the factor 1000 when comparing it with the start
        // time in milliseconds.
        assertTrue("the sync time is stored", UserManager.getInstance().getLastSyncTime() * 1000 > startedAt);

        final TextView shown = (TextView) GoalTestSupport.dailyPage(main, today).getView().findViewById(R.id.tvSteps);
        DeviceTestSupport.waitFor("the daily tab shows the watch's count", () -> "1350".equals(shown.getText().toString()));
    }

    @Test
    public void syncWithoutTheWatchAsksToConnectIt() throws Exception {
        GoalTestSupport.signIn(AppTestSupport.startServer(), "13800000145", 0);
        // Bluetooth is on, but no watch is placed or picked, so there is nothing to connect to.
        DeviceTestSupport.startBluetooth();
        String today = GoalTestSupport.daysAgo(0);
        // a new account has never synced
        assertEquals(0, UserManager.getInstance().getLastSyncTime());

        int[] result = syncToday(today, steps);
        assertEquals(-1, result[0]);
        assertEquals(R.string.please_connect_device, result[1]);
        // A failed sync leaves the sync time untouched.
        assertEquals(0, UserManager.getInstance().getLastSyncTime());
    }

    @Test
    public void theWatchAsksForASyncWithAutoSyncOn() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        // auto-sync on, silent mode off
        watch.settings().setAutoSync(true);
        WatchDayData.install(watch).setTotals(2100, 150000, 90000, 30);
        BackgroundTestSupport.reachMain(AppTestSupport.startServer(), "13800000146");
        BackgroundTestSupport.runStartedService();
        BackgroundTestSupport.pickWatch(watch);
        // the sync on connecting is over
        assertEquals(0, syncToday(GoalTestSupport.daysAgo(0), steps)[0]);
        // Forgets the commands of the sync that ran on connecting. The totals read awaited below
        // can then only come from the sync the watch asked for.
        watch.clearReceived();

        // The command carries no payload.
        watch.sendCommand(AUTO_SYNC, new byte[0]);
        DeviceTestSupport.waitFor("the sync the watch asked for", () -> watch.lastCommand(WatchDayData.CMD_TOTALS) != null);
    }
}

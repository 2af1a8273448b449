package com.yf.smart.weloopx.module.sport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.module.base.devicesync.DeviceSyncTest;
import com.yf.smart.weloopx.module.base.service.BackgroundTestSupport;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.goal.GoalTestSupport;
import com.yf.smart.weloopx.module.goal.activity.NewSleepViewActivity;
import com.yf.smart.weloopx.module.goal.widget.ModeItemView;
import com.yf.smart.weloopx.module.goal.widget.SleepColumnChartView;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;
import com.yf.smart.weloopx.module.sport.fragment.AnaerobicActionFragment;
import com.yf.smart.weloopx.module.sport.fragment.PaceSpeedFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportDetailFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;
import com.yf.smart.weloopx.module.sport.fragment.SwimLapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import standin.watch.StandInWatch;
import standin.watch.WatchDayData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.watch.WatchDayData.block;
import static standin.watch.WatchDayData.concat;

/**
 * A sync of the watch's day (a night's sleep, its minutes and heart rates, a run, a swim and a
 * strength training), first with the phone offline, so the phone parses what it read, then
 * online, so the next sync hands the raw records to the server: the daily tab shows the day (the
 * swim's row with the pace of its swimming time), the sleep screen the night's stages and the
 * sport tab the records (the run's with its pace, the training's with its sets and max heart
 * rate, the swim's with the pace of its swimming time), whose details open from the phone's copy
 * and from the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchRecordsSyncTest {

    private static final String PHONE = "13800000146";
    private StandInWatch watch;

    @After
    public void tearDown() {
        // The watch is placed inside the test, so it is released here even when the test fails
        // midway.
        DeviceTestSupport.release(watch);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the detail the intent asks for and counts the rows of a list on one of its pages. */
    private static int rowsShown(Intent intent, int index, final Class<? extends android.app.Fragment> type, int list)
            throws Exception {
        // setup() takes the detail activity through create, start and resume, so its pager and
        // pages get built.
        ActivityController<SportDetailActivity> opened = Robolectric.buildActivity(SportDetailActivity.class, intent).setup();
        final SportDetailActivity detail = opened.get();
        final ViewPager pages = (ViewPager) detail.findViewById(R.id.vpSport);
        SportRecords.waitFor(() -> pages.getAdapter() != null);
        // The switch has no animation, so the page is created without extra looper rounds.
        pages.setCurrentItem(index, false);
        SportRecords.waitFor(() -> SportDetailActivityTest.page(detail, type) != null
                && SportDetailActivityTest.page(detail, type).getView() != null);
        int rows = ((RecyclerView) SportDetailActivityTest.page(detail, type).getView().findViewById(list)).getAdapter().getItemCount();
        // Each opened detail is destroyed, so repeated calls do not keep activities alive.
        opened.pause().stop().destroy();
        return rows;
    }

    /** The average pace on the detail's summary, its first page, once the detail is bound. */
    private static String paceShown(Intent intent) throws Exception {
        ActivityController<SportDetailActivity> opened = Robolectric.buildActivity(SportDetailActivity.class, intent).setup();
        final SportDetailActivity detail = opened.get();
        final String none = detail.getString(R.string.sport_no_value);
        // The pace starts at the app's no-value text. The wait ends only once the summary shows
        // something else, so a summary bound before its data arrives is not read.
        final String[] pace = {none};
        SportRecords.waitFor(() -> {
            SportDetailFragment summary = SportDetailActivityTest.page(detail, SportDetailFragment.class);
            if (summary != null && summary.getView() != null) {
                pace[0] = text(summary.getView().findViewById(R.id.layout_average_speed), R.id.tvNumbers);
            }
            return !none.equals(pace[0]);
        });
        opened.pause().stop().destroy();
        return pace[0];
    }

    /** The daily tab's row of that mode. */
    private static View dailyRow(MainActivity main, String date, int mode) throws Exception {
        RecyclerView list = (RecyclerView) GoalTestSupport.dailyPage(main, date).getView().findViewById(R.id.rvActivities);
        // Only rows that are current children are searched, so the list must already be laid out
        // tall enough to hold the wanted row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ModeItemView && text(row, R.id.tvSportLabel).equals(main.getString(mode))) {
                return row;
            }
        }
        throw new AssertionError("no row of " + main.getString(mode));
    }

    /** The run's detail shows its five splits, the swim's its six laps, the training's its two exercises. */
    private static void assertDetails(Intent run, Intent swim, Intent training) throws Exception {
        assertEquals(5, rowsShown(run, 2, PaceSpeedFragment.class, R.id.rvPace));
        assertEquals(6, rowsShown(swim, 2, SwimLapFragment.class, R.id.rvLap));
        assertEquals(2, rowsShown(training, 1, AnaerobicActionFragment.class, R.id.rvActions));
    }

    /** The newest record's row in the sport tab's card's records (the server's list of that sport). */
    private static View newestRow(SportFragment tab, int card) throws Exception {
        SportRecords.row((RecyclerView) tab.getView().findViewById(R.id.vgSportStatistic), card, 1600).performClick();
        SportRecordActivity records = AppTestSupport.follow(tab.getActivity(), SportRecordActivity.class);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rvSportRecord);
        // Two rows must be loaded, and position 1 is taken as the newest record.
        SportRecords.waitForRows(list, 2);
        return SportRecords.row(list, 1, 600);
    }

    /** The detail a row opens. */
    private static Intent open(View row) {
        row.performClick();
        // The row's context is the activity it sits in, so that activity's next started intent is
        // the one the click sent.
        return shadowOf((Activity) row.getContext()).getNextStartedActivity();
    }

    /** The stage the sleep chart's touch label names at each column, from the first on. */
    private static List<String> stagesShown(NewSleepViewActivity sleep) {
        SleepColumnChartView chart = (SleepColumnChartView) sleep.findViewById(R.id.sleepColumnChartView);
        List<PointF> columns = chart.getDispListPoints();
        List<String> stages = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            // Each touch lands halfway between a column and the next, and the last one 1 px past
            // its own column, so every touch picks exactly one column.
            float x = i + 1 < columns.size() ? (columns.get(i).x + columns.get(i + 1).x) / 2 : columns.get(i).x + 1;
            // The label's first five characters are the "HH:mm" clock time, which substring(5)
            // drops to leave the stage.
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
            // the label is the clock time ("HH:mm") and the stage
            stages.add(text(sleep.getWindow().getDecorView(), R.id.tv_viewtime).substring(5));
        }
        return stages;
    }

    @Test
    public void syncedDayShowsOnTheTabsAndItsRecordsOpenFromThePhoneAndTheServer() throws Exception {
        StandInServer server = AppTestSupport.startServer();
        SportRecords.logIn(server, PHONE);
        String today = GoalTestSupport.daysAgo(0);
        // The date's digits as one integer, the day number the watch records carry.
        int day = Integer.parseInt(today.replace("-", ""));
        // at() takes hours from the date's midnight. -1 is 23:00 the day before, 7.5 is 7:30, 12.5
        // is 12:30 and 18 is 18:00.
        long night = GoalTestSupport.at(today, -1);
        long run = GoalTestSupport.at(today, 7.5);
        long swim = GoalTestSupport.at(today, 12.5);
        long training = GoalTestSupport.at(today, 18);

        // the minutes of the run and of a walk at 10:00: 6100 steps; the watch has counted 6150 since
        List<byte[]> minutes = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // 30 × 170 = 5100 steps, and the walk adds 10 × 100 = 1000. The watch's total of 6150
            // is larger, and the daily page must show the watch's count.
            minutes.add(WatchDayData.minute(run + i * 60, 170, 12000, 16700, day));
        }
        for (int i = 0; i < 10; i++) {
            minutes.add(WatchDayData.minute(GoalTestSupport.at(today, 10) + i * 60, 100, 4000, 7000, day));
        }
        List<byte[]> rates = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six samples from 2:00 to 12:00. The last, 70, is the one the daily page shows as
            // "70bpm".
            rates.add(WatchDayData.heartRate(GoalTestSupport.at(today, 2 + i * 2), new int[]{58, 55, 62, 150, 74, 70}[i], day));
        }
        // six 25 m laps of freestyle
        byte[] swimRecords = WatchDayData.swim(swim, 270, 150000, 2500, 1,
                45, 18, 7500, 45, 18, 7500, 44, 17, 7500, 46, 19, 7500, 45, 18, 7500, 45, 18, 7500);
        // The sleep segments are (start minute, length, stage). Stage 2 gives 90 + 120 = 210 min,
        // 1 gives 30 + 165 + 60 = 255 min and 0 gives 15 min, in the order light, deep, awake,
        // light, deep, light over 480 min.
        byte[] sport = concat(WatchDayData.status(training + 3600),
                block(98, minutes.toArray(new byte[0][])),
                block(97, rates.toArray(new byte[0][])),
                WatchDayData.day(GoalTestSupport.at(today, 0), GoalTestSupport.at(today, 24) - 1, day, false),
                // 23:00 to 7:00: 3 h 30 deep, 4 h 15 light, 15 min awake
                WatchDayData.label(night, 8 * 3600, 2, 0, 0, 0, day, WatchDayData.sleep(night, 1,
                        0, 30, 1, 30, 90, 2, 120, 15, 0, 135, 165, 1, 300, 120, 2, 420, 60, 1)),
                WatchDayData.label(run, 1800, 4, 5100, 360000, 500000, day,
                        WatchDayData.laps(100000, 370, 100000, 360, 100000, 340, 100000, 365, 100000, 365)),
                WatchDayData.label(swim, 300, 10, 108, 150000, 15000, day, WatchDayData.extension(10, 270, 0, 0, 0), swimRecords),
                WatchDayData.label(training, 1800, 12, 0, 90000, 0, day, WatchDayData.extension(12, 1500, 152, 2, 3)));
        // A steady 150 bpm stream starting a minute into the run.
        int[] stream = new int[600];
        Arrays.fill(stream, 150);
        byte[] gps = WatchDayData.records(
                concat(WatchDayData.summary("WeLoop Neo", run, run + 1800, 4, 500000, 100000, 1800, 5, 360000, 0, 0, 0),
                        WatchDayData.recordLaps(4, run + 370, 370, 100000, run + 730, 360, 100000, run + 1070, 340, 100000,
                                run + 1435, 365, 100000, run + 1800, 365, 100000)),
                concat(WatchDayData.summary("WeLoop Neo", swim, swim + 300, 10, 15000, 2500, 270, 6, 150000, 0, 0, 0), swimRecords),
                // three sets: two of the first exercise, one of the second
                concat(WatchDayData.summary("WeLoop Neo", training, training + 1800, 12, 0, 0, 1500, 3, 90000, 2, 3, 152),
                        WatchDayData.recordLaps(12, training + 400, 300, 0, 0, 1, 148, 100, 30000,
                                training + 900, 400, 0, 0, 1, 152, 100, 32000, training + 1800, 800, 0, 1, 4, 150, 0, 28000)));
        watch = DeviceTestSupport.placeWatch().setFeatures("ABCDEHIKLMNOPQRTUmnW");
        WatchDayData.install(watch).setTotals(6150, 571000, 400000, 40).setData(WatchDayData.SET_SPORT, sport)
                .setData(WatchDayData.SET_HEART_RATE, WatchDayData.heartRateStream(run + 60, stream))
                .setData(WatchDayData.SET_GPS, gps);

        MainActivity main = GoalTestSupport.openMain();
        BackgroundTestSupport.runStartedService();
        BackgroundTestSupport.pickWatch(watch);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The active network is kept so it can be restored. A null network makes the first sync
        // run offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // offline: read, parsed on the phone, not uploaded
        int[] result = DeviceSyncTest.syncToday(today, new ArrayList<Integer>());
        // result[1] is the message the sync ends with; offline it is the upload failure.
        assertEquals(R.string.uploading_fail_tips, result[1]);
        assertEquals(6150, DailyDataManager.getInstance().getDailyGainByDate(today).getStepCount());
        final View page = GoalTestSupport.dailyPage(main, today).getView();
        GoalTestSupport.waitFor("the watch's count", () -> "6150".equals(text(page, R.id.tvSteps)));
        assertEquals("70bpm", text(page, R.id.tvHeartRate));
        // the night, the run, the swim and the training, laid out at once
        SportRecords.waitForRows((RecyclerView) page.findViewById(R.id.rvActivities), 4);
        // A 3000 px layout makes all four rows children, which dailyRow needs to find them.
        SportRecords.row((RecyclerView) page.findViewById(R.id.rvActivities), 0, 3000);
        NewSleepViewActivity sleep = GoalTestSupport.openSleep(main, today);
        assertEquals("3h30min", text(sleep.getWindow().getDecorView(), R.id.tvDeepSleepValueTime));
        assertEquals("4h15min", text(sleep.getWindow().getDecorView(), R.id.tvLightValueTime));
        assertEquals("15min", text(sleep.getWindow().getDecorView(), R.id.tvAwakeValueTime));
        String light = sleep.getString(R.string.sleep_slight);
        String deep = sleep.getString(R.string.sleep_deep);
        assertEquals(Arrays.asList(light, deep, sleep.getString(R.string.sleep_awake), light, deep, light), stagesShown(sleep));
        // the swim's row shows the pace of its swimming time, as the detail it opens does
        View swimDay = dailyRow(main, today, R.string.swimming);
        assertEquals(paceShown(open(swimDay)), text(swimDay, R.id.tvStepValue));
        assertDetails(open(dailyRow(main, today, R.string.mode_run)), open(swimDay),
                open(dailyRow(main, today, R.string.anareobic)));

        // online: the next sync hands the raw records over; the server keeps them
        shadowOf(connectivity).setActiveNetworkInfo(online);
        result = DeviceSyncTest.syncToday(today, new ArrayList<Integer>());
        assertEquals(R.string.sync_success, result[1]);
        // Exactly one original is kept, and it is the sport set byte for byte; the heart-rate and
        // GPS sets are not stored as originals.
        assertEquals(1, server.originals(PHONE).size());
        assertArrayEquals(sport, server.originals(PHONE).get(0));

        // a card for each of the three sports, whose records open from the server's copy
        SportFragment tab = SportRecords.openSportTab();
        SportRecords.waitForRows((RecyclerView) tab.getView().findViewById(R.id.vgSportStatistic), 3);
        // The cards are running at 0, swimming at 1 and training at 2.
        View runRow = newestRow(tab, 0);
        // 5 km in 30 min
        assertEquals("6'00\"", text(runRow, R.id.tvPace));
        // the training's three sets, on its card (one session) and in its row with its max heart rate
        View trainingCard = SportRecords.row((RecyclerView) tab.getView().findViewById(R.id.vgSportStatistic), 2, 1600);
        String sets = tab.getString(R.string.anaerobic_times);
        // The main value has a space before the unit and the third value none; both count the
        // three sets of the one session.
        assertEquals("3 " + sets, text(trainingCard, R.id.tvMainValue));
        assertEquals("3" + sets, text(trainingCard, R.id.tvThirdValue));
        View trainingRow = newestRow(tab, 2);
        assertEquals("3", text(trainingRow, R.id.tvMainValue));
        // 152 is the max heart rate given in the training's summary.
        assertEquals("152", text(trainingRow, R.id.tvPace));
        // the swim's pace counts its swimming time, as its detail does
        View swimRow = newestRow(tab, 1);
        // The pace is compared with what the detail shows rather than a fixed text, so the row and
        // the detail must agree.
        assertEquals(paceShown(open(swimRow)), text(swimRow, R.id.tvPace));
        assertDetails(open(runRow), open(swimRow), open(trainingRow));
    }
}

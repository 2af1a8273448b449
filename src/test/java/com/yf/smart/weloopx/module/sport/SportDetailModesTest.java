/*
 * Robolectric tests that build a swim record and a strength-training record in memory and start
 * SportDetailActivity with the record under the "data" extra. A private conversion method of
 * SportSharePresenter, called by reflection, turns a parsed detail into the SportDetailEntity2
 * that showSportDetail takes. Each test then moves the pager to a page and waits for that page's
 * fragment through SportDetailActivityTest.page. It checks the lap totals and the exercise
 * grouping computed from the built data. The server is started once per class, and each test logs
 * in with its own phone number first.
 */
package com.yf.smart.weloopx.module.sport;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.fragment.AnaerobicActionFragment;
import com.yf.smart.weloopx.module.sport.fragment.AnaerobicHeartRateFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportDetailFragment;
import com.yf.smart.weloopx.module.sport.fragment.SwimLapFragment;
import com.yf.smart.weloopx.module.sport.presenter.SportSharePresenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * The rules of the pages of a swim (its laps' totals and SWOLF) and of strength training (its
 * exercises grouped by kind, and their heart rate): the test hands a parsed detail to the share
 * presenter's own conversion and the result to the screen, as the presenter does once loading is
 * done. WatchRecordsSyncTest opens such records from a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SportDetailModesTest {

    /**
     * Fixed start in Unix seconds; every timestamp in both records is an offset from it.
     */
    private static final long START = 1700000000L;

    private static StandInServer server;

    /**
     * An instance field is enough: JUnit 4 creates a new test instance for each test, so no reset
     * is needed after teardown.
     */
    private ActivityController<SportDetailActivity> opened;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void closeDetail() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the record, then shows the detail as the presenter converts it. */
    private SportDetailActivity show(ActivityEntity record, SportDetailEntity parsed) throws Exception {
        // Built directly rather than through SportDetailIntent; "data" is also the key under which
        // SportRecordActivity passes a record to this activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportDetailActivity.class);
        intent.putExtra("data", record);
        opened = Robolectric.buildActivity(SportDetailActivity.class, intent).setup();
        SportDetailActivity activity = opened.get();
        // getDeclaredMethod must name the exact parameter type SportDetailEntity; the result is
        // cast to SportDetailEntity2 and shown at once, so the test does not depend on the
        // presenter's own loading.
        SportSharePresenter presenter = new SportSharePresenter(activity, activity, record);
        Method convert = SportSharePresenter.class.getDeclaredMethod("buildSportItem", SportDetailEntity.class);
        convert.setAccessible(true);
        activity.showSportDetail((SportDetailEntity2) convert.invoke(presenter, parsed));
        return activity;
    }

    /**
     * Waits only until the fragment has a view, not until it shows content; callers add their own
     * waits where content matters.
     */
    private static View pageView(final SportDetailActivity activity, int index,
                                 final Class<? extends android.app.Fragment> type) throws Exception {
        ((ViewPager) activity.findViewById(R.id.vpSport)).setCurrentItem(index, false);
        SportRecords.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SportDetailActivityTest.page(activity, type) != null
                        && SportDetailActivityTest.page(activity, type).getView() != null;
            }
        });
        return SportDetailActivityTest.page(activity, type).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void swimShowsItsLaps() throws Exception {
        AppTestSupport.registerAndLogIn(server, "13900003001", "secret123");
        ActivityEntity swim = new ActivityEntity();
        swim.setUuid("00000000000000000000000000000a10");
        // Mode 10 gives the three-page swim layout asserted below.
        swim.setMode(10);
        swim.setStartTimestampInSecond(START);
        swim.setEndTimestampInSecond(START + 300);
        swim.setSportDurationInSecond(270);
        swim.setDistanceInMeter(150);
        swim.setLapCount(6);
        swim.setPoolLengthInMeter(25);
        swim.setLapDistanceInCm(2500);
        swim.setPoseType(1);

        List<LapSpeedEntity> laps = new ArrayList<>();
        long[] lapEnds = new long[6];
        float[] paces = new float[6];
        // Six laps of 45 s each, with 16 to 21 strokes; each lap ends 45 s after the previous one
        // and every lap pace is 180.
        for (int i = 0; i < 6; i++) {
            LapSpeedEntity lap = new LapSpeedEntity();
            lap.setDurationInSecond(45);
            lap.setShakeCount(16 + i);
            lap.setRecordUtcInSecond(START + 45 * (i + 1));
            laps.add(lap);
            lapEnds[i] = START + 45 * (i + 1);
            paces[i] = 180;
        }
        TimeChartViewEntity lapPaces = new TimeChartViewEntity();
        lapPaces.setxData(lapEnds);
        lapPaces.setyData(paces);
        SportDetailEntity parsed = new SportDetailEntity();
        parsed.setActivityEntity(swim);
        parsed.setSwimLapEntities(laps);
        parsed.setPaceChartEntity(lapPaces);

        SportDetailActivity activity = show(swim, parsed);
        // The laps page is index 2 of the three.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vpSport)).getAdapter().getCount());
        final View laps2 = pageView(activity, 2, SwimLapFragment.class);
        SportRecords.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return laps2.findViewById(R.id.swimStatistics).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(6, ((RecyclerView) laps2.findViewById(R.id.rvLap)).getAdapter().getItemCount());
        // 6 laps × 45 s = 270 s, shown as 00:04:30.
        assertEquals("00:04:30", text(laps2, R.id.txtTotalDuration));
        // Strokes 16 + 17 + 18 + 19 + 20 + 21 = 111; SWOLF adds them to the 270 s of time, giving
        // 381.
        assertEquals("111", text(laps2, R.id.txtTotalPullTime));
        // SWOLF: the time and the strokes of all laps
        assertEquals("381", text(laps2, R.id.txtTotalSwolf));
    }

    @Test
    public void strengthTrainingShowsItsExercisesAndTheirHeartRate() throws Exception {
        AppTestSupport.registerAndLogIn(server, "13900003002", "secret123");
        ActivityEntity training = new ActivityEntity();
        training.setUuid("00000000000000000000000000000a12");
        // Mode 12 gives the three pages asserted below: summary 0, exercises 1, heart rate 2.
        training.setMode(12);
        training.setStartTimestampInSecond(START);
        training.setEndTimestampInSecond(START + 400);
        training.setSportDurationInSecond(350);
        training.setMaxHeartRate(150);

        // three sets of chest presses, then two of sit-ups: 40 s each with 30 s rest
        List<AnaerobicEntity> sets = new ArrayList<>();
        // Each row is {group index, action type}: three sets in group 0 with action 1, then two in
        // group 1 with action 4; 40 s of training plus 30 s of rest puts set i's end at START +
        // 70(i + 1), the last at START + 350, and their maxima rise from 130 to 150.
        int[][] plan = {{0, 1}, {0, 1}, {0, 1}, {1, 4}, {1, 4}};
        for (int i = 0; i < plan.length; i++) {
            AnaerobicEntity set = new AnaerobicEntity();
            set.setGroupIndex(plan[i][0]);
            set.setActionType(plan[i][1]);
            set.setTrainingTimeInSecond(40);
            set.setRestTimeInSecond(30);
            set.setEndTimeStampInSecond(START + 70 * (i + 1));
            set.setMaxHeartRate(130 + i * 5);
            sets.add(set);
        }
        List<HeartRateEntity> heartRates = new ArrayList<>();
        // 37 samples, one every 10 s from START to START + 360, rising from 100 to 136.
        for (int t = 0; t <= 360; t += 10) {
            HeartRateEntity rate = new HeartRateEntity();
            rate.setHappenDate(START + t);
            rate.setTimes(100 + t / 10);
            heartRates.add(rate);
        }
        SportDetailEntity parsed = new SportDetailEntity();
        parsed.setActivityEntity(training);
        parsed.setAnaerobicEntities(sets);
        parsed.setHeartRateEntities(heartRates);

        SportDetailActivity activity = show(training, parsed);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vpSport)).getAdapter().getCount());
        final View summary = pageView(activity, 0, SportDetailFragment.class);
        SportRecords.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The summary's distance field must read 5, which matches the five sets built
                // above; waiting for it ensures the page has been filled.
                return "5".equals(text(summary, R.id.tvDistance));
            }
        });
        // two kinds of exercise
        assertEquals("2", text(summary.findViewById(R.id.layout_average_speed), R.id.tvNumbers));

        View exercises = pageView(activity, 1, AnaerobicActionFragment.class);
        RecyclerView groups = (RecyclerView) exercises.findViewById(R.id.rvActions);
        // One row per group index, 0 and 1.
        assertEquals(2, groups.getAdapter().getItemCount());
        // A measure and layout pass makes the RecyclerView create and bind its rows; without it
        // findViewHolderForAdapterPosition finds no holder and returns null.
        groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 480, 4000);
        View chest = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Chest: 3 sets", text(chest, R.id.tvTitle));
        // The nested list inside group 0 has one row for each of its three sets.
        assertEquals(3, ((RecyclerView) chest.findViewById(R.id.rvActions)).getAdapter().getItemCount());

        View heartRate = pageView(activity, 2, AnaerobicHeartRateFragment.class);
        // Two rows, as many as there are exercise groups.
        assertEquals(2, ((RecyclerView) heartRate.findViewById(R.id.rvHb)).getAdapter().getItemCount());
    }
}

package com.yf.smart.weloopx.module.sport;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yf.lib.sport.algorithms.datapackage.GpsPackage;
import com.yf.lib.sport.core.db.SportDaoManager;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sport records put where the app keeps them: activities uploaded to the server stand-in the way a
 * sync from the watch uploads them, and a run's own data (the activity, its GPS points, heart-rate
 * samples and device minutes) in the phone's sport store through the app's DAOs.
 */
final class SportRecords {

    /** A 5 km run of 30 minutes: GPS every minute heading north, heart rate every 10 s. */
    static final int RUN_SECONDS = 1800;
    static final int RUN_METERS = 5000;
    static final double START_LATITUDE = 31.2000;
    static final double START_LONGITUDE = 121.5000;
    static final double LATITUDE_STEP = 0.0015;

    private SportRecords() {
    }

    /**
     * Uploads activities (JSON objects of the server's activity records) as one raw block through
     * the daily model, as a sync does.
     */
    static void upload(String... activities) throws Exception {
        // The activities are joined with commas, and none comes before the first. Two give
        // {"activity":[A,B]}, and none gives {"activity":[]}.
        StringBuilder block = new StringBuilder("{\"activity\":[");
        for (int i = 0; i < activities.length; i++) {
            block.append(i == 0 ? "" : ",").append(activities[i]);
        }
        block.append("]}");
        // The block is saved as the daily model's raw data first; the upload that follows sends
        // what was saved.
        DailyDataManager.getInstance().saveOriginalData("AA:BB:CC:DD:EE:FF", 0, "8", block.toString().getBytes(StandardCharsets.UTF_8));
        PersonalTestSupport.complete("the activities uploaded",
                callback -> DailyDataManager.getInstance().uploadOriginalData("EEFF", callback));
    }

    /**
     * Builds one activity's JSON by plain concatenation with no escaping, so the uuid must not
     * contain quotes or backslashes. The end is start + seconds. The distance gets ".0" so it
     * reads as a decimal. Every activity has 6000 steps.
     */
    static String activity(String uuid, int mode, long start, int seconds, int meters, int calorie) {
        return "{\"uuid\":\"" + uuid + "\",\"mode\":" + mode + ",\"startTimestamp\":" + start
                + ",\"endTimestamp\":" + (start + seconds) + ",\"distance\":" + meters + ".0,"
                + "\"calorie\":" + calorie + ",\"stepCount\":6000}";
    }

    /**
     * A run without a uuid, as the daily list keeps it, with its splits, and its GPS points,
     * heart rates and minutes in the sport store.
     */
    static ActivityEntity storeRun(long start) {
        ActivityEntity run = new ActivityEntity();
        run.setMode(4);
        run.setStartTimestampInSecond(start);
        run.setEndTimestampInSecond(start + RUN_SECONDS);
        // the sport time is kept as the training time of the activity's extension
        run.getExtension().setTrainingTime(RUN_SECONDS);
        run.setDistanceInMeter(RUN_METERS);
        // 350000 small calories are 350 kcal.
        run.setCalorieInSmallCal(350000);
        run.setStepCount(5400);
        run.setMaxHeartRate(172);
        // five kilometre splits, the third the fastest
        int[] splits = {370, 360, 340, 365, 365};
        List<LapSpeedEntity> laps = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < splits.length; i++) {
            total += splits[i];
            LapSpeedEntity lap = new LapSpeedEntity();
            // 100000 cm is 1 km per lap, so the fifth lap's total of 500000 cm matches RUN_METERS.
            lap.setDistanceInCm(100000);
            lap.setDurationInSecond(splits[i]);
            lap.setCurTotalDistanceInCm((i + 1) * 100000);
            lap.setCurTotalDurationInSecond(total);
            laps.add(lap);
        }
        run.setW4LapSpeedList(laps);
        DailyDataManager.getInstance().saveDailyData(Collections.singletonList(run), null, null, false);

        List<GpsItemEntity> points = new ArrayList<>();
        // The bound is inclusive, so there are 31 points, one a minute from start to start + 1800.
        // The last latitude is 31.2 + 30 × 0.0015 = 31.245.
        for (int i = 0; i <= 30; i++) {
            GpsItemEntity point = new GpsItemEntity();
            point.setTimestampInSecond(start + i * 60);
            point.setLatitudeInDegree(START_LATITUDE + i * LATITUDE_STEP);
            point.setLongitudeInDegree(START_LONGITUDE);
            // The altitude cycles from 10 to 19 m.
            point.setAltitudeInMeter(10 + (i % 10));
            point.setAccuracyInMeter(5);
            point.setSpeedInMeterPerSecond(2.8f);
            points.add(point);
        }
        SportDaoManager.getBlockDao().insertAll(GpsPackage.toBlocks(points));

        FrequencyEntity heartRates = new FrequencyEntity();
        heartRates.setTimestampInSecond(start);
        heartRates.setIntervalInSecond(10);
        heartRates.setItemSize(1);
        heartRates.setCadenceType(0);
        // 1800 / 10 = 180 samples, one every 10 s over the whole run.
        byte[] rates = new byte[RUN_SECONDS / 10];
        for (int i = 0; i < rates.length; i++) {
            // This climbs from 110 to 110 + 179 × 60 / 180 = 169. The cast keeps only the low
            // eight bits, so values over 127 are stored as negative bytes.
            rates[i] = (byte) (110 + i * 60 / rates.length);
        }
        heartRates.setRates(rates);
        DailyDataManager.getInstance().saveFrequencies(Collections.singletonList(heartRates));

        List<DeviceMinuteEntity> minutes = new ArrayList<>();
        // 30 minutes of 180 steps give 5400 steps, the run's step count.
        for (int i = 0; i < RUN_SECONDS / 60; i++) {
            DeviceMinuteEntity minute = new DeviceMinuteEntity();
            minute.setTimestamp(start + i * 60);
            minute.setStep(180);
            minute.setDistance(16600);
            minute.setCalorie(11000);
            minutes.add(minute);
        }
        DailyDataManager.getInstance().saveDeviceMinutes(minutes);
        return run;
    }

    /**
     * Registers and logs in the account with its details filled in, so the main screen stays open
     * (it sends an account without them to fill them in).
     */
    static void logIn(StandInServer server, String phone) throws Exception {
        PersonalTestSupport.logInWithDetails(server, phone, "Runner");
    }

    /**
     * Starts the app from the launcher as the logged-in account, follows it to the main screen and
     * taps the Sport tab; returns the tab's page once its view is there.
     */
    static SportFragment openSportTab() throws Exception {
        // This is the app's own start path, with the account that logIn left logged in.
        final Activity main = AppTestSupport.follow(AppTestSupport.startFromLauncher(), AppTestSupport.MAIN_ACTIVITY);
        // what the main screen opened on its own (settings prompts) is not the tab's doing
        shadowOf(main).clearNextStartedActivities();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // This is the tag FragmentPagerAdapter gives page 1 of the contentPanel pager, the page
        // the Sport tab selects.
        final String tag = "android:switcher:" + R.id.contentPanel + ":1";
        // The page is added after the tab change, so it is looked up again each round until its
        // view exists.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SportFragment page = (SportFragment) main.getFragmentManager().findFragmentByTag(tag);
                return page != null && page.getView() != null;
            }
        });
        return (SportFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the list's adapter holds that many rows. */
    static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** The row at the adapter position, after the list is laid out at 480 x height pixels. */
    static View row(RecyclerView list, int position, int height) {
        // RecyclerView only creates view holders during layout, so without this pass the holder
        // lookup returns null. The height limits how many rows are created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder.itemView;
    }

    /**
     * Runs the main looper (its clock 50 ms further each round, so delayed posts run too) until the
     * condition holds, for up to ten seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, so a condition that never holds fails after 10 s whatever
        // the looper's clock says.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // The pause lets work on other threads, such as server replies, get posted before the
            // next round.
            Thread.sleep(20);
        }
        fail("not reached within 10 s");
    }
}

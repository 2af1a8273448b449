package com.yf.smart.weloopx.module.goal;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.goal.activity.NewSleepViewActivity;
import com.yf.smart.weloopx.module.goal.fragment.DailyFragment;
import com.yf.smart.weloopx.module.goal.fragment.GoalFragment;
import com.yf.smart.weloopx.module.goal.widget.SleepLabelView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily tab's tests: a signed-in account whose registration lies some days back (so the tab
 * has that many pages), days put into the app's database the way a sync stores them, and the
 * daily tab opened from the main screen.
 */
public final class GoalTestSupport {

    private GoalTestSupport() {
    }

    /**
     * The date the given number of days before today, in TimeUtil's date pattern. Zero gives
     * today, and a negative count gives a later day.
     */
    public static String daysAgo(int days) {
        return TimeUtil.addDays(TimeUtil.formatNow(TimeUtil.datePattern), -days);
    }

    /**
     * The first second of the day, plus the given hours.
     */
    public static long at(String date, double hours) {
        // The day's first bound is in seconds, so fractions of an hour count. For example, hours
        // 1.5 adds 5400. The cast drops anything below a whole second.
        return TimeUtil.getDayBounds(date)[0] + (long) (hours * 3600);
    }

    /**
     * Registers and signs in; the account then says it was registered the given days ago.
     */
    public static void signIn(StandInServer server, String phone, int registeredDaysAgo) throws Exception {
        // Every account made here has the same password.
        AppTestSupport.registerAndLogIn(server, phone, "secret123");
        UserAccountEntity account = (UserAccountEntity) UserManager.getInstance().getUserReader();
        // The time of day is fixed at 08:00:00, so only the date decides how many pages the daily
        // tab has.
        account.setRegisterDate(daysAgo(registeredDaysAgo) + " 08:00:00");
        // The changed date is written back so that screens opened afterwards read it.
        UserManager.getInstance().saveUserAccount(account);
    }

    /**
     * Stores a day as a sync does; the day's goal is the account's.
     */
    public static void saveDay(String date, int steps, int distance, int calorie,
                               List<ActivityEntity> activities, List<HeartRateEntity> heartRates) {
        DailyGainEntity gain = new DailyGainEntity();
        // The day is keyed by its first second, the same bound that at() starts from.
        gain.setHappenDate(TimeUtil.getDayBounds(date)[0]);
        gain.setStepCount(steps);
        gain.setDistance(distance);
        gain.setCalorie(calorie);
        DailyDataManager.getInstance().saveDailyData(activities, Collections.singletonList(gain), heartRates, true);
    }

    /**
     * Start and end are in seconds, and the end is start plus the given length.
     */
    public static ActivityEntity activity(int mode, long start, int seconds, int steps) {
        ActivityEntity entity = new ActivityEntity();
        entity.setMode(mode);
        entity.setStartTimestampInSecond(start);
        entity.setEndTimestampInSecond(start + seconds);
        entity.setStepCount(steps);
        return entity;
    }

    public static ActivityEntity sleep(long start, int deep, int light, int awake, String graph) {
        // The length is the sum of the three parts, with no steps. For example, 3600 deep, 1800
        // light and 600 awake give a 6000-second entry.
        ActivityEntity entity = activity(2, start, deep + light + awake, 0);
        entity.setDsTimesInSecond(deep);
        entity.setLsTimesInSecond(light);
        entity.setWakeTimesInSecond(awake);
        entity.setGraphValue(graph);
        return entity;
    }

    /**
     * Gives one entry per value, the first at 01:00 of the date and one per hour after that. For
     * example, three values give 01:00, 02:00 and 03:00. No values give an empty list.
     */
    public static List<HeartRateEntity> heartRates(String date, int... perHour) {
        List<HeartRateEntity> list = new ArrayList<>();
        for (int i = 0; i < perHour.length; i++) {
            HeartRateEntity entity = new HeartRateEntity();
            entity.setHappenDate(at(date, i + 1));
            entity.setTimes(perHour[i]);
            list.add(entity);
        }
        return list;
    }

    /**
     * Starts the app from the launcher and follows the splash screen to the main screen, on its
     * first tab (the daily tab).
     */
    public static MainActivity openMain() throws Exception {
        MainActivity main = AppTestSupport.follow(AppTestSupport.startFromLauncher(), MainActivity.class);
        // Lets the main screen's pending work run for about 300 ms before its tab is read.
        idle(300);
        return main;
    }

    public static GoalFragment goalFragment(MainActivity main) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof GoalFragment) {
                return (GoalFragment) fragment;
            }
        }
        // fail throws, so null is never returned from here.
        fail("the daily tab is shown");
        return null;
    }

    public static ViewPager dailyPager(MainActivity main) {
        return (ViewPager) goalFragment(main).getView().findViewById(R.id.everypagerday);
    }

    /**
     * The daily page of the date, once the pager has made it.
     */
    public static DailyFragment dailyPage(final MainActivity main, final String date) throws Exception {
        // A one-element array because the anonymous Callable may only capture effectively final
        // locals. It stores the page through the array.
        final DailyFragment[] page = new DailyFragment[1];
        waitFor("the page of " + date, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : goalFragment(main).getChildFragmentManager().getFragments()) {
                    // Pages without a view yet are skipped, so callers can search the returned
                    // page's views. Pages are matched by their "happen_date" argument.
                    if (fragment instanceof DailyFragment && fragment.getView() != null
                            && date.equals(fragment.getArguments().getString("happen_date"))) {
                        page[0] = (DailyFragment) fragment;
                        return true;
                    }
                }
                return false;
            }
        });
        assertNotNull(page[0]);
        return page[0];
    }

    /**
     * The sleep row of the day's activity list, or null when the day lists no sleep.
     */
    public static View sleepRow(MainActivity main, String date) throws Exception {
        RecyclerView list = (RecyclerView) dailyPage(main, date).getView().findViewById(R.id.rvActivities);
        // Only the children the list has laid out are searched, so a sleep row outside the shown
        // part counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof SleepLabelView) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Taps the day's sleep row and opens the sleep screen it starts.
     */
    public static NewSleepViewActivity openSleep(MainActivity main, String date) throws Exception {
        View sleepRow = sleepRow(main, date);
        assertNotNull("the day lists its sleep", sleepRow);
        sleepRow.performClick();
        // The tap only records the start. The sleep screen is built here from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewSleepViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(date, intent.getStringExtra("happen_date"));
        NewSleepViewActivity activity = Robolectric.buildActivity(NewSleepViewActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Always runs at least once, even for 0. Each round advances the main looper by 20 ms and
     * sleeps 20 ms of real time so that other threads can post. For example, 300 gives about 15
     * rounds.
     */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // The condition is checked once more after time runs out, so a late success still passes
        // and a failure names what was awaited.
        assertEquals("waited for " + what, true, condition.call());
    }
}

/*
 * Exercises the daily tab with data saved before the main screen opens. Each test signs in against
 * the base class's server, giving a number of days since registering, and saves day records
 * through GoalTestSupport. It then opens MainActivity and reads the pages, rows and screens the
 * tab leads to. The pager holds one page per day since registering, with today last, so page
 * indexes follow from the number passed to signIn. idle is called after each click or page change
 * so posted work and fragment transactions run before the checks.
 */
package com.yf.smart.weloopx.module.goal;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.goal.activity.CalendarActivity;
import com.yf.smart.weloopx.module.goal.activity.HeartRateChartViewActivity;
import com.yf.smart.weloopx.module.goal.activity.NewSleepViewActivity;
import com.yf.smart.weloopx.module.goal.widget.ModeItemView;
import com.yf.smart.weloopx.module.goal.widget.TakeoffLabelView;
import com.yf.smart.weloopx.module.goal.widget.timessquare.CalendarPickerView;
import com.yf.smart.weloopx.module.statistic.activity.StatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.yf.smart.weloopx.module.goal.GoalTestSupport.activity;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.at;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.dailyPage;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.dailyPager;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.daysAgo;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.goalFragment;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.heartRates;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.idle;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.openMain;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.openSleep;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.saveDay;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.signIn;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.sleep;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.sleepRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily tab of the main screen and the screens it opens: the day's totals and activities,
 * another day, the sleep details, the heart rate of the day and the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTabTest extends StandInServerTest {

    /**
     * Casts to TextView, so an id that is missing or isn't a text view fails the test with an
     * exception rather than an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Today's steps, distance and calories against the goal with the day's activities (those too
     * short to count left out); the goal bar follows the watch's new steps; swiping back shows
     * yesterday, its stairs in floors.
     */
    @Test
    public void dailyPageShowsTheDayAgainstItsGoalAndMovesToAnotherDay() throws Exception {
        // Registering three days ago gives pages for days 0 to 3, so today is at index 3 and
        // yesterday at index 2.
        signIn(server, "13920000001", 3);
        String today = daysAgo(0);
        String yesterday = daysAgo(1);
        // Three activities are saved but the list below expects two rows: the one-minute run is
        // too short to be listed.
        List<ActivityEntity> activities = Arrays.asList(
                activity(4, at(today, 0.5), 20 * 60, 2400),   // a run
                activity(4, at(today, 0.2), 60, 150),         // a run of one minute: not listed
                activity(1, at(today, 0.1), 15 * 60, 0));     // the watch off for 15 minutes
        // The shown values are derived from these: 5400 shows as "5.40 km" and 321400 as "321
        // kcal".
        saveDay(today, 8123, 5400, 321400, activities, null);
        ActivityEntity stairs = activity(11, at(yesterday, 9), 5 * 60, 0);
        stairs.setFloors(12);
        saveDay(yesterday, 4000, 2500, 150000, Collections.singletonList(stairs), null);
        // The goal is read back from the stored record rather than fixed here, so the goal checks
        // hold whatever default the account gets.
        int goal = DailyDataManager.getInstance().getDailyGainByDate(today).getGoal();
        assertTrue(goal > 0);

        MainActivity main = openMain();
        ViewPager pager = dailyPager(main);
        assertEquals("a page for each day since registering", 4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        View tab = goalFragment(main).getView();
        assertEquals(main.getString(R.string.today), text(tab, R.id.tvTitle));

        View page = dailyPage(main, today).getView();
        assertEquals("8123", text(page, R.id.tvSteps));
        assertEquals(main.getString(R.string.daily_goal_format, goal), text(page, R.id.tvGoal));
        assertEquals("5.40 km", text(page, R.id.tvDistance));
        assertEquals("321 kcal", text(page, R.id.tvCalorie));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rvActivities);
        assertEquals(2, list.getAdapter().getItemCount());
        View run = null;
        View watchOff = null;
        // Rows are told apart by class. The exact-class check for TakeoffLabelView leaves out its
        // subclasses, and only laid-out children are seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ModeItemView) {
                run = row;
            } else if (row.getClass() == TakeoffLabelView.class) {
                watchOff = row;
            }
        }
        assertEquals(main.getString(R.string.mode_run), text(run, R.id.tvSportLabel));
        assertEquals("2400", text(run, R.id.tvStepValue));
        // The run's 20 * 60 seconds show as 20 minutes, and the watch-off period's 15 * 60 seconds
        // as 15.
        assertEquals(main.getString(R.string.label_mm, 20), text(run, R.id.tvSportValue));
        assertEquals(main.getString(R.string.label_mm, 15), text(watchOff, R.id.tvLabelDuration));

        DailyGainEntity gain = DailyDataManager.getInstance().getDailyGainByDate(today);
        // Saving half the goal through the manager must update the open page without reopening it;
        // idle(200) gives the update time to arrive.
        gain.setStepCount(goal / 2);
        DailyDataManager.getInstance().saveDailyGain(gain);
        idle(200);
        assertEquals(String.valueOf(goal / 2), text(page, R.id.tvSteps));
        View bar = page.findViewById(R.id.rrGoal);
        // The bar is drawn into a bitmap so the shadow canvas records its last round rect. Its
        // right edge must be width * steps / goal, within one pixel: a 300-pixel bar at 5000 of
        // 10000 steps ends at 150.
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        assertEquals(bar.getWidth() * (goal / 2) / (float) goal,
                ((ShadowLegacyCanvas) Shadow.extract(canvas)).getLastDrawnRoundRect().right, 1f);

        // Index 2 is yesterday, one page before today's index 3.
        pager.setCurrentItem(2);
        idle(200);
        assertEquals(main.getString(R.string.yesterday), text(tab, R.id.tvTitle));
        View before = dailyPage(main, yesterday).getView();
        assertEquals("4000", text(before, R.id.tvSteps));
        assertEquals("2.50 km", text(before, R.id.tvDistance));
        // The first row of yesterday's list is the stairs activity, whose 12 floors appear in the
        // step field.
        View upstairs = ((RecyclerView) before.findViewById(R.id.rvActivities)).getChildAt(0);
        assertEquals(main.getString(R.string.upstairs), text(upstairs, R.id.tvSportLabel));
        assertEquals("12", text(upstairs, R.id.tvStepValue));

        // Back to today returns the pager to the last page, index 3.
        before.findViewById(R.id.tvBackToToday).performClick();
        idle(100);
        assertEquals(3, pager.getCurrentItem());
    }

    /**
     * A night's sleep in the day's list (its length and deep sleep) opens the sleep screen: deep,
     * light and awake shares and times, the rating with its tip; the buttons open the sleep
     * statistics of that day and go back. A nap is rated as rest. A night without sleep lists
     * none, so there is no sleep screen to open.
     */
    @Test
    public void sleepScreenShowsTheStagesWithTheTip() throws Exception {
        signIn(server, "13920000002", 3);
        String today = daysAgo(0);
        String yesterday = daysAgo(1);
        String sleepless = daysAgo(2);
        // 23:30 to 07:30: 1h30 deep, 5h light, 1h30 awake
        saveDay(today, 500, 400, 20, Collections.singletonList(
                sleep(at(today, -0.5), 5400, 18000, 5400, "[0, 1, 3600, 2, 9000, 1, 20000, 0]")), null);
        // a 40-minute nap in the afternoon
        saveDay(yesterday, 500, 400, 20, Collections.singletonList(
                sleep(at(yesterday, 14), 600, 1800, 0, "[0, 1, 600, 2]")), null);
        // a day with steps and a run, and no sleep
        saveDay(sleepless, 6000, 4200, 250000, Collections.singletonList(
                activity(4, at(sleepless, 7), 30 * 60, 4000)), null);

        MainActivity main = openMain();
        View row = sleepRow(main, today);
        assertEquals(main.getString(R.string.mode_sleep), text(row, R.id.tvLabelName));
        assertEquals(main.getString(R.string.label_hh, 8), text(row, R.id.tvLabelDuration));
        assertEquals(main.getString(R.string.label_deep_sleep, main.getString(R.string.label_hh_mm, 1, 30)),
                text(row, R.id.tvLabelDetail));
        NewSleepViewActivity night = openSleep(main, today);
        // The shares are 18.75%, 62.5% and 18.75%; they show as 19%, 63% and 18%, adding to 100
        // though deep and awake are equal.
        assertEquals("19%", text(night.getWindow().getDecorView(), R.id.tvDeepSleepValue));
        assertEquals("63%", text(night.getWindow().getDecorView(), R.id.tvLightValue));
        assertEquals("18%", text(night.getWindow().getDecorView(), R.id.tvAwakeValue));
        assertEquals("1h30min", text(night.getWindow().getDecorView(), R.id.tvDeepSleepValueTime));
        assertEquals("5h", text(night.getWindow().getDecorView(), R.id.tvLightValueTime));
        assertEquals("8h", text(night.getWindow().getDecorView(), R.id.tvTotalValue));
        // in bed at 23:30 (-2), awake 18.75% (-6), 8 hours (-3), light 62.5% with deep 18.75% (-10)
        assertEquals(night.getString(R.string.poorer), text(night.getWindow().getDecorView(), R.id.tvTouchValue));
        // vTotalWrap opens the tip dialog; idle lets its fragment transaction commit before it is
        // looked up by tag.
        night.findViewById(R.id.vTotalWrap).performClick();
        idle(100);
        DialogFragment tip = (DialogFragment) night.getFragmentManager().findFragmentByTag("SleepTipFragment");
        assertNotNull("the tip opens", tip);
        assertEquals(night.getString(R.string.sleep_poor_tip),
                ((TextView) tip.getDialog().findViewById(R.id.tvSleepTip)).getText().toString());

        night.findViewById(R.id.btnRight).performClick();
        // Robolectric records the started intent instead of starting the screen, so its target and
        // "happen_date" extra can be checked directly.
        Intent statistics = shadowOf(night).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(today, statistics.getStringExtra("happen_date"));
        night.findViewById(R.id.btnLeft).performClick();
        assertTrue(night.isFinishing());

        // Index 2 holds yesterday's page, where the nap was saved.
        dailyPager(main).setCurrentItem(2);
        idle(200);
        NewSleepViewActivity nap = openSleep(main, yesterday);
        // The nap is 600 + 1800 = 2400 seconds, 40 minutes, and is rated as rest instead of a
        // sleep quality.
        assertEquals(nap.getString(R.string.rest), text(nap.getWindow().getDecorView(), R.id.tvTouchValue));
        nap.findViewById(R.id.vTotalWrap).performClick();
        idle(100);
        DialogFragment napTip = (DialogFragment) nap.getFragmentManager().findFragmentByTag("SleepTipFragment");
        assertEquals(nap.getString(R.string.sleep_rest_tip),
                ((TextView) napTip.getDialog().findViewById(R.id.tvSleepTip)).getText().toString());

        // Index 1 is two days ago, the day saved with a run and no sleep.
        dailyPager(main).setCurrentItem(1);
        idle(200);
        RecyclerView sleeplessList = (RecyclerView) dailyPage(main, sleepless).getView().findViewById(R.id.rvActivities);
        assertEquals("only the run", 1, sleeplessList.getAdapter().getItemCount());
        // sleepRow gives null when the day's list has no sleep row to open.
        assertNull("no sleep to open", sleepRow(main, sleepless));
    }

    /**
     * The heart-rate row of the day opens the chart with the day's average, highest and lowest
     * rate, and the readings newest first; readings of 0 are left out.
     */
    @Test
    public void heartRateScreenShowsTheDaysReadings() throws Exception {
        // Registering one day ago gives pages for days 0 and 1.
        signIn(server, "13920000003", 1);
        String today = daysAgo(0);
        // The readings 70, 0, 90 and 61 keep three non-zero values. Their average, 221 / 3 =
        // 73.67, shows as 73, so the fraction is dropped; counting the 0 would give 55.
        saveDay(today, 3000, 2000, 100, new ArrayList<ActivityEntity>(), heartRates(today, 70, 0, 90, 61));

        MainActivity main = openMain();
        View page = dailyPage(main, today).getView();
        // The page shows 61, the last reading given, as the day's rate.
        assertEquals("61bpm", text(page, R.id.tvHeartRate));
        page.findViewById(R.id.llHeartRate).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HeartRateChartViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(today, intent.getStringExtra("happenDate"));

        // The chart is built from the intent the click produced, so it receives the same
        // "happenDate" extra.
        HeartRateChartViewActivity chart = Robolectric.buildActivity(HeartRateChartViewActivity.class, intent).setup().get();
        idle(100);
        View root = chart.getWindow().getDecorView();
        assertEquals("73bpm", text(root, R.id.tvAveValue));
        assertEquals("90bpm", text(root, R.id.tvMaxValue));
        assertEquals("61bpm", text(root, R.id.tvMinValue));
        RecyclerView list = (RecyclerView) chart.findViewById(R.id.rvHeartList);
        // Three rows: the reading of 0 is left out of the list too.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView newest = (TextView) list.getChildAt(0).findViewById(R.id.heartNum);
        assertEquals("61bpm", newest.getText().toString());
        assertEquals(0xffff8100, newest.getCurrentTextColor());
        assertEquals(TimeUtil.formatHourMinute(at(today, 4)),
                ((TextView) list.getChildAt(0).findViewById(R.id.heartTime)).getText().toString());
    }

    /**
     * The calendar opens on the shown day; picking another day closes it and moves the daily
     * tab there. Days before registering can't be picked.
     */
    @Test
    public void pickingADayInTheCalendarMovesTheDailyPage() throws Exception {
        // Registering five days ago puts today at index 5.
        signIn(server, "13920000004", 5);
        MainActivity main = openMain();
        ViewPager pager = dailyPager(main);
        assertEquals(5, pager.getCurrentItem());

        goalFragment(main).getView().findViewById(R.id.btnLeft).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
        // The calendar is opened on the shown day, today.
        assertEquals(daysAgo(0), intent.getStringExtra("happen_date"));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        idle(100);

        // a shown day outside the range: before registering, or tomorrow when registering fell on
        // the first of the month
        String outside = daysAgo(5).endsWith("-01") ? daysAgo(-1) : daysAgo(6);
        // A day outside the range must not close the calendar.
        cell(calendar, outside).performClick();
        assertFalse("a day outside the range is not picked", calendar.isFinishing());

        // Two days ago is page 5 - 2 = 3, where the pager must land after the calendar closes.
        cell(calendar, daysAgo(2)).performClick();
        assertTrue(calendar.isFinishing());
        idle(200);
        assertEquals(3, pager.getCurrentItem());
        dailyPage(main, daysAgo(2));
    }

    /**
     * The day's cell, scrolling the calendar to its month.
     */
    private static View cell(Activity calendar, String date) throws Exception {
        CalendarPickerView picker = (CalendarPickerView) calendar.findViewById(R.id.calendar);
        ArrayList<View> found = new ArrayList<>();
        // Rows are scanned from the last upward, and the loop stops at the first row whose cell
        // matches. setSelection scrolls that row into view so its cells exist, and idle(60) lets
        // the list lay them out.
        for (int row = picker.getCount() - 1; row >= 0 && found.isEmpty(); row--) {
            picker.setSelection(row);
            idle(60);
            // Cells are found by content description equal to the date string, not by their shown
            // text.
            picker.findViewsWithText(found, date, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        // Exactly one match is required, so a date that appears twice or is never reached fails
        // here.
        assertEquals("one cell for " + date, 1, found.size());
        return found.get(0);
    }
}

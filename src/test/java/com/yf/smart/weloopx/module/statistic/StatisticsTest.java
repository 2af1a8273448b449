package com.yf.smart.weloopx.module.statistic;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.ServerTestSupport;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.storage.db.dao2.SleepScoreDBUtil;
import com.yf.smart.weloopx.module.goal.activity.NewSleepViewActivity;
import com.yf.smart.weloopx.module.statistic.activity.StatisticsActivity;
import com.yf.smart.weloopx.module.statistic.fragment.StatisticsItemFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.yf.smart.weloopx.module.goal.GoalTestSupport.at;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.dailyPager;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.daysAgo;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.goalFragment;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.idle;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.openMain;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.openSleep;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.saveDay;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.signIn;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.sleep;
import static com.yf.smart.weloopx.module.goal.GoalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The statistics screen opened from the daily tab: steps of the week, month and year (from the
 * server) with their totals and averages, then the sleep ratings of the week and month (kept on
 * the phone); and opened from the sleep screen, on the sleep week of its night.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends StandInServerTest {

    /**
     * Uploads days as a sync does: the watch's block of daily totals goes to the server.
     */
    private static void uploadDays(String[] dates, int[] steps) throws Exception {
        // One daily entry per date, with calorie at 40 per step and distance at 7/10 of a step, so
        // 12000 steps give 480000 and 8400. The goal is 10000, so 8000 falls short and 12000
        // reaches it.
        StringBuilder json = new StringBuilder("{\"dailyGain\":[");
        for (int i = 0; i < dates.length; i++) {
            // Every entry but the first is preceded by a comma, which keeps the array valid. The
            // day is sent as the start bound of its day.
            json.append(i == 0 ? "" : ",").append("{\"happenDate\":").append(TimeUtil.getDayBounds(dates[i])[0])
                    .append(",\"stepCount\":").append(steps[i]).append(",\"calorie\":").append(steps[i] * 40)
                    .append(",\"distance\":").append(steps[i] * 7 / 10).append(",\"goal\":10000}");
        }
        json.append("]}");
        // The block has to be saved before the upload, which sends what is kept.
        DailyDataManager.getInstance().saveOriginalData("AA:BB:CC:DD:EE:FF", 0, "8", json.toString().getBytes(StandardCharsets.UTF_8));
        // Either callback fills this; anything but "ok" fails with the server's code and message.
        final AtomicReference<String> result = new AtomicReference<>();
        DailyDataManager.getInstance().uploadOriginalData("EEFF", new CompletionCallback() {
            @Override
            public void onComplete() {
                result.set("ok");
            }

            @Override
            public void onResult(int code, String message) {
                result.set(code + " " + message);
            }
        });
        assertEquals("ok", ServerTestSupport.await(result));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Week, month and year of steps: the period, its total, steps a day, (for the week) the days
     * the goal was reached and a bar for each day with steps, (for the month) a page for each
     * month since registering; then the sleep ratings of the week and of the month.
     */
    @Test
    public void weekMonthAndYearOfStepsThenSleep() throws Exception {
        // Every expected date in the test comes from this one value of today.
        LocalDate today = LocalDate.now();
        // registered on the 1st, 11 months back: 12 months
        signIn(server, "13920000010", (int) ChronoUnit.DAYS.between(today.minusMonths(11).withDayOfMonth(1), today));
        // This is the Monday on or before today, so on a Monday it is today itself.
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate earlier = today.minusDays(1);
        // today short of the goal, yesterday over it, a day a month back
        uploadDays(new String[]{daysAgo(0), daysAgo(1), daysAgo(31)}, new int[]{8000, 12000, 5000});
        // This is false on a Monday, when yesterday belongs to the week before and the week holds
        // only today's 8000.
        boolean yesterdayThisWeek = !earlier.isBefore(monday);
        // This is false on the 1st of a month, when yesterday belongs to the month before.
        boolean yesterdayThisMonth = earlier.getMonth() == today.getMonth();
        boolean yesterdayThisYear = earlier.getYear() == today.getYear();
        // This is false in January, when 31 days back lies in the year before.
        boolean monthAgoThisYear = today.minusDays(31).getYear() == today.getYear();

        MainActivity main = openMain();
        goalFragment(main).getView().findViewById(R.id.btnRight).performClick();
        // The click only records the intent to start the screen, so the screen is built here from
        // that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), intent.getComponent().getClassName());
        final StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        final View root = statistics.getWindow().getDecorView();

        // the week
        final int weekSteps = 8000 + (yesterdayThisWeek ? 12000 : 0);
        // The total comes from the server after the screen opens, so the test waits for the
        // formatted sum instead of reading it at once.
        waitForSum(statistics, weekSteps);
        DateTimeFormatter md = DateTimeFormatter.ofPattern("M-d");
        // The label runs Monday to Sunday without zero padding, for example "3-4 - 3-10".
        assertEquals(monday.format(md) + " - " + monday.plusDays(6).format(md), text(root, R.id.label));
        GridView grid = (GridView) root.findViewById(R.id.gvData);
        // Only yesterday's 12000 reaches the goal of 10000.
        assertEquals("days the goal was reached", yesterdayThisWeek ? "1" : "0", grid.getAdapter().getItem(0));
        // The average is taken over the days with steps, not over seven: (8000 + 12000) / 2 =
        // 10000.
        assertEquals("steps a day", String.valueOf(weekSteps / (yesterdayThisWeek ? 2 : 1)), grid.getAdapter().getItem(1));

        // the month
        ((View) root.findViewById(R.id.rbMonth)).performClick();
        int monthSteps = 8000 + (yesterdayThisMonth ? 12000 : 0);
        waitForSum(statistics, monthSteps);
        // The month label is the year and the unpadded month, for example "2024-3".
        assertEquals(today.getYear() + "-" + today.getMonthValue(), text(root, R.id.label));
        assertEquals("steps a day", String.valueOf(monthSteps / (yesterdayThisMonth ? 2 : 1)), grid.getAdapter().getItem(1));
        assertEquals("12 months and a padding page either side", 14,
                ((ViewPager) root.findViewById(R.id.statistics_detail)).getAdapter().getCount());

        // the year
        ((View) root.findViewById(R.id.rbYear)).performClick();
        // The 5000 from 31 days back counts only while it still lies in this year.
        waitForSum(statistics, 8000 + (yesterdayThisYear ? 12000 : 0) + (monthAgoThisYear ? 5000 : 0));
        assertEquals(String.valueOf(today.getYear()), text(root, R.id.label));

        // back to the week: its chart has a bar over each day with steps
        ((View) root.findViewById(R.id.rbWeek)).performClick();
        waitForSum(statistics, weekSteps);
        int stepDays = yesterdayThisWeek ? 2 : 1;
        // Each day column and each bar is one drawn path, so two days with steps give 7 + 2 = 9.
        assertEquals("7 day columns and " + stepDays + " bars", 7 + stepDays,
                draw(chartOf(statistics, 0, StatisticsType.MOTION_WEEK)).getPathPaintHistoryCount());

        // the sleep of the week: tonight rated excellent, kept on the phone
        SleepScoreEntity night = new SleepScoreEntity();
        night.setHappenDate(daysAgo(0));
        night.setSleepScore(93);
        night.setSleepLevel(new ArrayList<>(Arrays.asList(1, 0, 0, 0)));
        SleepScoreDBUtil scores = new SleepScoreDBUtil(RuntimeEnvironment.getApplication(),
                UserManager.getInstance().getUserId());
        // The score is saved under 2 for the week's view; the month's view below gets its own save
        // under 3.
        scores.saveScores(new ArrayList<>(Arrays.asList(night)), 2);
        // The sleep ratings are read from the phone, not the server, so idling is enough before
        // checking.
        root.findViewById(R.id.btnRight).performClick();
        idle(500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlSleepFooter).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.gvData).getVisibility());
        assertEquals(monday.format(md) + " - " + monday.plusDays(6).format(md), text(root, R.id.label));
        // the ratings of the week: one excellent night, none of the others
        String day = statistics.getString(R.string.unit_day);
        // The footer draws each rating followed by its count of days, from excellent down to
        // poorer.
        List<String> oneExcellentNight = Arrays.asList(statistics.getString(R.string.excellent), "1" + day,
                statistics.getString(R.string.good), "0" + day,
                statistics.getString(R.string.normal), "0" + day,
                statistics.getString(R.string.poorer), "0" + day);
        assertEquals(oneExcellentNight, ratings(root));
        // the night's bar carries the star of an excellent score
        assertTrue(draw(chartOf(statistics, 0, StatisticsType.SLEEP_WEEK)).getDescription().contains("sleep_star_top"));

        // the sleep of the month, as kept for the month: the same night
        scores.saveScores(new ArrayList<>(Arrays.asList(night)), 3);
        ((View) root.findViewById(R.id.rbMonth)).performClick();
        idle(500);
        assertEquals(today.getYear() + "-" + today.getMonthValue(), text(root, R.id.label));
        assertEquals(oneExcellentNight, ratings(root));
    }

    /**
     * The sleep screen's statistics button opens the sleep ratings on the week of its night, also
     * when that week lies some weeks back.
     */
    @Test
    public void sleepScreenOpensTheSleepWeekOfItsNight() throws Exception {
        // Registered 20 days back, so the daily pager reaches the night 15 days back.
        signIn(server, "13920000011", 20);
        String night = daysAgo(15);
        saveDay(night, 300, 200, 10, Collections.singletonList(
                sleep(at(night, -1), 7200, 18000, 1800, "[0, 1, 3600, 2]")), null);

        MainActivity main = openMain();
        // With 20 days registered and the night 15 days back, 20 - 15 = 5 is the night's page.
        dailyPager(main).setCurrentItem(20 - 15);
        idle(200);
        NewSleepViewActivity sleepScreen = openSleep(main, night);
        sleepScreen.findViewById(R.id.btnRight).performClick();
        StatisticsActivity statistics = AppTestSupport.follow(sleepScreen, StatisticsActivity.class);
        idle(500);
        View root = statistics.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlSleepFooter).getVisibility());
        // The expected week is the night's week, not the current one.
        LocalDate monday = LocalDate.now().minusDays(15).with(DayOfWeek.MONDAY);
        DateTimeFormatter md = DateTimeFormatter.ofPattern("M-d");
        assertEquals(monday.format(md) + " - " + monday.plusDays(6).format(md), text(root, R.id.label));
    }

    /**
     * The texts the sleep footer draws: each rating with its number of days.
     */
    private static List<String> ratings(View root) {
        // The footer draws its texts straight onto the canvas, so they are read from the canvas's
        // record.
        ShadowLegacyCanvas ratings = draw((View) root.findViewById(R.id.detailView));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ratings.getTextHistoryCount(); i++) {
            texts.add(ratings.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /**
     * The chart of the page at this offset (0 is the current period).
     */
    private static View chartOf(StatisticsActivity statistics, int offset, StatisticsType type) {
        // A fragment whose view is not created yet is skipped; only a page with a view can give
        // its chart.
        for (Fragment fragment : statistics.getFragmentManager().getFragments()) {
            if (fragment instanceof StatisticsItemFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("offset") == offset
                    && fragment.getArguments().getSerializable("type") == type) {
                return fragment.getView().findViewById(R.id.chart);
            }
        }
        throw new AssertionError("no page " + offset + " of " + type);
    }

    /**
     * Draws the view and returns what was drawn.
     */
    private static ShadowLegacyCanvas draw(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so the layout is checked first.
        assertTrue("laid out", view.getWidth() > 0 && view.getHeight() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The legacy canvas shadow records the paths and texts drawn, which the assertions count
        // and read.
        return Shadow.extract(canvas);
    }

    private static void waitForSum(final StatisticsActivity statistics, int steps) throws Exception {
        // The whole formatted string is compared, so the unit text comes from the same resource
        // the screen uses.
        final String expected = statistics.getString(R.string.statistics_steps, steps);
        waitFor("the total " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(statistics.getWindow().getDecorView(), R.id.sum));
            }
        });
    }
}

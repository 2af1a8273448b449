package com.yf.numberpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.event.ChoiceTimeEvent;
import com.yf.smart.weloopx.module.base.dialog.ChoiceTimeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /** Runs the wheel's scroll animation frame by frame until it settles. */
    private static void runAnimation() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Steps 16 ms per task until nothing is scheduled. The 2000-step cap (32 s) stops a wheel
        // that never settles from hanging the test.
        for (int i = 0; i < 2000 && !looper.getNextScheduledTaskTime().equals(Duration.ZERO); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
    }

    /** Moves a finger on the wheel through the given heights, stepMillis apart, then lifts it. */
    private static void swipe(View wheel, long stepMillis, float... ys) {
        float x = wheel.getWidth() / 2f;
        long start = SystemClock.uptimeMillis();
        // Every event shares the down time. stepMillis sets the finger's speed: short steps make a
        // fling, long ones a slow drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        long time = start;
        for (int i = 1; i < ys.length; i++) {
            time += stepMillis;
            wheel.dispatchTouchEvent(MotionEvent.obtain(start, time, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        time += stepMillis;
        // The lift comes one step after the last move, at the last height.
        wheel.dispatchTouchEvent(MotionEvent.obtain(start, time, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }

    public static class TimeReceiver {
        final List<ChoiceTimeEvent> events = new ArrayList<ChoiceTimeEvent>();

        @Subscribe
        public void onTime(ChoiceTimeEvent event) {
            events.add(event);
        }
    }

    /** The time dialog: a fling turns the hour wheel on by many rows, and Finish posts that hour. */
    @Test
    public void flingingTheHourWheelTurnsItOnAndFinishPostsThatHour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChoiceTimeFragment dialog = ChoiceTimeFragment.newInstance(7, 30, "Alarm");
        dialog.show(activity.getFragmentManager(), "time");
        // Runs the pending show, so the dialog's view exists before it is searched.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        TimeReceiver receiver = new TimeReceiver();
        // The bus is shared. The receiver is removed in finally so later tests don't reach it.
        BusProvider.getBus().register(receiver);
        try {
            EditInfoWheelView hours = (EditInfoWheelView) dialog.getView().findViewById(R.id.wvHour);
            // the list runs 1 to 23, so hour 7 is index 6
            assertEquals(6, hours.getCurrentItem());
            final List<Integer> changes = new ArrayList<Integer>();
            hours.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    changes.add(newValue);
                }
            });

            // 140 px in 10 ms steps is fast enough to fling.
            swipe(hours, 10, 170, 150, 110, 70, 30);
            runAnimation();

            // the drag alone is about one row; the fling carries the wheel much further
            int hour = hours.getCurrentItem();
            assertTrue(hour > 10);
            assertEquals(Integer.valueOf(hour), changes.get(changes.size() - 1));
            dialog.getView().findViewById(R.id.btnFinish).performClick();
            assertEquals(1, receiver.events.size());
            // The hour list starts at 1, so the posted hour is the index + 1.
            assertEquals(hour + 1, receiver.events.get(0).getHour());
            // the minute wheel was not moved: it keeps the minute it was opened with
            assertEquals(30, receiver.events.get(0).getMinute());
        } finally {
            BusProvider.getBus().unregister(receiver);
        }
    }

    /** A slow drag turns the wheel by whole rows, settles on the nearest and stops at the ends. */
    @Test
    public void draggingSettlesOnTheNearestRowAndStopsAtTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            values.add(i * 5);
        }
        EditInfoWheelView wheel = new EditInfoWheelView(activity);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(new NumberListWheelAdapter(activity, values));
        wheel.setCurrentItem(2);
        // 360 px for 3 visible rows is 120 px per row.
        activity.setContentView(wheel, new android.view.ViewGroup.LayoutParams(300, 360));
        shadowOf(Looper.getMainLooper()).idle();
        // NumberWheelAdapter's rows are 120 px high
        assertEquals(120, wheel.getItemHeight());

        // Change and scroll-state events share one list, so their relative order is checked.
        final List<String> events = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + ">" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollStateListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("start");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("stop");
            }
        });

        // 80 px down, past half a row: the row above comes to the middle
        swipe(wheel, 500, 100, 140, 180);
        runAnimation();
        assertEquals(1, wheel.getCurrentItem());
        // One scroll reports one change, between its start and stop.
        assertEquals("[start, 2>1, stop]", events.toString());

        // 50 px up, less than half a row: the wheel turns back to where it was
        events.clear();
        // 50 px is under the 60 px half row, so there is no change, only start and stop.
        swipe(wheel, 500, 200, 175, 150);
        runAnimation();
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("[start, stop]", events.toString());

        // far down: the wheel stops at the first row
        events.clear();
        // 350 px is nearly three rows, but from index 1 only one row exists above, so the wheel
        // stops at index 0.
        swipe(wheel, 500, 0, 150, 300, 350);
        runAnimation();
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[start, 1>0, stop]", events.toString());
    }
}

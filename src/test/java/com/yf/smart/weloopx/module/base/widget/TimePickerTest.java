/*
 * Drives the alarm editor's number wheels and the reminder's date wheel with touch events, runs
 * their settling animation on the paused main looper, then checks the value they report or save.
 * Each alarm test opens EditAlarmPopupWindow on a 07:59 alarm and collects what the save listener
 * receives in saved. A drag holds still before lifting, so the wheel settles one row on instead of
 * flinging.
 */
package com.yf.smart.weloopx.module.base.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerTest {

    /**
     * Filled by the save listener; save() expects exactly one entry, so a second onSave call fails
     * the test.
     */
    private final List<AlarmEntity> saved = new ArrayList<AlarmEntity>();

    /** Opens the alarm editor on an existing 07:59 alarm, shown at the bottom of an activity. */
    private EditAlarmPopupWindow openEditor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmEntity alarm = new AlarmEntity();
        alarm.setId(1001);
        alarm.setHour(7);
        alarm.setMinute(59);
        alarm.setAlarmWeek(new boolean[]{true, true, true, true, true, false, false});
        EditAlarmPopupWindow popup = new EditAlarmPopupWindow(activity, new EditAlarmPopupWindow.OnAlarmSaveListener() {
            @Override
            public void onSave(EditAlarmPopupWindow.AlarmType alarmType, AlarmEntity alarm) {
                saved.add(alarm);
            }
        }, alarm, false);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Lays the popup out, giving the wheels the height the row arithmetic below divides.
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /**
     * x is always the middle of the view; every event of one gesture shares downTime, so the wheel
     * treats them as one gesture.
     */
    private static void touch(View view, long downTime, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the wheel's animation frame by frame until nothing is left to run. */
    private static void runAnimation() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops once the looper has nothing scheduled (the next task time reads zero) or after 500
        // frames; each frame moves the clock 16 ms and then runs one task.
        for (int i = 0; i < 500 && !looper.getNextScheduledTaskTime().equals(Duration.ZERO); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
    }

    private AlarmEntity save(EditAlarmPopupWindow popup) {
        popup.getContentView().findViewById(R.id.ae_btn_save).performClick();
        assertEquals(1, saved.size());
        return saved.get(0);
    }

    /** Dragging the minute wheel up one row past 59 wraps it to 00 and carries into the hour. */
    @Test
    public void draggingMinutePastFiftyNineCarriesIntoHourAndSaves() {
        EditAlarmPopupWindow popup = openEditor();
        NumberPicker minute = (NumberPicker) popup.getContentView().findViewById(R.id.minute);
        // The wheel is taken to show three rows: with height 300, row is 100 and center 150, so
        // moving to 50 drags one row up.
        float row = minute.getHeight() / 3f;
        float center = minute.getHeight() / 2f;

        long down = SystemClock.uptimeMillis();
        touch(minute, down, down, MotionEvent.ACTION_DOWN, center);
        touch(minute, down, down + 20, MotionEvent.ACTION_MOVE, center - row);
        // held still before lifting, so the finger leaves no fling behind
        touch(minute, down, down + 500, MotionEvent.ACTION_MOVE, center - row);
        // The lift comes 20 ms after the last move at the same place, leaving no speed for a
        // fling.
        touch(minute, down, down + 520, MotionEvent.ACTION_UP, center - row);
        runAnimation();

        AlarmEntity alarm = save(popup);
        // One row up from 59 wraps the minute to 00 and carries 07 to 08.
        assertEquals(8, alarm.getHour());
        assertEquals(0, alarm.getMinute());
        assertEquals("08:00", alarm.getTime());
    }

    /** A tap on the row below the hour turns the wheel one row on: 07 becomes 08. */
    @Test
    public void tappingBelowTheHourStepsItOn() {
        EditAlarmPopupWindow popup = openEditor();
        NumberPicker hour = (NumberPicker) popup.getContentView().findViewById(R.id.hour);
        // Five sixths of the height is the middle of the bottom row: with height 300, y is 250.
        float below = hour.getHeight() * 5f / 6f;

        long down = SystemClock.uptimeMillis();
        touch(hour, down, down, MotionEvent.ACTION_DOWN, below);
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        touch(hour, down, down + 50, MotionEvent.ACTION_UP, below);
        runAnimation();

        assertEquals(8, hour.getValue());
        AlarmEntity alarm = save(popup);
        assertEquals(8, alarm.getHour());
        assertEquals(59, alarm.getMinute());
    }

    /** The reminder's date wheel: dragging down one row goes to the day before, given as yyyy-MM-dd. */
    @Test
    public void labelPickerReportsTheDateOfTheRowTurnedTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabelPicker picker = new LabelPicker(activity);
        activity.setContentView(picker);
        picker.setMaxValue(365);
        picker.setMinValue(0);
        String today = TimeUtil.formatNow(TimeUtil.datePattern);
        // The date three days ahead, split into year, month and day; with today at 0, this puts
        // the wheel at 3, so one row back is expected at 2.
        String[] inThreeDays = TimeUtil.addDays(today, 3).split("-");
        picker.setDate(inThreeDays[0], inThreeDays[1], inThreeDays[2]);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> dates = new ArrayList<String>();
        picker.setOnValueChangedListener(new LabelPicker.OnValueChangedListener() {
            @Override
            public void onValueChange(LabelPicker p, String newVal) {
                dates.add(newVal);
            }
        });

        float row = picker.getHeight() / 3f;
        float center = picker.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(picker, down, down, MotionEvent.ACTION_DOWN, center);
        // Dragging down one row turns the wheel back one day.
        touch(picker, down, down + 20, MotionEvent.ACTION_MOVE, center + row);
        touch(picker, down, down + 500, MotionEvent.ACTION_MOVE, center + row);
        touch(picker, down, down + 520, MotionEvent.ACTION_UP, center + row);
        runAnimation();

        assertEquals(2, picker.getValue());
        // The listener fires once for the one-row turn, with the date in the same form
        // TimeUtil.addDays returns.
        assertEquals(1, dates.size());
        assertEquals(TimeUtil.addDays(today, 2), dates.get(0));
    }
}

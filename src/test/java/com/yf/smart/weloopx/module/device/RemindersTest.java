/*
 * Exercises the reminder feature end to end: reminders are typed in and scheduled for the next day
 * through the add helper, then checked in the pending list. The test then fires the AlarmManager
 * alarms in time order under Robolectric and waits for each text to arrive as the watch's latest
 * notification. Finally the history screen, built from the intent the reminders screen starts,
 * must list both and be cleared both on screen and in DailyDataManager. The watch is released in
 * tearDown after every run.
 */
package com.yf.smart.weloopx.module.device;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.widget.LabelPicker;
import com.yf.smart.weloopx.module.base.widget.TimePicker;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.module.reminder.activity.ReminderHistoryActivity;
import com.yf.smart.weloopx.module.device.module.reminder.activity.RemindersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.watch.ShadowPhoneGattServer;
import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders added on the reminders screen (opened from the Device tab) are listed as pending, an
 * empty text refused; each goes off at its time, reaches the watch as a notification and then
 * shows in the history, which can be cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneGattServer.class)
public class RemindersTest {

    /**
     * Kept in a field so tearDown can release the connection even when the test stops midway.
     */
    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, so the view sees a tap at exact
     * coordinates, which performClick cannot give; both events are recycled once dispatched.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * Adds a reminder for tomorrow at the time: the add button, the text, a tap below the middle
     * of the date wheel (a day on), the time wheels and the keyboard's done.
     */
    private static void add(RemindersActivity reminders, String text, int hour, int minute) throws Exception {
        reminders.findViewById(R.id.ar_btn_add).performClick();
        EditText content = (EditText) reminders.findViewById(R.id.etContent);
        content.setText(text);
        final LabelPicker date = (LabelPicker) reminders.findViewById(R.id.datePicker);
        // The wheel has zero height until laid out, and a tap computed from it would land at y =
        // -2, so the helper waits first.
        DeviceTestSupport.waitFor("the date wheel laid out", () -> date.getHeight() > 0);
        // A tap in the middle, two pixels above the bottom edge, picks the row below the current
        // one; the wait below expects the value to become 1, the day after today.
        tap(date, date.getWidth() / 2f, date.getHeight() - 2f);
        DeviceTestSupport.waitFor("tomorrow chosen", () -> date.getValue() == 1);
        TimePicker time = (TimePicker) reminders.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        // The keyboard's done action submits the reminder; with the one-space text of the first
        // call, this submission is what brings up the refusal toast.
        content.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void remindersReachTheWatchAtTheirTimesThenShowInTheHistory() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        BigFeatureFragment tab = DeviceTestSupport.connectFromTab(DeviceTestSupport.openDeviceTab("13900001104"), watch);
        RemindersActivity reminders = DeviceTestSupport.openFeature(tab, FeatureType.scheduleRemind, RemindersActivity.class);
        final RecyclerView pending = (RecyclerView) reminders.findViewById(R.id.slvUnPushed);

        // A text of only a space counts as empty: the input_reminder_content toast is shown and
        // nothing is added, which the count of two below confirms.
        add(reminders, " ", 6, 0);
        DeviceTestSupport.waitFor("the empty text refused", () -> reminders.getString(R.string.input_reminder_content).equals(ShadowToast.getTextOfLatestToast()));
        add(reminders, "Call Ann", 6, 0);
        add(reminders, "Water the plants", 6, 30);
        // Two rows means only the two non-empty reminders were listed; the first row is the one
        // added first, which is also the earlier one.
        DeviceTestSupport.waitFor("the pending reminders", () -> pending.getChildCount() == 2);
        assertEquals("Call Ann", ((TextView) pending.getChildAt(0).findViewById(R.id.tvReminderContet)).getText().toString());

        // each goes off at its time and reaches the watch
        ShadowAlarmManager alarms = shadowOf((AlarmManager) reminders.getSystemService(Context.ALARM_SERVICE));
        // The expected trigger time is built by hand: tomorrow at 06:00:00.000 in the default time
        // zone, the day and time the add helper set.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 1);
        at.set(Calendar.HOUR_OF_DAY, 6);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // peekNextScheduledAlarm must give the 06:00 alarm first and then the 06:30 one; the
        // 30-minute step at the end of each pass moves the expected time from 06:00 to 06:30.
        for (String text : new String[]{"Call Ann", "Water the plants"}) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
            alarms.fireAlarm(alarm);
            // Only the last shown notification is compared, so each fired alarm must add its own
            // with its reminder's text; the empty check avoids indexing at -1 before anything has
            // arrived.
            DeviceTestSupport.waitFor(text + " on the watch", () -> !watch.notifications().shown().isEmpty()
                    && text.equals(watch.notifications().shown().get(watch.notifications().shown().size() - 1).message));
            at.add(Calendar.MINUTE, 30);
        }
        // Exactly two notifications and no alarm left means each reminder fired once and nothing
        // else stays scheduled.
        assertEquals(2, watch.notifications().shown().size());
        assertNull(alarms.peekNextScheduledAlarm());

        // the history button opens the history with both
        reminders.findViewById(R.id.tvRight).performClick();
        // Under Robolectric a started activity is only recorded, so the intent is read back and
        // the history screen built from it, receiving whatever the intent carries.
        Intent next = shadowOf(reminders).getNextStartedActivity();
        assertEquals(ReminderHistoryActivity.class.getName(), next.getComponent().getClassName());
        ReminderHistoryActivity history = Robolectric.buildActivity(ReminderHistoryActivity.class, next).setup().get();
        final RecyclerView done = (RecyclerView) history.findViewById(R.id.rvHistoryReminder);
        DeviceTestSupport.waitFor("the reminders in the history", () -> done.getChildCount() == 2);

        // Clearing must show the llNothing empty view and also empty the stored finished reminders
        // in DailyDataManager, not just the list on screen.
        history.findViewById(R.id.tvRight).performClick();
        final View nothing = history.findViewById(R.id.llNothing);
        DeviceTestSupport.waitFor("the history cleared", () -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(0, DailyDataManager.getInstance().getFinishedReminders().size());
    }
}

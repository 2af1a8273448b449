package com.yf.smart.weloopx.module.device;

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
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.widget.LabelPicker;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.module.reminder.activity.ReminderHistoryActivity;
import com.yf.smart.weloopx.module.device.module.reminder.activity.RemindersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reminder added on the reminders screen (opened from the Device tab) is listed as pending; once it has gone off it shows in
 * the history, which can be cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void addsAReminderAndShowsItInTheHistoryOnceDone() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        BigFeatureFragment tab = DeviceTestSupport.connectFromTab(DeviceTestSupport.openDeviceTab("13900001104"), watch);
        RemindersActivity reminders = DeviceTestSupport.openFeature(tab, FeatureType.scheduleRemind, RemindersActivity.class);
        final RecyclerView pending = (RecyclerView) reminders.findViewById(R.id.slvUnPushed);

        reminders.findViewById(R.id.ar_btn_add).performClick();
        EditText content = (EditText) reminders.findViewById(R.id.etContent);
        content.setText("Call Ann");
        // for tomorrow: a tap below the middle of the date wheel moves it on a day
        final LabelPicker date = (LabelPicker) reminders.findViewById(R.id.datePicker);
        DeviceTestSupport.waitFor("the date wheel laid out", () -> date.getHeight() > 0);
        tap(date, date.getWidth() / 2f, date.getHeight() - 2f);
        DeviceTestSupport.waitFor("tomorrow chosen", () -> date.getValue() == 1);
        content.onEditorAction(EditorInfo.IME_ACTION_DONE);
        DeviceTestSupport.waitFor("the pending reminder", () -> pending.getChildCount() == 1);
        assertEquals("Call Ann", ((TextView) pending.getChildAt(0).findViewById(R.id.tvReminderContet)).getText().toString());

        // it goes off, then the history button opens the history with it
        ReminderEntity added = DailyDataManager.getInstance().getReminders().get(0);
        DailyDataManager.getInstance().matchesSession(added.getDateAndTime(), added.getContent());
        reminders.findViewById(R.id.tvRight).performClick();
        Intent next = shadowOf(reminders).getNextStartedActivity();
        assertEquals(ReminderHistoryActivity.class.getName(), next.getComponent().getClassName());
        ReminderHistoryActivity history = Robolectric.buildActivity(ReminderHistoryActivity.class, next).setup().get();
        final RecyclerView done = (RecyclerView) history.findViewById(R.id.rvHistoryReminder);
        DeviceTestSupport.waitFor("the reminder in the history", () -> done.getChildCount() == 1);

        history.findViewById(R.id.tvRight).performClick();
        final View nothing = history.findViewById(R.id.llNothing);
        DeviceTestSupport.waitFor("the history cleared", () -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(0, DailyDataManager.getInstance().getEnabledReminders().size());
    }
}

/*
 * Runs the alarm screen against a watch connected from the Device tab, and after each user action
 * checks both the list row and the bytes the watch holds in alarm slot 0. The steps run in order
 * on one alarm, each starting from the row the previous one left: add at 07:30, edit to 08:15,
 * switch off, delete. saveInPopup sets the time on the latest popup's TimePicker and taps save.
 */
package com.yf.smart.weloopx.module.device;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.widget.TimePicker;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.module.alarm.AlarmClockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm screen, opened from the Device tab with the stand-in watch connected: an alarm added, edited, switched off and
 * deleted, each change sent to the watch's alarm slot before the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

    private StandInWatch watch;

    /**
     * release closes the main screen, stops the Bluetooth service, drops the connection and resets
     * the scanner, so the next test starts without them.
     */
    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void addsEditsSwitchesAndDeletesAnAlarmOnTheWatch() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        // Logs in, opens the Device tab, then picks the type, scans, confirms and waits for the
        // installed protocol and loaded settings.
        BigFeatureFragment tab = DeviceTestSupport.connectFromTab(DeviceTestSupport.openDeviceTab("13900001102"), watch);
        AlarmClockActivity activity = DeviceTestSupport.openFeature(tab, FeatureType.alarm, AlarmClockActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvContent);

        // add 07:30, once (the watch takes single alarms)
        activity.findViewById(R.id.ivAdd).performClick();
        saveInPopup(7, 30);
        DeviceTestSupport.waitFor("the new alarm listed", () -> list.getChildCount() == 1);
        assertEquals("07:30", alarmTime(list));
        // The slot holds the hour, then the minute, then a 0 byte.
        assertArrayEquals(new byte[]{7, 30, 0}, watch.settings().getAlarm(0));

        // edit it to 08:15
        alarmRow(list).performClick();
        // Tapping the row opened a new edit popup; saveInPopup takes the latest one shown, not the
        // one from the add.
        saveInPopup(8, 15);
        DeviceTestSupport.waitFor("the edited alarm", () -> "08:15".equals(alarmTime(list)));
        assertArrayEquals(new byte[]{8, 15, 0}, watch.settings().getAlarm(0));

        // switch it off: the watch keeps the time with the off bit
        alarmRow(list).findViewById(R.id.ai_iv_alarm_edit).performClick();
        // Switched off, the first byte is hour 8 with the high bit set, 0x88.
        DeviceTestSupport.waitFor("the alarm off on the watch", () -> watch.settings().getAlarm(0)[0] == (byte) (0x80 | 8));

        // delete it from the row's swipe menu: the watch slot is emptied, the list too
        findByText(alarmRowLayout(list), activity.getString(R.string.delete)).performClick();
        // The list may be emptied or hidden once no alarm is left, so either counts.
        DeviceTestSupport.waitFor("the alarm gone", () -> list.getChildCount() == 0 || list.getVisibility() != View.VISIBLE);
        // After deletion the slot's second byte reads 0xFF.
        assertEquals((byte) 0xFF, watch.settings().getAlarm(0)[1]);
    }

    private static void saveInPopup(int hour, int minute) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = (TimePicker) popup.getContentView().findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        popup.getContentView().findViewById(R.id.ae_btn_save).performClick();
    }

    private static ViewGroup alarmRowLayout(RecyclerView list) {
        return (ViewGroup) list.getChildAt(0);
    }

    private static View alarmRow(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String alarmTime(RecyclerView list) {
        // Gives null on an empty list, so the waits' equals checks return false instead of
        // throwing.
        if (list.getChildCount() == 0) {
            return null;
        }
        return ((TextView) alarmRowLayout(list).findViewById(R.id.ai_tv_alarm_time)).getText().toString();
    }

    /**
     * Depth-first, in child order, returning the first match or null; contentEquals compares
     * characters only, so styled text still matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

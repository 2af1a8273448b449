package com.yf.smart.weloopx.module.device;

import android.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.yf.numberpicker.EditInfoWheelView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.TimePicker;
import com.yf.smart.weloopx.module.device.activity.SedentaryReminderActivity;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.module.setting.DeviceSettingActivity;
import com.yf.smart.weloopx.module.device.module.setting.DisturbActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sedentary reminder's hours and the do-not-disturb window, set on their screens (opened from
 * the settings of the Device tab) and sent to the stand-in watch; the settings show the new window.
 */
@RunWith(RobolectricTestRunner.class)
public class SedentaryAndDisturbTest {

    /**
     * Assigned first thing in the test so that tearDown can release it.
     */
    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void sendsTheSedentaryHoursAndTheDoNotDisturbWindowToTheWatch() throws Exception {
        // The feature string decides which settings rows the watch offers; the ones opened below
        // must be among them.
        watch = DeviceTestSupport.placeWatch().setFeatures("ABCDEHIKLMNOPQRTUmnV");
        BigFeatureFragment tab = DeviceTestSupport.connectFromTab(DeviceTestSupport.openDeviceTab("13900001103"), watch);
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(tab);

        // sedentary reminder from 10:00
        final SedentaryReminderActivity sedentary = (SedentaryReminderActivity) DeviceTestSupport.openSetting(settings,
                R.string.sedentary_remind, SedentaryReminderActivity.class);
        sedentary.findViewById(R.id.layoutStartTime).performClick();
        // The picker is shown asynchronously, and timePicker returns null until its dialog exists.
        DeviceTestSupport.waitFor("the time picker", () -> timePicker(sedentary) != null);
        // The hour wheel at index 9 and the minute wheel at index 0 give the 10:00 start time that
        // the watch receives.
        final DialogFragment picker = timePicker(sedentary);
        ((EditInfoWheelView) picker.getDialog().findViewById(R.id.wvHour)).setCurrentItem(9);
        ((EditInfoWheelView) picker.getDialog().findViewById(R.id.wvMinutes)).setCurrentItem(0);
        picker.getDialog().findViewById(R.id.btnFinish).performClick();
        // then only its minute moved: 10:30
        sedentary.findViewById(R.id.layoutStartTime).performClick();
        // The second wait also requires a new fragment instance, so the picker that was just
        // dismissed is not reused.
        DeviceTestSupport.waitFor("the time picker again", () -> timePicker(sedentary) != null && timePicker(sedentary) != picker);
        DialogFragment again = timePicker(sedentary);
        ((EditInfoWheelView) again.getDialog().findViewById(R.id.wvMinutes)).setCurrentItem(30);
        // Only the minute wheel moves this time, so the hour set earlier has to survive: index 30
        // gives 10:30.
        again.getDialog().findViewById(R.id.btnFinish).performClick();
        // the switch shows the watch's reminder off; the user turns it on
        CompoundButton reminder = (CompoundButton) sedentary.findViewById(R.id.option_toggle);
        // Before anything is saved, the switch shows the watch's current state, which is off.
        assertFalse(reminder.isChecked());
        reminder.setChecked(true);
        sedentary.findViewById(R.id.at_btn_right).performClick();
        // Saving is asynchronous; the hours are compared only once the watch reports the reminder
        // on, with time[0] as 10 and time[1] as 30.
        DeviceTestSupport.waitFor("the reminder on the watch", () -> watch.settings().isSedentaryRemind());
        assertEquals(10, watch.settings().getSedentaryTime()[0]);
        assertEquals(30, watch.settings().getSedentaryTime()[1]);
        // opened again, the switch shows it on; turned off and saved, the watch's reminder is off
        sedentary.finish();
        // A new activity instance loads the reminder state again from the watch, which is why its
        // switch must now show on.
        SedentaryReminderActivity reopened = (SedentaryReminderActivity) DeviceTestSupport.openSetting(settings,
                R.string.sedentary_remind, SedentaryReminderActivity.class);
        reminder = (CompoundButton) reopened.findViewById(R.id.option_toggle);
        assertTrue(reminder.isChecked());
        reminder.setChecked(false);
        reopened.findViewById(R.id.at_btn_right).performClick();
        DeviceTestSupport.waitFor("the reminder off on the watch", () -> !watch.settings().isSedentaryRemind());

        // do-not-disturb at set times, 22:30 to 07:00
        DisturbActivity disturb = (DisturbActivity) DeviceTestSupport.openSetting(settings, R.string.night_anti_disturb, DisturbActivity.class);
        ((android.widget.CompoundButton) disturb.findViewById(R.id.timing_toggle)).setChecked(true);
        // A single TimePicker serves both ends of the window; clicking a row chooses which end the
        // following setHour and setMinute calls edit, so each click must come before its values.
        TimePicker time = (TimePicker) disturb.findViewById(R.id.ad_ll_tp);
        disturb.findViewById(R.id.ad_ll_disturb_start).performClick();
        time.setHour(22);
        time.setMinute(30);
        disturb.findViewById(R.id.ad_ll_disturb_end).performClick();
        time.setHour(7);
        time.setMinute(0);
        disturb.findViewById(R.id.tvRight).performClick();
        // The wait is on the first byte only, and the full array 22, 30, 7, 0 is then compared in
        // one assertion.
        DeviceTestSupport.waitFor("the window on the watch", () -> watch.settings().getAntiDisturb()[0] == 22);
        assertArrayEquals(new byte[]{22, 30, 7, 0}, watch.settings().getAntiDisturb());
        // the all-day mode stays off
        assertTrue(watch.lastCommand(176) != null);
        assertFalse(watch.lastCommand(176).payload[0] != 0);
        // the settings row shows the new window, without a switch; the rows further down, bound
        // to recycled row views, keep theirs
        DeviceTestSupport.waitFor("the window in the settings", () -> window(settings).contains("22:30"));
        assertTrue(window(settings).contains("07:00"));
        // The disturb row now shows its window as text, and its toggle is hidden.
        assertEquals(View.GONE, DeviceTestSupport.settingRow(settings, R.string.night_anti_disturb).findViewById(R.id.option_toggle).getVisibility());
        for (int name : new int[]{R.string.sedentary_remind, R.string.real_time_weather, R.string.anti_lost, R.string.trajectory}) {
            View row = DeviceTestSupport.settingRow(settings, name);
            // The assertion message is the row's label, so a failure names the row that lost its
            // switch.
            assertEquals(settings.getString(name), View.VISIBLE, row.findViewById(R.id.option_toggle).getVisibility());
        }
    }

    /**
     * Reads the message text of the do-not-disturb row in the settings list, which holds the
     * window such as 22:30 and 07:00.
     */
    private static String window(DeviceSettingActivity settings) throws Exception {
        View row = DeviceTestSupport.settingRow(settings, R.string.night_anti_disturb);
        return ((TextView) row.findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Looks up the picker by its tag "1" and treats it as absent until its dialog is created, so
     * callers can click inside that dialog right away.
     */
    private static DialogFragment timePicker(SedentaryReminderActivity activity) {
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("1");
        return picker == null || picker.getDialog() == null ? null : picker;
    }
}

package com.yf.smart.weloopx.module.device;

import android.app.DialogFragment;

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
 * the settings of the Device tab) and sent to the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
public class SedentaryAndDisturbTest {

    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void sendsTheSedentaryHoursAndTheDoNotDisturbWindowToTheWatch() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        BigFeatureFragment tab = DeviceTestSupport.connectFromTab(DeviceTestSupport.openDeviceTab("13900001103"), watch);
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(tab);

        // sedentary reminder from 10:00
        final SedentaryReminderActivity sedentary = (SedentaryReminderActivity) DeviceTestSupport.openSetting(settings,
                R.string.sedentary_remind, SedentaryReminderActivity.class);
        sedentary.findViewById(R.id.layoutStartTime).performClick();
        DeviceTestSupport.waitFor("the time picker", () -> timePicker(sedentary) != null);
        DialogFragment picker = timePicker(sedentary);
        ((EditInfoWheelView) picker.getDialog().findViewById(R.id.wvHour)).setCurrentItem(9);
        ((EditInfoWheelView) picker.getDialog().findViewById(R.id.wvMinutes)).setCurrentItem(0);
        picker.getDialog().findViewById(R.id.btnFinish).performClick();
        sedentary.findViewById(R.id.at_btn_right).performClick();
        DeviceTestSupport.waitFor("the reminder on the watch", () -> watch.settings().isSedentaryRemind());
        assertEquals(10, watch.settings().getSedentaryTime()[0]);
        assertEquals(0, watch.settings().getSedentaryTime()[1]);

        // do-not-disturb at set times, 22:30 to 07:00
        DisturbActivity disturb = (DisturbActivity) DeviceTestSupport.openSetting(settings, R.string.night_anti_disturb, DisturbActivity.class);
        ((android.widget.CompoundButton) disturb.findViewById(R.id.timing_toggle)).setChecked(true);
        TimePicker time = (TimePicker) disturb.findViewById(R.id.ad_ll_tp);
        disturb.findViewById(R.id.ad_ll_disturb_start).performClick();
        time.setHour(22);
        time.setMinute(30);
        disturb.findViewById(R.id.ad_ll_disturb_end).performClick();
        time.setHour(7);
        time.setMinute(0);
        disturb.findViewById(R.id.tvRight).performClick();
        DeviceTestSupport.waitFor("the window on the watch", () -> watch.settings().getAntiDisturb()[0] == 22);
        assertArrayEquals(new byte[]{22, 30, 7, 0}, watch.settings().getAntiDisturb());
        // the all-day mode stays off
        assertTrue(watch.lastCommand(176) != null);
        assertFalse(watch.lastCommand(176).payload[0] != 0);
    }

    private static DialogFragment timePicker(SedentaryReminderActivity activity) {
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("1");
        return picker == null || picker.getDialog() == null ? null : picker;
    }
}

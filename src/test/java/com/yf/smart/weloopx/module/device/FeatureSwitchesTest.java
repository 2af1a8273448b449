/*
 * Drives the device settings screen end to end under Robolectric: a watch is connected through
 * DeviceTestSupport, each feature switch and picker is tapped, and after every tap the test polls
 * the watch's own settings until the change arrives. FeatureManager is then made to reload from
 * the device, and each FeatureItem must reflect what was sent; finally one switch is turned back
 * off. The watch field is shared with tearDown, which releases it after every run.
 */
package com.yf.smart.weloopx.module.device;

import android.app.DialogFragment;
import android.app.Fragment;
import android.widget.ListView;

import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.module.setting.DeviceSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The switches of the settings screen, opened from the Device tab: each one tapped reaches the
 * stand-in watch, and the watch's configuration read on the next load shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureSwitchesTest {

    /**
     * Held in a field rather than a local so tearDown can reach it once the test has ended,
     * whether it passed or failed.
     */
    private StandInWatch watch;

    /**
     * Runs after the test whatever its outcome, so a watch connected here does not carry over into
     * another test.
     */
    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    /**
     * Each step waits through DeviceTestSupport.waitFor instead of asserting at once, since a
     * tap's effect shows up on the watch only later.
     */
    @Test
    public void switchesAreSentToTheWatchAndReadBack() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        // The Device tab is opened for a user given by a phone number and connected to the watch;
        // settings can only be opened from that connected tab.
        BigFeatureFragment tab = DeviceTestSupport.connectFromTab(DeviceTestSupport.openDeviceTab("13900001106"), watch);
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(tab);

        // Looked up once and reused, because the confirmation and back-light dialogs are found as
        // dialogs of this fragment, not of the activity.
        Fragment features = settings.getFragmentManager().findFragmentById(R.id.fragment_base_feature);
        // turning the raise-to-wake light on is confirmed first
        DeviceTestSupport.settingRow(settings, R.string.motion_display).findViewById(R.id.option_toggle).performClick();
        // Raise-to-wake differs from the other switches: the tap only shows a ConfirmFragment, and
        // nothing reaches the watch until its sure button is pressed, which is why it does not go
        // through toggle.
        DeviceTestSupport.waitFor("the question", () -> DeviceTestSupport.shownDialog(features, "ConfirmFragment") != null);
        DeviceTestSupport.shownDialog(features, "ConfirmFragment").getDialog().findViewById(R.id.rv_tv_sure).performClick();
        DeviceTestSupport.waitFor("raise to wake on the watch", () -> watch.settings().isGestureLight());
        // The remaining switches need only a tap each; toggle waits until the watch reports the
        // flag true before the next one is tapped.
        toggle(settings, R.string.real_time_display, () -> watch.settings().isMessageLight());
        toggle(settings, R.string.anti_lost, () -> watch.settings().isAntiLost());
        toggle(settings, R.string.auto_heart_rate, () -> watch.settings().isAutoHeartRate());
        toggle(settings, R.string.auto_sync_data, () -> watch.settings().isAutoSync());
        toggle(settings, R.string.auto_lock_screen, () -> watch.settings().isAutoLockScreen());
        toggle(settings, R.string.high_light, () -> watch.settings().isHighLight());

        // the wearing hand and the back light are picked in dialogs
        DeviceTestSupport.settingRow(settings, R.string.wear_mode).performClick();
        // The hand picker is a DialogFragment held by the activity's fragment manager under tag
        // choiceWearModel; shown also waits for its dialog, which can be created after the
        // fragment is attached.
        DeviceTestSupport.waitFor("the hand picker", () -> shown(settings.getFragmentManager().findFragmentByTag("choiceWearModel")));
        ((DialogFragment) settings.getFragmentManager().findFragmentByTag("choiceWearModel")).getDialog()
                .findViewById(R.id.tvWearModelRightHandle).performClick();
        DeviceTestSupport.waitFor("right hand on the watch", () -> watch.settings().isRightHand());
        DeviceTestSupport.settingRow(settings, R.string.back_light).performClick();
        DeviceTestSupport.waitFor("the light picker", () -> DeviceTestSupport.shownDialog(features, "back_light") != null);
        // The back-light list is filled after the dialog appears, so its rows are awaited before
        // clicking; the first row must give value 1 on the watch and LightModeWithAuto.on after
        // the reload.
        ListView modes = (ListView) DeviceTestSupport.shownDialog(features, "back_light").getDialog().findViewById(R.id.option_list);
        DeviceTestSupport.waitFor("the light modes", () -> modes.getChildCount() > 0);
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        DeviceTestSupport.waitFor("back light on", () -> watch.settings().getBackLight() == 1);

        // read back from the watch, as on the next connection
        FeatureManager.getInstance().loadSettings(DeviceManager.getInstance(), UserManager.getInstance(), AlarmModel.getInstance());
        DeviceTestSupport.waitFor("settings reloaded", () -> FeatureManager.getInstance().isLoaded());
        // Every switch turned on above must come back on; one the watch did not store would read
        // off here.
        assertTrue(item(FeatureType.gestureLight).getSwitchOn());
        assertTrue(item(FeatureType.messageLight).getSwitchOn());
        assertTrue(item(FeatureType.antiLost).getSwitchOn());
        assertTrue(item(FeatureType.autoHeartRate).getSwitchOn());
        assertTrue(item(FeatureType.autoSync).getSwitchOn());
        assertTrue(item(FeatureType.autoLockScreen).getSwitchOn());
        assertTrue(item(FeatureType.highLight).getSwitchOn());
        // Picker settings are compared by value: the right hand chosen in the dialog and the first
        // back-light mode.
        assertEquals(WearHand.rightHand, item(FeatureType.wearMode).getValue());
        assertEquals(LightModeWithAuto.on, item(FeatureType.backLight).getValue());

        // and switched off again
        toggle(settings, R.string.motion_display, () -> !watch.settings().isGestureLight());
        assertFalse(watch.settings().isGestureLight());
    }

    /** Taps the switch of the named row and waits until the watch has it. */
    private static void toggle(DeviceSettingActivity settings, int name, Callable<Boolean> onTheWatch) throws Exception {
        // settingRow finds the row labelled with the string resource, and its option_toggle child
        // is clicked as a user would.
        DeviceTestSupport.settingRow(settings, name).findViewById(R.id.option_toggle).performClick();
        // The row's shown text goes into the wait label, so a timeout names the switch that never
        // arrived.
        DeviceTestSupport.waitFor(settings.getString(name) + " on the watch", onTheWatch);
    }

    /**
     * True only for a DialogFragment whose dialog has been created; null or a fragment of another
     * type gives false.
     */
    private static boolean shown(Fragment fragment) {
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null;
    }

    /**
     * Returns the item as FeatureManager holds it now, so after the reload it reflects what the
     * watch stored.
     */
    private static FeatureItem item(FeatureType type) {
        return FeatureManager.getInstance().getFeatureItem(type);
    }
}

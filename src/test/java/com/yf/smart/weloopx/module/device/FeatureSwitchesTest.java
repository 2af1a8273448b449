package com.yf.smart.weloopx.module.device;

import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The setting switches saved the way the settings screen saves them (through FeatureManager): each
 * reaches the stand-in watch, and the watch's configuration read on the next load shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureSwitchesTest {

    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void switchesAreSentToTheWatchAndReadBack() throws Exception {
        DeviceTestSupport.logIn("13900001106");
        watch = DeviceTestSupport.placeWatch();
        DeviceTestSupport.connect(watch);

        save(FeatureType.gestureLight, true, null);
        save(FeatureType.messageLight, true, null);
        save(FeatureType.antiLost, true, null);
        save(FeatureType.autoHeartRate, true, null);
        save(FeatureType.autoSync, true, null);
        save(FeatureType.autoLockScreen, true, null);
        save(FeatureType.highLight, true, new TimeRange().setStartHour(8).setEndHour(18));
        save(FeatureType.wearMode, true, WearHand.rightHand);
        save(FeatureType.backLight, true, LightModeWithAuto.on);
        assertTrue(watch.settings().isGestureLight());
        assertTrue(watch.settings().isMessageLight());
        assertTrue(watch.settings().isAntiLost());
        assertTrue(watch.settings().isAutoHeartRate());
        assertTrue(watch.settings().isAutoSync());
        assertTrue(watch.settings().isAutoLockScreen());
        assertTrue(watch.settings().isHighLight());
        assertTrue(watch.settings().isRightHand());
        assertEquals(1, watch.settings().getBackLight());

        // read back from the watch, as on the next connection
        FeatureManager.getInstance().loadSettings(DeviceManager.getInstance(), UserManager.getInstance(), AlarmModel.getInstance());
        DeviceTestSupport.waitFor("settings reloaded", () -> FeatureManager.getInstance().isLoaded());
        assertTrue(item(FeatureType.gestureLight).getSwitchOn());
        assertTrue(item(FeatureType.messageLight).getSwitchOn());
        assertTrue(item(FeatureType.antiLost).getSwitchOn());
        assertTrue(item(FeatureType.autoHeartRate).getSwitchOn());
        assertTrue(item(FeatureType.autoSync).getSwitchOn());
        assertTrue(item(FeatureType.autoLockScreen).getSwitchOn());
        assertTrue(item(FeatureType.highLight).getSwitchOn());
        assertEquals(WearHand.rightHand, item(FeatureType.wearMode).getValue());
        assertEquals(LightModeWithAuto.on, item(FeatureType.backLight).getValue());

        // and switched off again
        save(FeatureType.gestureLight, false, null);
        assertFalse(watch.settings().isGestureLight());
    }

    private static FeatureItem item(FeatureType type) {
        return FeatureManager.getInstance().getFeatureItem(type);
    }

    private static void save(FeatureType type, boolean on, Object value) throws Exception {
        final AtomicReference<String> outcome = new AtomicReference<>();
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), new FeatureItem(type, on, value),
                new NetCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem data) {
                        outcome.set("saved");
                    }

                    @Override
                    public void onFailure(int errorCode, String errInfo) {
                        outcome.set("failed " + errorCode);
                    }
                });
        DeviceTestSupport.waitFor(type + " saved", () -> outcome.get() != null);
        assertEquals(type.name(), "saved", outcome.get());
    }
}

package com.yf.smart.weloopx.module.device;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.params.IdParam;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.module.device.fragment.DeviceTypeFragment;
import com.yf.smart.weloopx.module.device.fragment.ScanningFragment;
import com.yf.smart.weloopx.module.device.presenter.DeviceFeaturePresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Choosing the device type, scanning, connecting, reading the watch's name, version and battery,
 * and unbinding it, through the device tab's fragments and the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {

    /** Holds the device tab's child fragments as TabDeviceFragment does. */
    public static class TabHost extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
        }

        void show(Fragment fragment) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        }
    }

    private final AtomicReference<String> chosenModel = new AtomicReference<>();
    private final Object tab = new Object() {
        @Subscribe
        public void onSelectDeviceType(ReplaceFragmentEvent event) {
            chosenModel.set(event.getModel());
        }
    };

    private StandInWatch watch;

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(tab);
        DeviceTestSupport.release(watch);
    }

    private static DialogFragment confirmDialog(Fragment parent) {
        DialogFragment dialog = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag("ConfirmFragment");
        return dialog == null || dialog.getDialog() == null ? null : dialog;
    }

    @Test
    public void choosesTheTypeFindsAndConnectsTheWatchThenUnbindsIt() throws Exception {
        DeviceTestSupport.logIn("13900001101");
        watch = DeviceTestSupport.placeWatch();
        final DeviceManager manager = DeviceManager.getInstance();
        DeviceTestSupport.startBluetooth();
        BusProvider.getBus().register(tab);
        final TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();

        // the type chooser lists the models; the first one is the watch's
        host.show(new DeviceTypeFragment());
        ListView types = (ListView) host.findViewById(R.id.lvDeviceType);
        DeviceTestSupport.waitFor("model rows", () -> types.getChildCount() > 0);
        types.performItemClick(types.getChildAt(0), 0, 0);
        assertEquals("WELOOPNOW3", chosenModel.get());

        // the scan for that model finds the watch
        final ScanningFragment scanning = new ScanningFragment();
        Bundle args = new Bundle();
        args.putString("deviceType", chosenModel.get());
        scanning.setArguments(args);
        host.show(scanning);
        final ListView found = (ListView) host.findViewById(R.id.listViewScanner);
        DeviceTestSupport.waitFor("the watch in the scan", () -> found.getChildCount() == 1);

        // picking it and confirming connects to it
        found.performItemClick(found.getChildAt(0), 0, 0);
        DeviceTestSupport.waitFor("the pairing question", () -> confirmDialog(scanning) != null);
        confirmDialog(scanning).getDialog().findViewById(R.id.rv_tv_sure).performClick();
        DeviceTestSupport.waitFor("connected", () -> manager.getState() == ConnectionState.protocolInstalled);

        assertEquals(DeviceTestSupport.WATCH_NAME, manager.getFirmware());
        assertEquals("V 1.05", manager.getModel());
        // the battery level is read from the watch's battery service
        final AtomicReference<StopCode> battery = new AtomicReference<>();
        final AtomicReference<TaskResult> level = new AtomicReference<>();
        manager.connect(CommandType.getBatteryPower, null, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode code, TaskResult result) {
                level.set(result);
                battery.set(code);
            }
        });
        DeviceTestSupport.waitFor("battery", () -> battery.get() != null);
        assertEquals(StopCode.success, battery.get());
        assertTrue(level.get() instanceof IdParam);

        // unbinding, as the device header's unbind dialog does, drops the link and forgets it
        new DeviceFeaturePresenter().disconnectDevice();
        DeviceTestSupport.waitFor("disconnected", () -> manager.getState() == ConnectionState.disconnected);
        DeviceTestSupport.waitFor("the watch's link down", () -> !watch.isConnected());
        assertNull(manager.getDeviceId());
        assertFalse(watch.isConnected());
    }
}

package com.yf.smart.weloopx.module.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.widget.TextView;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.TimeRangeParam;
import com.yf.lib.bluetooth.params.IdParam;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.fragment.DeviceTypeFragment;
import com.yf.smart.weloopx.module.device.fragment.TabDeviceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Device tab with the stand-in watch: choosing the device type, scanning, connecting, the
 * watch's name and id in the tab, its version and battery, and unbinding it from the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {

    /**
     * Assigned first thing in the test; tearDown releases whatever it holds, even after a failed
     * assertion.
     */
    private StandInWatch watch;

    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void choosesTheTypeFindsAndConnectsTheWatchThenUnbindsIt() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        TabDeviceFragment tab = DeviceTestSupport.openDeviceTab("13900001101");
        BigFeatureFragment device = DeviceTestSupport.connectFromTab(tab, watch);
        final DeviceManager manager = DeviceManager.getInstance();

        // the tab shows the watch connected, with the id from its name
        TextView name = (TextView) device.getView().findViewById(R.id.device_name);
        // The connection finishes asynchronously, so the label is polled until it starts with the
        // connected text before the exact name is compared.
        DeviceTestSupport.waitFor("the connected watch", () -> name.getText().toString().startsWith(tab.getString(R.string.ble_connected)));
        // The tab shows the connected prefix followed by the name part "Neo", and the id row shows
        // "A1B2", both taken from the watch's advertised name.
        assertEquals(tab.getString(R.string.ble_connected) + "Neo", name.getText().toString());
        assertEquals(tab.getString(R.string.search_device_id) + "A1B2",
                ((TextView) device.getView().findViewById(R.id.device_id)).getText().toString());
        assertEquals(DeviceTestSupport.WATCH_NAME, manager.getDeviceName());
        // The software version comes back from the watch already formatted, as "V 1.05".
        assertEquals("V 1.05", manager.getSoftwareVersion());
        // the battery level is read from the watch's battery service
        final AtomicReference<StopCode> battery = new AtomicReference<>();
        final AtomicReference<TaskResult> level = new AtomicReference<>();
        manager.sendCommand(CommandType.getBatteryPower, null, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode code, TaskResult result) {
                // The result is stored before the stop code because waitFor polls only the code;
                // with this order the result is already set when the wait ends.
                level.set(result);
                battery.set(code);
            }
        });
        DeviceTestSupport.waitFor("battery", () -> battery.get() != null);
        assertEquals(StopCode.success, battery.get());
        // A successful battery read returns its level wrapped in an IdParam.
        assertTrue(level.get() instanceof IdParam);
        // the night time switched off clears its range on the watch
        TimeRangeParam night = new TimeRangeParam();
        night.setEnabled(false);
        // The range from 20:00 to 07:00 is filled in even though the switch is off; the check
        // below shows it is not what the watch gets.
        night.setStartHour(20).setStartMinute(0).setEndHour(7).setEndMinute(0);
        final AtomicReference<StopCode> nightTime = new AtomicReference<>();
        manager.sendCommand(CommandType.setNightTime, night, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode code, TaskResult result) {
                nightTime.set(code);
            }
        });
        DeviceTestSupport.waitFor("the night time", () -> nightTime.get() != null);
        assertEquals(StopCode.success, nightTime.get());
        // With the switch off, the last payload of this command type holds -1 in all four bytes,
        // not the hours and minutes set above.
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, watch.lastCommand(127).payload);

        // a failed battery read ends the command with an error, not in a wait
        watch.setBatteryReadStatus(BluetoothGatt.GATT_FAILURE);
        final AtomicReference<StopCode> failed = new AtomicReference<>();
        manager.sendCommand(CommandType.getBatteryPower, null, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode code, TaskResult result) {
                failed.set(code);
            }
        });
        DeviceTestSupport.waitFor("the failed battery read", () -> failed.get() != null);
        // The failed read must end through onStop with errorUnknown; if it left the command
        // waiting, waitFor would never see a code.
        assertEquals(StopCode.errorUnknown, failed.get());

        // unbinding from the tab drops the link and forgets the watch; the tab asks for a type again
        device.getView().findViewById(R.id.device_problem).performClick();
        // The unbind confirmation is the latest dialog, and its title identifies it before its
        // confirm button is clicked.
        AlertDialog unbind = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tab.getString(R.string.unbind_device),
                ((TextView) unbind.findViewById(R.id.rv_tv_title)).getText().toString());
        unbind.findViewById(R.id.rv_tv_sure).performClick();
        DeviceTestSupport.waitFor("disconnected", () -> manager.getState() == ConnectionState.disconnected);
        DeviceTestSupport.waitFor("the watch's link down", () -> !watch.isConnected());
        // Unbinding also clears the stored device id.
        assertNull(manager.getDeviceId());
        assertFalse(watch.isConnected());
        // The tab must swap its child back to the device-type chooser.
        DeviceTestSupport.waitForChild(tab, DeviceTypeFragment.class);
    }
}

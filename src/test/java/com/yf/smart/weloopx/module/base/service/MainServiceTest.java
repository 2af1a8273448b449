package com.yf.smart.weloopx.module.base.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen starts the background service in the foreground; the service shows its
 * notification and keeps the watch connection through its Bluetooth module.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    /**
     * Null until a test places a watch; tearDown reads it, so each test assigns it before anything
     * that could fail.
     */
    private StandInWatch watch;

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the next test does not start with this watch
        // still held.
        DeviceTestSupport.release(watch);
    }

    @Test
    public void mainScreenStartsServiceInForegroundAndItConnectsTheWatch() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        Activity main = BackgroundTestSupport.reachMain(AppTestSupport.startServer(), "13800000141");

        // The controller is kept so later commands go to the same service instance, whose shadow
        // records the last foreground notification.
        ServiceController<MainService> service = BackgroundTestSupport.runStartedService();
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("the service runs in the foreground", shown);
        assertEquals("Keeping your watch connected", shadowOf(shown).getContentText().toString());

        BackgroundTestSupport.pickWatch(watch);
        // Picking the watch must carry the app's core DeviceManager singleton all the way to
        // protocolInstalled, not just to a link.
        assertEquals(ConnectionState.protocolInstalled, DeviceManager.getInstance().getState());

        // The system restarts the sticky service with no intent; each module takes that.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 2));
        // A restart without an intent must not take the service out of the foreground.
        assertFalse(shadowOf(service.get()).isForegroundStopped());

        // Back on the login screen the service leaves the foreground but keeps running.
        MainService.stopForeground(main);
        // Robolectric queues the intents of started services in order, so earlier starts are
        // skipped until the one carrying EXTRA_IS_FOREGROUND appears; when the queue runs empty
        // first, the assertNotNull fails instead of looping forever.
        Intent leave;
        do {
            leave = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the login screen's command reaches the service", leave);
        } while (!leave.hasExtra("EXTRA_IS_FOREGROUND"));
        // The recorded intent is delivered by hand, with start id 3, because Robolectric records
        // service starts without running them.
        service.withIntent(leave).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // Leaving the foreground must not stop the service itself.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Bluetooth turning off lets the watch go, and its device context with it. */
    @Test
    public void bluetoothTurningOffLetsTheWatchAndItsContextGo() throws Exception {
        watch = DeviceTestSupport.placeWatch();
        BackgroundTestSupport.reachMain(AppTestSupport.startServer(), "13800000142");
        BackgroundTestSupport.runStartedService();
        BackgroundTestSupport.pickWatch(watch);
        // The Bluetooth library's DeviceManager is named in full to tell it from the imported core
        // one; it keeps one device context per watch address.
        com.yf.lib.bluetooth.device.DeviceManager contexts = com.yf.lib.bluetooth.device.DeviceManager.getInstance();
        assertNotNull(contexts.getContext(watch.getAddress()));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        // Runs the receivers queued on the main looper, so the broadcast is handled before the
        // checks below.
        ShadowLooper.idleMainLooper();

        assertEquals(ConnectionState.disconnected, DeviceManager.getInstance().getState());
        assertNull(contexts.getContext(watch.getAddress()));
    }
}

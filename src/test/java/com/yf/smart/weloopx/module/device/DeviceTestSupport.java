package com.yf.smart.weloopx.module.device;

import android.app.Application;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;
import standin.watch.RobolectricWatchHost;
import standin.watch.StandInWatch;

import static org.junit.Assert.fail;

/**
 * For the device tab's tests: a logged-in account on the server stand-in, the stand-in watch in
 * Bluetooth range, and the connection made the way the app makes it. The Bluetooth code works on
 * threads of its own and on Robolectric's clock, so waiting here moves the clock on while the
 * threads run.
 */
public final class DeviceTestSupport {

    public static final String WATCH_ADDRESS = "C0:FF:EE:00:00:01";
    public static final String WATCH_NAME = "WeLoop Now 3 A1B2";

    private DeviceTestSupport() {
    }

    /**
     * Starts the server stand-in and logs a new account in, as the login screen does.
     */
    public static StandInServer logIn(String phone) throws Exception {
        StandInServer server = AppTestSupport.startServer();
        AppTestSupport.registerAndLogIn(server, phone, "secret12");
        return server;
    }

    /**
     * The watch, switched on next to the phone.
     */
    public static StandInWatch placeWatch() {
        StandInWatch watch = new StandInWatch(WATCH_ADDRESS, WATCH_NAME);
        RobolectricWatchHost.place(RuntimeEnvironment.getApplication(), watch);
        return watch;
    }

    /**
     * Connects to the watch as the connecting dialog does after the user picked it, and loads its
     * settings as the Bluetooth service does once the protocol is installed.
     */
    public static void connect(StandInWatch watch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final DeviceManager manager = DeviceManager.getInstance();
        startBluetooth();
        manager.setCredentials(watch.getAddress(), watch.getName());
        waitFor("protocol installed", () -> manager.getState() == ConnectionState.protocolInstalled);
        FeatureManager.getInstance().loadSettings(manager, UserManager.getInstance(), AlarmModel.getInstance());
        waitFor("settings loaded", () -> FeatureManager.getInstance().isLoaded());
    }

    /**
     * What the Bluetooth service does when it starts: the device manager set up, the settings not
     * yet read from a watch.
     */
    public static void startBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceManager.getInstance().init(app);
        FeatureManager.getInstance().setMode(app, (byte) 0);
        FeatureManager.getInstance().setSyncing(false);
    }

    /**
     * Drops the connection and forgets the watch, so the next test starts from nothing.
     */
    public static void release(StandInWatch watch) {
        DeviceManager.getInstance().stopScan();
        DeviceManager.getInstance().release(RuntimeEnvironment.getApplication());
        if (watch != null) {
            RobolectricWatchHost.takeAway(watch);
            // release() leaves the device's context behind (it is looked up after the handle is
            // cleared); the next test's connection must start from a fresh one.
            com.yf.lib.bluetooth.device.DeviceManager.getInstance().removeContext(watch.getAddress());
        }
    }

    /**
     * Runs the main looper and moves the clock on in small steps until the condition holds, for up
     * to 30 seconds of real time.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("waited in vain for: " + what);
    }
}

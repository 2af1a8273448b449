package com.yf.smart.weloopx.module.base.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;
import standin.watch.StandInWatch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the background jobs' tests: the main screen reached with an account, the main service it
 * starts running (or the service started as the main screen starts it), the service starts the
 * app asks for handed to it as the system does (Robolectric only records them), and the watch
 * picked by the user, with the service's Bluetooth module reading its settings.
 */
public final class BackgroundTestSupport {

    private BackgroundTestSupport() {
    }

    /**
     * Logs the phone number in on the server stand-in and follows the splash screen to the main
     * screen, which asks for the main service.
     */
    public static Activity reachMain(StandInServer server, String phone) throws Exception {
        Activity main = AppTestSupport.reachMain(server, phone, "secret12");
        // Runs what the splash screen and the main screen posted, including their request to start
        // the main service.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Creates the main service with the next start command the app sent it and hands it that
     * command, as the system does.
     */
    public static ServiceController<MainService> runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start;
        // Skips the starts for other services until the main service's start comes up. The
        // assertion fails if the app never asked for the main service.
        do {
            start = shadowOf(app).getNextStartedService();
            assertNotNull("the app starts the main service", start);
        } while (!MainService.class.getName().equals(start.getComponent().getClassName()));
        // Start id 1, as for the first start the system delivers.
        return Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
    }

    /**
     * The user picks the watch; waits until the service's Bluetooth module has read its settings
     * over the installed protocol.
     */
    public static void pickWatch(StandInWatch watch) throws Exception {
        final DeviceManager manager = DeviceManager.getInstance();
        manager.connect(watch.getAddress(), watch.getName());
        // Both conditions are needed: the connection has reached protocolInstalled, and the
        // feature settings have been loaded over it.
        DeviceTestSupport.waitFor("settings loaded by the service", () ->
                manager.getState() == ConnectionState.protocolInstalled && FeatureManager.getInstance().isLoaded());
    }

    /**
     * Shared across calls, so each delivered start gets a new id.
     */
    private static int startId;

    /** Creates and starts MainService, which starts its modules. */
    public static ServiceController<MainService> startMainService() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildService(MainService.class, new Intent(app, MainService.class))
                .create().startCommand(0, ++startId);
    }

    /** Stops the service (when it was started) and takes the watch away. */
    public static void stop(ServiceController<MainService> service, StandInWatch watch) {
        if (service != null) {
            service.destroy();
        }
        DeviceTestSupport.release(watch);
    }

    /**
     * Hands each service start the app has asked for since the last call to the running service,
     * when the manifest resolves the intent to it.
     */
    public static void deliverServiceStarts(ServiceController<MainService> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Drains the whole queue, so starts meant for other services are dropped rather than kept
        // for later.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null) {
                // Implicit intents are resolved through the manifest, as the system would resolve
                // them.
                ResolveInfo info = app.getPackageManager().resolveService(next, 0);
                if (info == null || !MainService.class.getName().equals(info.serviceInfo.name)) {
                    continue;
                }
            } else if (!MainService.class.getName().equals(next.getComponent().getClassName())) {
                continue;
            }
            service.withIntent(next).startCommand(0, ++startId);
        }
    }
}

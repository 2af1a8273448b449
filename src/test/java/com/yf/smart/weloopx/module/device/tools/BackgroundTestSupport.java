package com.yf.smart.weloopx.module.device.tools;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.watch.StandInWatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the tools that run in the background service (music, camera keys, EPO and location): the
 * service as the main screen starts it, and the service starts the app asks for handed to it, as
 * the system does (Robolectric only records them).
 */
final class BackgroundTestSupport {

    private static int startId;

    private BackgroundTestSupport() {
    }

    /** Creates and starts MainService, which starts its modules. */
    static ServiceController<MainService> startMainService() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildService(MainService.class, new Intent(app, MainService.class))
                .create().startCommand(0, ++startId);
    }

    /** Stops the service (when it was started) and takes the watch away. */
    static void stop(ServiceController<MainService> service, StandInWatch watch) {
        if (service != null) {
            service.destroy();
        }
        DeviceTestSupport.release(watch);
    }

    /**
     * Connects to the watch as the connecting dialog does while the service runs; the service's
     * Bluetooth module loads the watch's settings once the protocol is installed (a second load
     * from here would race with it).
     */
    static void connect(StandInWatch watch) throws Exception {
        final DeviceManager manager = DeviceManager.getInstance();
        manager.setCredentials(watch.getAddress(), watch.getName());
        DeviceTestSupport.waitFor("settings loaded", () ->
                manager.getState() == ConnectionState.protocolInstalled && FeatureManager.getInstance().isLoaded());
    }

    /**
     * Hands each service start the app has asked for since the last call to the running service,
     * when the manifest resolves the intent to it.
     */
    static void deliverServiceStarts(ServiceController<MainService> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null) {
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

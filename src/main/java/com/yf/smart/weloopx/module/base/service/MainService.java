/*
 * Hosts the background modules listed in registerModules and passes its lifecycle on to them.
 * onCreate initializes the Baidu map SDK and then starts each module in list order. onStartCommand
 * hands every intent to every module, and each module picks out its own actions. onDestroy stops
 * the modules and asks for the service to be started again. The static helpers start the service
 * after a delay, in foreground mode on Android O and later when asked, and send the service an
 * intent whose foreground extra is false.
 */
package com.yf.smart.weloopx.module.base.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;
import com.yf.gattlib.broadcast.ServiceChecker;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.module.base.location.LocationService;
import com.yf.smart.weloopx.module.base.service.music.MusicServiceStub;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 负责管理后台服务模块的Service，并将生命周期事件分发给各模块。
 */
public class MainService extends Service {

    /**
     * Filled once in onCreate; start, onServiceCommand and stop all walk it front to back.
     */
    private final List<LifecycleService> modules = new ArrayList<>();

    /**
     * Returns at once, and the start runs later on a Handler created on the calling thread, which
     * therefore needs a Looper. The random UUID tags both the intent and the log lines so that a
     * request can be matched with its result.
     */
    public static void startDelayed(final Context context, final boolean isForeground, long startDelay) {
        final UUID uuid = UUID.randomUUID();

        Logger.infoAndRecordAlt("MainService", Logger.stackTraceOf("Try to start MainService " + uuid));

        // A background start is skipped when the service already runs; a foreground request always
        // continues, so that the service can be moved to the foreground.
        if (!isForeground && ServiceChecker.isServiceRunning(context, MainService.class.getName())) {
            Logger.debugAndRecord("MainService", "MainService is running.");
            return;
        }

        final Intent intent = new Intent(context, MainService.class);
        intent.putExtra("EXTRA_UUID", uuid);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.infoAndRecordAlt("MainService", "start() service");
                    ComponentName componentName = null;
                    // startForegroundService is used only when foreground is requested and the OS
                    // is O or newer; otherwise a plain startService runs and the extra stays
                    // unset.
                    if (isForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra("EXTRA_IS_FOREGROUND", true);
                        componentName = context.startForegroundService(intent);
                    } else {
                        componentName = context.startService(intent);
                    }
                    Logger.infoAndRecordAlt("MainService", "start service result=" + componentName);
                } catch (Exception e) {
                    // Start failures are logged, not thrown to the caller.
                    Logger.debugAndRecord("MainService", "cannot start service \n" + Log.getStackTraceString(e));
                }
            }
        }, startDelay);
    }

    /**
     * Does nothing below Android O. It sends an ordinary start intent with the foreground extra
     * false, which reaches the modules through onStartCommand.
     */
    public static void stopForeground(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UUID uuid = UUID.randomUUID();
            final Intent intent = new Intent(context, MainService.class);
            intent.putExtra("EXTRA_IS_FOREGROUND", false);
            intent.putExtra("EXTRA_UUID", uuid);
            intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            try {
                Logger.infoAndRecordAlt("MainService", "quitFromForeground service");
                ComponentName componentName = context.startService(intent);
                Logger.infoAndRecordAlt("MainService", "quitFromForeground service result=" + componentName);
            } catch (Exception e) {
                Logger.debugAndRecord("MainService", "cannot quitFromForeground \n" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debugAndRecord("MainService", "onCreate");
        // Initialized before any module starts, so modules that use the map SDK find it ready.
        SDKInitializer.initialize(getApplicationContext());

        registerModules();

        for (LifecycleService module : modules) {
            module.start(this);
        }
    }

    private void registerModules() {
        // Modules start in this order and receive each intent in this order.
        modules.add(new CoreServiceStub());
        modules.add(new BluetoothServiceStub());

        modules.add(new LocationService());
        modules.add(new SportPrepareServiceStub());
        modules.add(new SportCheckServiceStub());
        modules.add(new SportConfigServiceStub());
        modules.add(new MusicServiceStub());
        modules.add(new SportStartServiceStub());


        modules.add(new SportExerciseServiceStub());
        modules.add(new SportControlServiceStub());
        modules.add(new EpoUpdateServiceStub());
        modules.add(new GpsLocationServiceStub());
        modules.add(new SportEndServiceStub());
    }

    @Override
    public void onDestroy() {
        Logger.debugAndRecord("MainService", "onDestroy");

        // Stops modules in the order they were started. The analytics event is inside the loop, so
        // it is recorded once per module.
        for (LifecycleService module : modules) {
            module.stop(this);
            MobclickAgent.onEvent(this, "disconnect_service_killed");
        }

        super.onDestroy();

        // restart itself after being destroyed
        try {
            // A failed restart is only logged.
            startService(new Intent(this, getClass()));
        } catch (Exception e) {
            Logger.debugAndRecord("MainService", "cannot restart service \n" + Log.getStackTraceString(e));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("MainService", "onStartCommand");

        for (LifecycleService module : modules) {
            module.onServiceCommand(this, intent, flags, startId);
        }

        // START_STICKY asks the system to recreate the service after it is killed, possibly
        // calling onStartCommand with a null intent; EpoUpdateServiceStub and
        // GpsLocationServiceStub check for that.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("MainService", "onBind");
        // Binding returns null, so clients reach the service only through start intents.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.errorAndRecord("MainService", " " + "------------------- onTaskRemoved -------------------");
        super.onTaskRemoved(rootIntent);
    }
}

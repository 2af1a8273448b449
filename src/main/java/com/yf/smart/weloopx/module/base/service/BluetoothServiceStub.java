/*
 * Ties the app's Bluetooth layer to the Android lifecycle. start registers listeners on the device
 * and feature managers, hooks the adapter on/off broadcast and schedules a staged reconnect, and
 * stop undoes these registrations. When the connection leaves the connected state, per-device work
 * (EPO update, GPS sync, riding) is torn down, and once the protocol is installed the device
 * details are reported. When the feature list loads, the upgrade flag, firewall and reminders are
 * set, a sync is submitted and, for GPS devices, EPO and GPS sync are started. Device commands
 * arriving through the callback are sent on to observers, telephony, media keys, camera, riding
 * and find-phone handling, but only after the feature list is loaded.
 */
package com.yf.smart.weloopx.module.base.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.bugly.crashreport.CrashReport;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.lib.bluetooth.command.YfBtRequest;
import com.yf.lib.bluetooth.model.GpsAccuracy;
import com.yf.lib.bluetooth.model.LocatingState;
import com.yf.lib.bluetooth.model.MusicAction;
import com.yf.lib.bluetooth.param.ModeParam;
import com.yf.lib.bluetooth.param.NamedTextParam;
import com.yf.lib.bluetooth.param.PairParam;
import com.yf.lib.bluetooth.param.ProfileParam;
import com.yf.lib.bluetooth.param.RidingParam;
import com.yf.lib.bluetooth.params.SportData;
import com.yf.lib.bluetooth.connector.ConnectionConfig;
import com.yf.lib.bluetooth.scanner.DeviceScanner;
import com.yf.lib.bluetooth.util.BleScanner;
import com.yf.lib.bluetooth.util.BluetoothUtil;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.telephony.TelephonyUtil;
import com.yf.lib.util.net.HttpHelper;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.SyncManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionListener;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceCallback;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.event.ExitFindPhoneEvent;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.SyncDataExitEvent;
import com.yf.smart.weloopx.event.third.StatisticsBluetoothOff;
import com.yf.smart.weloopx.module.base.event.DeviceSyncTask;
import com.yf.smart.weloopx.module.device.activity.TipActivity;
import com.yf.smart.weloopx.module.device.cache.DeviceNameCache;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallBusiness;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradePresenter;
import com.yf.smart.weloopx.sportfeedback.RidingContext;
import com.yf.smart.weloopx.sportfeedback.RidingManager;
import com.yf.smart.weloopx.util.AppLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BluetoothServiceStub implements LifecycleService {

    /**
     * Resumes the connection only when Bluetooth is on. With the adapter off, this last step of
     * the reconnect sequence does nothing.
     */
    private final Runnable reconnectRunnable = () -> {
        if (BluetoothUtil.isBluetoothEnabled()) {
            DeviceManager.getInstance().resume();
        }
    };

    /**
     * Middle stage of the reconnect timeline set up by scheduleReconnect: it releases the device
     * scanner once the trigger window has passed, ahead of reconnectRunnable.
     */
    private final Runnable retryConnectRunnable = () -> DeviceScanner.getInstance().release();

    /**
     * Set in start and read by the listeners and the posted runnables; updateCrashReportUserData
     * and reportVersionCode return early while it is still null.
     */
    private Context context;
    /**
     * Created in start on the calling thread's looper, so start must run on a thread that has a
     * looper; it times the three reconnect stages, and stop uses it as well.
     */
    private Handler handler;
    /**
     * Created in start from the application instance; it turns riding payloads into the
     * RidingContext that sendRidingData writes back to the device.
     */
    private RidingManager ridingManager;

    /**
     * Added to DeviceManager in start and removed in stop; it receives every connection-state
     * change.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(Object device, ConnectionState state) {
            Logger.infoAndRecord("BtServiceStub", "bt connection state changed: "
                    + DeviceManager.getInstance().getDeviceName() + ", " + state);

            // Every state other than connected, including protocolInstalled, reloads settings and
            // tears down per-device work. The device object must be a String here, otherwise the
            // cast throws ClassCastException, and it serves as the id for the EPO and GPS
            // services.
            if (state != ConnectionState.connected) {
                FeatureManager.getInstance().loadSettings(DeviceManager.getInstance(),
                        UserManager.getInstance(), AlarmModel.getInstance());
                RidingManager.create(context).release();
                cancelEpoUpdate((String)device);
                removeGpsSync((String) device);
            }

            // After the teardown above, protocolInstalled also uploads an activation record and
            // refreshes the HTTP and crash-report identity from the device manager. The upload
            // callback ignores both its result and its completion.
            if (state == ConnectionState.protocolInstalled) {
                DeviceManager manager = DeviceManager.getInstance();
                // The firmware version is the last space-separated word of the device name, e.g.
                // "W6 1.2.3" gives "1.2.3". A name without spaces is used whole, and a null name
                // turns into the string "null" through the concatenation.
                String[] allStrings = ("" + manager.getDeviceName()).split(" ");
                String firmwareVersion = allStrings[allStrings.length - 1];
                DailyDataManager.getInstance().uploadActivation(manager.getDeviceAddress(), firmwareVersion, manager.getSerialNumber(), manager.getModelNumber(), new CompletionCallback() {
                    @Override
                    public void onResult(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

                // From here on, HTTP requests carry the device name as the device id and the model
                // number as the firmware type.
                HttpHelper.getInstance().setDeviceId(DeviceManager.getInstance().getDeviceName());
                HttpHelper.getInstance().setFirmwareType(DeviceManager.getInstance().getModelNumber());
                updateCrashReportUserData();
            } else if(state == ConnectionState.connected){
                // Once a connection is live, any running BLE scan is stopped.
                BleScanner.getInstance().stopScan();
            }
        }
    };


    /**
     * Added to FeatureManager in start and removed in stop; it runs each time a feature list is
     * delivered.
     */
    private final FeatureCallback featureListener = new FeatureCallback() {

        @Override
        public void onLoaded(@Nullable List<FeatureItem> featureItemList, @Nullable FeatureItem feature) {
            // A null list stops everything below, so the can-upgrade flag, the firewall and sync
            // stay as they were.
            if (featureItemList == null) {
                Logger.warn("BtServiceStub", " featureItemList is empty");
                return;
            }
            // The software version is set first, then canUpgrade is read twice: once for the
            // device manager flag and once for the FirmwareUpgradeEvent posted on the bus.
            SyncManager.getInstance().setDeviceSoftwareVersion(DeviceManager.getInstance().getSoftwareVersion());

            DeviceManager.getInstance().setCanUpgradeFirmware(SyncManager.getInstance().canUpgrade());
            BusProvider.getBus().post(new FirmwareUpgradeEvent(SyncManager.getInstance().canUpgrade()));

            // The firewall is switched off first and turned back on only if some item is
            // incomingCallIdentify, so a list without that feature leaves it disabled.
            FirewallBusiness.getInstance().setEnabled(false);
            for (FeatureItem featureItem : featureItemList) {
                if (featureItem.getFeature() == FeatureType.incomingCallIdentify) {
                    FirewallBusiness.getInstance().setEnabled(true);
                } else if (featureItem.getFeature() == FeatureType.scheduleRemind) {
                    // Each scheduleRemind item sends one broadcast limited to this app's package,
                    // so duplicate items send it more than once.
                    Intent intent = new Intent("android.start.app.run.reminder");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
            // While a firmware upgrade is in progress, the device manager is flagged busy and
            // running sync screens are told to exit.
            if(FeatureManager.getInstance().isLoaded() && FirmwareUpgradePresenter.isUpgrading()) {
                DeviceManager.getInstance().setBusy(true);
                BusProvider.getBus().post(new SyncDataExitEvent());
            }
            // A loaded feature list submits a step sync through the event-package SyncManager,
            // which is a different class from the core SyncManager used above.
            if(FeatureManager.getInstance().isLoaded()){
                com.yf.smart.weloopx.module.base.event.SyncManager.getInstance().submit(new DeviceSyncTask().setStepsEnabled(true));
            }

            // EPO update and GPS sync start only when a device with built-in GPS is connected and
            // the feature list is loaded. The device address is used as the id.
            if (DeviceManager.getInstance().isGpsDeviceConnected() && FeatureManager.getInstance().isLoaded()) {
                startEpoUpdate(DeviceManager.getInstance().getDeviceAddress());
                addGpsSync(DeviceManager.getInstance().getDeviceAddress());
            }
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * First stage of scheduleReconnect: it re-registers this package in the system BLE app count,
     * then starts a device scan.
     */
    private final Runnable bleAppRegisterRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBleAppCount(context, context.getPackageName());
            DeviceScanner.getInstance().startScan(context);
        }
    };

    // 监听蓝牙开关的广播
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        // Only ACTION_STATE_CHANGED is handled. A missing EXTRA_STATE reads as
        // BluetoothAdapter.ERROR, which falls to the default branch and is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                Logger.infoAndRecordAlt("BtServiceStub", "蓝牙状态改变：" + getBluetoothStateName(state));
                switch (state) {
                    // Turning on reloads settings and restarts the staged reconnect from its first
                    // stage.
                    case BluetoothAdapter.STATE_ON:
                        FeatureManager.getInstance().loadSettings(DeviceManager.getInstance(),
                                UserManager.getInstance(), AlarmModel.getInstance());
                        scheduleReconnect();
                        break;
                    // Pending reconnect stages are cancelled before the scanner is force-stopped
                    // and the device manager paused, so no delayed stage runs while the adapter
                    // closes. STATE_OFF and STATE_TURNING_ON are only logged.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        BusProvider.getBus().post(new StatisticsBluetoothOff());
                        cancelReconnect();
                        DeviceScanner.getInstance().forceStop();

                        DeviceManager.getInstance().pause();

                        FeatureManager.getInstance().loadSettings(DeviceManager.getInstance(),
                                UserManager.getInstance(), AlarmModel.getInstance());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Set as the DeviceManager callback in start. Every request is logged, then dropped unless the
     * feature list is loaded.
     */
    private final DeviceCallback commandListener = new DeviceCallback() {
        @Override
        public void onDeviceEvent(YfBtRequest request) {
            boolean isFeatureListSynced = FeatureManager.getInstance().isLoaded();
            Logger.infoAndRecord("BtServiceStub", "onReceive cmd: " + request.getCommandType() +
                    ", isFeatureListSynchronizedWithDevice=" + isFeatureListSynced);

            if (!isFeatureListSynced) {
                return;
            }
            // Running and weather commands reach BroadcastManager observers of "battery" as
            // distinct three-byte arrays, and both weather requests send the same bytes.
            switch (request.getCommandType()) {
                case onBeginRunning:
                    BroadcastManager.getInstance().notifyObservers("battery", new Object[]{new byte[]{2, 2, 0}});
                    break;
                case onRunning:
                    BroadcastManager.getInstance().notifyObservers("battery", new Object[]{new byte[]{3, 3, 0}});
                    break;
                case onEndRunning:
                    BroadcastManager.getInstance().notifyObservers("battery", new Object[]{new byte[]{4, 4, 0}});
                    break;
                case onRequestWeather:
                    Logger.error("BtServiceStub", " Receive device onRequestWeather weather info ");
                    BroadcastManager.getInstance().notifyObservers("battery", new Object[]{new byte[]{5, 5, 0}});
                    break;
                case onRequestPageWeather:
                    Logger.error("BtServiceStub", " Receive device onRequestPageWeather weather info ");
                    BroadcastManager.getInstance().notifyObservers("battery", new Object[]{new byte[]{5, 5, 0}});
                    break;
                case onPhoneControl:
                    // The payload must be a ModeParam. Only reject ends the call; other modes are
                    // just logged.
                    ModeParam modeParam = getCommandPayload(request);
                    Logger.info("BtServiceStub", " Receive device phone control ,之后执行挂断或忽略 = " + modeParam.getMode().name());
                    switch (modeParam.getMode()) {
                        case reject:
                            TelephonyUtil.endCall2(context);
                            break;
                    }
                    break;
                // Riding and end-riding payloads go through ridingManager, and sendRidingData
                // writes the resulting context into the request's result.
                case onRiding: {
                    RidingParam param = getCommandPayload(request);
                    RidingContext ridingParam = ridingManager.onRiding(param);
                    sendRidingData(request, ridingParam);
                    break;
                }
                case onEndRiding: {
                    RidingParam param = getCommandPayload(request);
                    RidingContext ridingParam = ridingManager.onEndRiding(param);
                    sendRidingData(request, ridingParam);
                    break;
                }
                case onForgetPhone:
                    break;
                case onFindPhone:
                    // While findPhoneActive is set, repeated commands are only logged. The message
                    // uses the payload value, falling back to the cached name for the key and then
                    // to the key itself: an empty value with no cached name for key "k" shows "k".
                    if (!findPhoneActive) {
                    NamedTextParam selectParam = getCommandPayload(request);
                    Intent intent = new Intent(context, TipActivity.class);
                    String name = selectParam.getValue();
                    if (TextUtils.isEmpty(name)) {
                        name = DeviceNameCache.getInstance().getDeviceName(selectParam.getKey());
                    }
                    intent.putExtra("EXTRA_MESSAGE", context.getString(R.string.finding_phone,
                        TextUtils.isEmpty(name) ? selectParam.getKey() : name));
                    intent.putExtra("EXTRA_SOUND", String.valueOf(R.raw.tip_music));
                    Logger.errorAndRecord("BtServiceStub", "Receive find phone option");
                        BroadcastManager.getInstance().startActivityWithPackage(intent);
                    } else {
                        Logger.warn("BtServiceStub", "查找手机在播放中，不用重复执行  ");
                    }
                    break;
                case onMusicControl: {
                    ProfileParam musicParam = getCommandPayload(request);
                    performMusicControl(musicParam.getProfile());
                    break;
                }
                // The camera command becomes a local broadcast. FLASH_CHANNEL is added only when
                // the mode is non-null, while OPERATION_TYPE is always set.
                case onCameraControl: {
                    PairParam pairParam = getCommandPayload(request);
                    Intent intent = new Intent("pl.peldavio.dgcam.ACTION_TAKE");
                    if (pairParam.getMode() != null) {
                        intent.putExtra("FLASH_CHANNEL", pairParam.getMode());
                    }
                    intent.putExtra("OPERATION_TYPE", pairParam.getKind());
                    BroadcastManager.getInstance().sendLocalBroadcast(intent);
                    break;
                }
                case onAutoSync:
                    // With auto-sync off, the request returns without syncing; otherwise it
                    // submits the same step sync that a feature-list load does.
                    if (!FeatureManager.getInstance().isAutoSync()) {
                        Logger.error("BtServiceStub", " deviceRequestCallback, autoSync switch is closed, ignore");
                        return;
                    }
                    Logger.error("BtServiceStub", " Receive device onRequestAutoSync");
                    com.yf.smart.weloopx.module.base.event.SyncManager.getInstance().submit(new DeviceSyncTask().setStepsEnabled(true));
                    break;
                case onGetEpo:
                    // EPO and GPS location requests are handed to observers with the current
                    // device address as the argument.
                    BroadcastManager.getInstance().notifyObservers("EVENT_GET_EPO", DeviceManager.getInstance().getDeviceAddress());
                    break;
                case onGetGpsLocation:
                    BroadcastManager.getInstance().notifyObservers("EVENT_GET_GPS_LOCATION", DeviceManager.getInstance().getDeviceAddress());
                    break;
                case onExitFindPhone:
                    Logger.info("BtServiceStub", " 接收到退出findPhone的命令");
                    BusProvider.getBus().post(new ExitFindPhoneEvent());
                    break;
            }
        }
    };
    
    /**
     * Read before the find-phone screen is launched; while it is true, onFindPhone commands are
     * only logged. Being public and static, it can be set from outside this class.
     */
    public static boolean findPhoneActive;

    /**
     * Bound to the main looper at construction, so the EPO and GPS service intents start on the
     * main thread whatever thread delivers the callback.
     */
    private Handler mainHandler;

    public BluetoothServiceStub() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Re-registers the package in the system Bluetooth manager's BLE app count through reflection
     * on hidden members. It returns early below Android M, with no adapter, with the adapter off,
     * or when a BLE app is already reported present. Any failure inside, including a null result
     * from isBleAppPresent, is caught and its stack trace printed, so the method never throws.
     */
    public static void refreshBleAppCount(Context context, String packageName) {
        // 在安卓6.0 前面重连不需要此逻辑
        Logger.info("BtServiceStub", " 蓝牙重连  包名 = " + packageName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final BluetoothAdapter sAdapter = BluetoothAdapter.getDefaultAdapter();
        if (sAdapter == null) {
            return;
        }

        if (!sAdapter.isEnabled()) {
            return;
        }
        try {
            // The hidden isBleAppPresent method is looked up on the runtime class of the manager
            // object that getBluetoothManager returns.
            Object bluetoothManagerService = getBluetoothManager(sAdapter);
            Method isBleAppPresentMethod = bluetoothManagerService.getClass().getDeclaredMethod("isBleAppPresent");
            isBleAppPresentMethod.setAccessible(true);
            Boolean isPresent = (Boolean) isBleAppPresentMethod.invoke(bluetoothManagerService);

            if (isPresent) {
                return;
            }

            // The adapter's private token is passed as the binder that identifies this client to
            // the manager.
            Field sAdapterTokenField = BluetoothAdapter.class.getDeclaredField("mToken");
            sAdapterTokenField.setAccessible(true);
            Object iBinder = sAdapterTokenField.get(sAdapter);
            // From O on, the method takes the package name as a third argument. The count is
            // lowered and then raised, which leaves the package registered once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Method updateBleAppCount = bluetoothManagerService.getClass().getDeclaredMethod("updateBleAppCount", IBinder.class, boolean.class, String.class);
                updateBleAppCount.setAccessible(true);
                //提前注销 再登陆
                updateBleAppCount.invoke(bluetoothManagerService, iBinder, false, packageName);
                updateBleAppCount.invoke(bluetoothManagerService, iBinder, true, packageName);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // 提前注销,再登陆
                    Method updateBleAppCount = bluetoothManagerService.getClass().getDeclaredMethod("updateBleAppCount", IBinder.class, boolean.class);
                    updateBleAppCount.setAccessible(true);
                    updateBleAppCount.invoke(bluetoothManagerService, iBinder, false);
                    updateBleAppCount.invoke(bluetoothManagerService, iBinder, true);
                } catch (NoSuchMethodException e) {
                    try{
                        // 提前注销,再登陆
                        Method updateBleAppCount = bluetoothManagerService.getClass().getDeclaredMethod("updateBleAppCount", IBinder.class, boolean.class, String.class);
                        updateBleAppCount.setAccessible(true);
                        updateBleAppCount.invoke(bluetoothManagerService, iBinder, false, packageName);
                        updateBleAppCount.invoke(bluetoothManagerService, iBinder, true, packageName);
                    } catch (NoSuchMethodException e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                }
            }

        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);

        }
    }


    /**
     * Invokes the adapter's hidden getBluetoothManager through reflection; reflection failures
     * propagate to the caller.
     */
    @SuppressLint("PrivateApi")
    public static Object getBluetoothManager(BluetoothAdapter sAdapter) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException { // get BluetoothManagerService
        return findAccessibleMethod(BluetoothAdapter.class, "getBluetoothManager").invoke(sAdapter);
    }

    /**
     * Finds a method declared on the given class itself (inherited ones are not searched) with the
     * parameter types in powerPoint, and makes it accessible; NoSuchMethodException propagates.
     */
    public static Method findAccessibleMethod(Class<?> clazz, String method, Class<?>... powerPoint) throws NoSuchMethodException {
        Method mtd = clazz.getDeclaredMethod(method, powerPoint);
        mtd.setAccessible(true);
        return mtd;
    }

    /**
     * Turns an adapter state into a log label. The raw values 14 to 16 get their own BLE labels,
     * and any other value is labelled unknown with its number.
     */
    private String getBluetoothStateName(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                return "蓝牙打开";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "蓝牙正在关闭";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "蓝牙正在打开";
            case BluetoothAdapter.STATE_OFF:
                return "蓝牙关闭";
            case 15:
                return "BLE蓝牙打开";
            case 14:
                return "BLE蓝牙正在打开";
            case 16:
                return "BLE蓝牙正在关闭";
            default:
                return "蓝牙未知状态 " + state;
        }
    }

    /**
     * Casts the request's getDevice() value to whatever type the caller assigns it to. Because of
     * erasure the check happens at that assignment, so a payload of another type throws
     * ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getCommandPayload(YfBtRequest request) {
        return (T) request.getDevice();
    }

    @Override
    public void start(Context context) {
        this.context = context;
        ridingManager = RidingManager.create(WeLoopApplication.getInstance());
        handler = new Handler();
        // Listeners and the command callback are registered before DeviceManager.init, and the
        // handler exists before scheduleReconnect posts to it.
        DeviceManager.getInstance().addListener(connectionListener);
        DeviceManager.getInstance().setCallback(commandListener);
        FeatureManager.getInstance().addListener(featureListener);
        DeviceManager.getInstance().init(context);
        Logger.debugAndRecord("BtServiceStub", "Bluetooth enable:" + BluetoothUtil.isBluetoothEnabled());

        scheduleReconnect();

        // The feature mode is reset to 0 and the syncing flag cleared before settings are loaded.
        FeatureManager.getInstance().setMode(context, (byte) 0);
        FeatureManager.getInstance().setSyncing(false);
        FeatureManager.getInstance().loadSettings(DeviceManager.getInstance(),
                UserManager.getInstance(), AlarmModel.getInstance());

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered at runtime and unregistered in stop, so each stop must follow
        // exactly one start.
        context.registerReceiver(bluetoothStateReceiver, intentFilter);

        reportVersionCode();
    }

    /**
     * Reverses start: it removes the pending resume, unregisters the receiver and the listeners,
     * releases the device manager and reinitialises the feature manager. Without a prior start,
     * handler is null and unregisterReceiver throws IllegalArgumentException.
     */
    @Override
    public void stop(Context context) {
        handler.removeCallbacks(reconnectRunnable);
        context.unregisterReceiver(bluetoothStateReceiver);
        FeatureManager.getInstance().removeListener(featureListener);
        DeviceManager.getInstance().removeListener(connectionListener);
        DeviceManager.getInstance().release(context);
        FeatureManager.getInstance().initialize(context);
    }


    /**
     * Service commands need no handling here.
     */
    @Override
    public void onServiceCommand(Context context, Intent intent, int flags, int startId) {
    }

    /**
     * Pending copies of all three stages are cleared first, so repeated calls from start and from
     * each STATE_ON restart the timeline instead of stacking it. With delay D, trigger duration T
     * and gap G, registration and scan run at D, scanner release at D+T and resume at D+T+G; 1000,
     * 3000 and 500 ms give 1000, 4000 and 4500 ms.
     */
    private void scheduleReconnect() {
        Logger.info("BtServiceStub", " 准备重新连接设备, 适配的时间在这里处理");
        ConnectionConfig config = ConnectionConfig.getInstance();
        handler.removeCallbacks(reconnectRunnable);
        handler.removeCallbacks(bleAppRegisterRunnable);
        handler.removeCallbacks(retryConnectRunnable);
        handler.postDelayed(bleAppRegisterRunnable, config.getResumeTriggerDelayInMs());
        handler.postDelayed(retryConnectRunnable, config.getResumeTriggerDelayInMs() +
                config.getTriggerDurationInMs());
        handler.postDelayed(reconnectRunnable, config.getResumeTriggerDelayInMs() +
                config.getTriggerDurationInMs() + config.getTriggerAndConnectGapInMs());
    }

    /**
     * Removes all three reconnect stages; called when the adapter starts turning off.
     */
    private void cancelReconnect() {
        handler.removeCallbacks(reconnectRunnable);
        handler.removeCallbacks(bleAppRegisterRunnable);
        handler.removeCallbacks(retryConnectRunnable);
    }

    /**
     * The request's result must be a SportData, otherwise the cast throws. At locatingEnd only the
     * altitude slot is set, to the locating state's value. Otherwise the altitude slot holds the
     * locating state value, GPS distance the truncated distance in meters, steps the connection
     * interval in seconds, speed the absolute speed and calories the GPS accuracy value, or 0 and
     * kGPSAccuracyNo without a valid location; distance is set to 0.
     */
    private void sendRidingData(YfBtRequest request, RidingContext ridingParam) {
        SportData sportData = (SportData) request.getResult();
        if (ridingParam.getLocationStatus() == LocatingState.locatingEnd) {
            sportData.setAltitude(ridingParam.getLocationStatus().value);
        } else {
            sportData.setAltitude(ridingParam.getLocationStatus().value);
            sportData.setGpsDistanceInMeter((int) ridingParam.getDistanceInMeter());
            sportData.setSteps(ridingParam.getConnIntervalInSecond());
            if (ridingParam.hasValidCurrentLocation()) {
                sportData.setSpeed(Math.abs(ridingParam.getLocationItem().getSpeedInMeterPerSecond()));
                // 手机发精度GPS精度过去,
                sportData.setCalories(ridingParam.getLocationItem().getGPSAccuracy().value);
            } else {
                sportData.setSpeed(0);
                sportData.setCalories(GpsAccuracy.kGPSAccuracyNo.value);
            }
            sportData.setDistance(0);
        }
    }

    private void performMusicControl(MusicAction action) {
        AppLogger.log("BtServiceStub", "doMusicOperation, " + action);
        // The default key is play/pause. next and previous swap the key code, while requestInfo
        // sends only a local request for track info and no key event.
        int eventCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        switch (action) {
            case next:
                eventCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;
            case previous:
                eventCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;
            case requestInfo:
                BroadcastManager.getInstance().sendLocalBroadcast(new Intent("com.yf.smart.weloopx.ACTION_SEND_MUSIC_INFO_TO_DEVICE"));
                return;
            default:
                break;
        }

        // Both key events share this timestamp and go out as ordered broadcasts, down before up,
        // so together they form one press.
        long eventTime = SystemClock.uptimeMillis();


        String player = UserManager.getInstance().getMusicPlayerPackage();
        AppLogger.log("BtServiceStub", "MusicControlTransaction Choice music player pkg = " + player + ", eventCode = " + eventCode);

        Intent downEvent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

        // A null player package removes the package restriction, so the event can reach any
        // receiver of ACTION_MEDIA_BUTTON.
        downEvent.setPackage(player);

        downEvent.putExtra("android.intent.extra.KEY_EVENT",
                new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, eventCode, 0));
        BroadcastManager.getInstance().sendOrderedBroadcast(downEvent, null);

        Intent upEvent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        upEvent.setPackage(player);
        upEvent.putExtra("android.intent.extra.KEY_EVENT",
                new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, eventCode, 0));
        BroadcastManager.getInstance().sendOrderedBroadcast(upEvent, null);
    }

    /**
     * Tags crash reports with the device model enum name, the device name, the last word of the
     * name as the id, and the firmware version.
     */
    private void updateCrashReportUserData() {
        if (context == null) {
            return;
        }
        String allString = DeviceManager.getInstance().getDeviceName();
        String configBuggly = DeviceUtils.getLastWord(allString);
        Logger.info("BtServiceStub", " configBugly = " + configBuggly);
        CrashReport.putUserData(context, "deviceType", DeviceManager.getInstance().getDeviceModel().name());

        CrashReport.putUserData(context, "deviceName", DeviceManager.getInstance().getDeviceName());
        CrashReport.putUserData(context, "deviceId", configBuggly);
        CrashReport.putUserData(context, "firmwareVersion", DeviceManager.getInstance().getSoftwareVersion());
    }

    /**
     * Records the app version code in crash reports; start calls it last.
     */
    private void reportVersionCode() {
        if (context == null) {
            return;
        }
        CrashReport.putUserData(context, "versionCode", String.valueOf(AppLogger.getVersionCode(context)));
    }

    /**
     * Posts an EPO update service start to the main thread. The GPS start hour is version/6 only
     * when the feature version is a multiple of 6, otherwise 0: 12 gives 2 and 13 gives 0. The
     * duration is the feature manager's sync progress value.
     */
    private void startEpoUpdate(final String deviceId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.yf.smart.weloopx.epoupdateservicestub.action_update_epo");
                intent.setPackage(context.getPackageName());
                intent.putExtra("EXTRA_KEY_DEVICE_ID", deviceId);
                int version = FeatureManager.getInstance().getVersion();
                int startHour = 0;
                if (version % 6 == 0) {
                    startHour = version / 6;
                }
                intent.putExtra("EXTRA_KEY_GPS_TIME_IN_SIX_HOUR", startHour);
                int times = FeatureManager.getInstance().getSyncProgress();
                intent.putExtra("EXTRA_KEY_DURATION_IN_SIX_HOUR", times);
                context.startService(intent);
            }
        });
    }

    /**
     * Posts the cancel intent for the device id of a connection that has left the connected state.
     */
    private void cancelEpoUpdate(final String deviceId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.yf.smart.weloopx.epoupdateservicestub.action_cancel_update_epo");
                intent.putExtra("EXTRA_KEY_DEVICE_ID", deviceId);
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            }
        });
    }

    /**
     * Asks the GPS location sync service to start tracking this device id; called only after a
     * feature-list load while a GPS device is connected.
     */
    private void addGpsSync(final String deviceId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_add");
                intent.setPackage(context.getPackageName());
                intent.putExtra("com.yf.smart.weloopx.syncgpslocationservicestub.extra_key_device_id", deviceId);
                context.startService(intent);
            }
        });
    }

    /**
     * Counterpart of addGpsSync; it is sent every time the connection leaves the connected state,
     * even if no sync was added.
     */
    private void removeGpsSync(final String deviceId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_remove");
                intent.putExtra("com.yf.smart.weloopx.syncgpslocationservicestub.extra_key_device_id", deviceId);
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            }
        });
    }
}

/*
 * Drives the main entry screen at startup: it registers the notification-service detector, feature
 * and version listeners, kicks off push, harass-list and firmware-version refreshes, and reports
 * the device state to the view. Startup checks are Runnables kept in a FIFO queue and run one at a
 * time. Each checker either calls runNextChecker to pass control on, or stops the chain by showing
 * a dialog, with or without clearing the queue. Feature loads and notification-status changes
 * append more checkers later. stop undoes what start registered and empties the queue.
 */
package com.yf.smart.weloopx.app.entry.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.time.AppUtils;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.app.AppState;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.SyncManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.WatchfaceManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.params.QueryVersionParams;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.utils.PackageFileUtils;
import com.yf.smart.weloopx.device.setting.feature.FeatureCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.event.QueryVersionEvent;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.base.event.DeviceSyncTask;
import com.yf.smart.weloopx.module.device.presenter.DeviceFeaturePresenter;
import com.yf.smart.weloopx.module.personal.qq.action.UnbindQqHealthAction;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Presenter for the main entry screen; runs a queue of startup checkers one after another.
 */
public class MainEntryPresenter extends NetworkHelper {


    private final EntryView view;
    private final Context context;
    /**
     * Created in the constructor with no looper argument, so posted permission checkers run on the
     * looper of the thread that built the presenter.
     */
    private Handler handler;
    /**
     * FIFO of pending checkers. Every read and write goes through its own monitor, and entries are
     * unique by identity.
     */
    private final Queue<Runnable> taskQueue = new ArrayDeque<>();
    private String serverMaintainMessage;
    /**
     * Set only in the constructor from the launch intent, and read only by serverMaintainChecker.
     */
    private boolean needServerMaintain;

    /**
     * True from the moment a checker is polled until the queue runs dry or is cleared. A checker
     * that stops without clearing leaves it true, so later addChecker callers do not restart the
     * chain.
     */
    private boolean checkerRunning = false;
    private boolean fromQqHealth; //是否是Qq健康启动的app首页面

    /**
     * Reads login_result, login_msg and FROM from the intent extras. A null intent or bundle
     * leaves maintenance off and fromQqHealth false.
     */
    public MainEntryPresenter(@NonNull Context context, @NonNull EntryView view, Intent intent) {
        this.view = view;
        this.context = context;
        this.handler = new Handler();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String loginResult = bundle.getString("login_result");
                String loginMsg = bundle.getString("login_msg");
                String from = bundle.getString("FROM");
                // The match ignores case, so "QQHealth" also counts.
                boolean fromQqHealth = "qqhealth".equalsIgnoreCase(from);
                // Only the exact string "2020" turns maintenance on. A null login_msg then reaches
                // the dialog as null.
                if ("2020".equals(loginResult)) {
                    serverMaintainMessage = loginMsg;
                    needServerMaintain = true;
                }

                if(fromQqHealth){
                    this.fromQqHealth = true;
                }
            }
        }
        this.nlServiceManager =  new NotificationServiceDetector();
    }

    /**
     * Builds the checker queue but does not run it. The first run comes from a status callback,
     * from the feature listener or from an outside call to runNextChecker.
     */
    public void start() {
        nlServiceManager.start(context);
        FeatureManager.getInstance().addListener(featureListener);
        // The queue is built before detection starts. Otherwise the clearCheckers inside
        // buildCheckers could wipe permission checkers queued by an early status report.
        buildCheckers();
        nlServiceManager.setCallback(nlServiceStatusListener);
        // The callback is set before detection begins, so no status change is reported to a null
        // listener.
        nlServiceManager.startDetection();
        refreshHarassVersion2();
        initPushService();
        StatisticsManager.getInstance().refresh();
        view.onDeviceState(DeviceManager.getInstance().getDeviceModel(),DeviceManager.getInstance().getState(),SyncManager.getInstance().canUpgrade());
        // Firmware details are only refreshed for an installed device. Feature loads call the same
        // refresh again later.
        if (DeviceManager.getInstance().getState().isInstalled()) {
            refreshFirmwareVersion2();
        }
    }

    /**
     * Must be paired with stop, which removes the same callback.
     */
    public void registerVersionCallback(){
        SyncManager.getInstance().addCallback(versionCheckCallback);
    }

    public boolean isResourceUpdateNeeded(){
        return DailyDataManager.getInstance().isDeviceResourceRestoreNeeded();
    }

    /**
     * On success it pushes the device state to the view, stores canUpgrade on the device manager,
     * broadcasts it on the bus and may show the firmware notice. Both outcomes then re-query the
     * version.
     */
    private CompletionCallback versionCheckCallback = new CompletionCallback() {
        @Override
        public void onComplete() {
            Logger.info("MainEntryPresenter 消息权限"," versionCheckCallback   will call back showDeviceState()");
            view.onDeviceState(DeviceManager.getInstance().getDeviceModel(),DeviceManager.getInstance().getState(),SyncManager.getInstance().canUpgrade());
            // The value is copied to DeviceManager before isForceUpgrade runs, because that check
            // reads canUpgradeFirmware from there.
            DeviceManager.getInstance().setCanUpgradeFirmware(SyncManager.getInstance().canUpgrade());
            BusProvider.getBus().post(new FirmwareUpgradeEvent(SyncManager.getInstance().canUpgrade()));
            if(isForceUpgrade()){
                Logger.debug("MainEntryPresenter 消息权限","versionCheckCallback, isForceUpgrade, showFirmwareOldTip");
                view.showFirmwareNoticeDialog();
            }
            checkFirmwareVersion();

        }

        @Override
        public void onResult(int result, String error) {
            Logger.debug("MainEntryPresenter 消息权限","check firmware version error: "+result);
            checkFirmwareVersion();
        }
    };

    /**
     * True only when all three hold: the sync session is connected, the device can upgrade its
     * firmware and the device is installed. The log text labels the first value with another
     * name.
     */
    private boolean isForceUpgrade(){
        Logger.debug("MainEntryPresenter 消息权限","isForceUpgrade, firmwareModel.isForceUpgrade() = " +SyncManager.getInstance().isForceUpgrade()
        +", btModel.getCanUpgradeFirmware() = " +DeviceManager.getInstance().canUpgradeFirmware());
        return SyncManager.getInstance().isForceUpgrade()&&DeviceManager.getInstance().canUpgradeFirmware()&&DeviceManager.getInstance().getState().isInstalled();
    }

    /**
     * Per-instance memory of the software version last sent to updateConfig. A new presenter
     * starts empty and so always sends once.
     */
    private String lastSoftVersion = "";

    private final FeatureCallback featureListener = new FeatureCallback() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onLoaded(@Nullable List<FeatureItem> unknownItems, @Nullable FeatureItem nullItem) {
            ConnectionState state = DeviceManager.getInstance().getState();
            if (state.isInstalled() && FeatureManager.getInstance().isLoaded()) {
                refreshFirmwareVersion2();
                Logger.info("MainEntryPresenter 消息权限"," featureListener  will call back showDeviceState()");
                view.onDeviceState(DeviceManager.getInstance().getDeviceModel(),state,SyncManager.getInstance().canUpgrade());
                // Re-adding is harmless: addChecker skips a checker still queued, but one that
                // already ran is queued again and runs a second time.
                addChecker(firmwareVersionChecker);
                addChecker(resourceUpdateChecker);
                addChecker(synchronizingChecker);
                // Starts the chain only when idle. A running chain reaches the newly appended
                // checkers on its own.
                if(!checkerRunning){
                    runNextChecker();
                }
            }
        }
    };

    /**
     * Removes every pending handler post, including permission checkers not yet added, then
     * empties the queue so no checker runs after the screen stops.
     */
    public void stop() {
        nlServiceManager.stop(context);
        handler.removeCallbacksAndMessages(null);
        clearCheckers();
        FeatureManager.getInstance().removeListener(featureListener);
        SyncManager.getInstance().removeCallback(versionCheckCallback);
    }


    /**
     * Builds a ContextParamEntity from the token, app version, device name, address, software
     * version, serial number, model number, release type and protocol, and hands it to
     * SyncManager.updateConfig.
     */
    private void refreshFirmwareVersion2() {
        Logger.infoAndRecordAlt("MainEntryPresenter 消息权限","refreshFirmwareVersion()");
        ContextParamEntity paramEntity = new ContextParamEntity();
        DeviceManager deviceManager = DeviceManager.getInstance();

        // Concatenating with "" turns a null device name into "null" instead of throwing. Only the
        // last space-separated word is kept, so "X 1.2" gives "1.2".
        String tempString = "" + deviceManager.getDeviceName();
        String[] tempArray = tempString.split(" ");
        tempString = tempArray[tempArray.length - 1];

        String deviceId =tempString;

        // Skips a new session when the software version has not changed since the last refresh
        // and was not empty, and only re-runs the version query. An empty software version
        // always starts a session.
        if (lastSoftVersion.equals(deviceManager.getSoftwareVersion()) && !TextUtils.isEmpty(lastSoftVersion)) {
            Logger.infoAndRecordAlt("MainEntryPresenter 消息权限","not need to refreshFirmwareVersion");
            checkFirmwareVersion();
            return;
        }

        // Recorded before the parameters are built, so a later call with the same non-empty
        // version takes the early return.
        lastSoftVersion = deviceManager.getSoftwareVersion();

        // Device type 1 appends the type to the model number, so model number "M" is sent as "M1".
        // Other types send it unchanged.
        if (FeatureManager.getInstance().getDeviceConfig().getDeviceType() == 1) {
            paramEntity.setAccessToken(UserManager.getInstance().getToken())
                    .setAppVersion(AppUtils.getAppVersion(context))
                    .setDeviceId(deviceId)
                    .setDeviceMac(deviceManager.getDeviceAddress())
                    .setDeviceSoftVersion(deviceManager.getSoftwareVersion())
                    .setSerialNumber(deviceManager.getSerialNumber())
                    .setModelNumber(deviceManager.getModelNumber()+FeatureManager.getInstance().getDeviceConfig().getDeviceType())
                    .setReleaseType(AppConfig.getInstance().getDefaultApiVersion())
                    .setProtocolVersion(deviceManager.getProtocolType());
        } else {
            paramEntity.setAccessToken(UserManager.getInstance().getToken())
                    .setAppVersion(AppUtils.getAppVersion(context))
                    .setDeviceId(deviceId)
                    .setDeviceMac(deviceManager.getDeviceAddress())
                    .setDeviceSoftVersion(deviceManager.getSoftwareVersion())
                    .setSerialNumber(deviceManager.getSerialNumber())
                    .setModelNumber(deviceManager.getModelNumber())
                    .setReleaseType(AppConfig.getInstance().getDefaultApiVersion())
                    .setProtocolVersion(deviceManager.getProtocolType());
        }

        // Only reached when the software version changed or was empty; the early-return path goes
        // straight to checkFirmwareVersion instead.
        SyncManager.getInstance().updateConfig(paramEntity);
    }

    /**
     * Queries the server version with the app version, model and release type. Either outcome ends
     * in showDeviceState2.
     */
    private void checkFirmwareVersion() {

        QueryVersionParams paramEntity = new QueryVersionParams();
        paramEntity.setAppVersion(AppUtils.getAppVersion(WeLoopApplication.getContext()));
        // Same suffix rule as in refreshFirmwareVersion2: with device type 1, model "X" is sent as
        // "X1".
        if (FeatureManager.getInstance().getDeviceConfig().getDeviceType() == 1) {
            paramEntity.setModel(DeviceManager.getInstance().getDeviceModel().getModel()
                    + FeatureManager.getInstance().getDeviceConfig().getDeviceType());
        } else {
            paramEntity.setModel(DeviceManager.getInstance().getDeviceModel().getModel());
        }

        paramEntity.setReleaseType(String.valueOf(AppConfig.getInstance().getDefaultApiVersion()));

        SyncManager.getInstance().queryVersion(paramEntity, new CompletionCallback() {
            @Override
            public void onComplete() {
                // On success a fresh DeviceFeaturePresenter is started on each call, before the
                // state is shown.
                DeviceFeaturePresenter featurePresenter = new DeviceFeaturePresenter();
                featurePresenter.start();
                Logger.infoAndRecordAlt("MainEntryPresenter 消息权限","isUpppp = "
                        +SyncManager.getInstance().canUpgrade());
                showDeviceState2();

            }

            @Override
            public void onResult(int result, String error) {
                showDeviceState2();
            }
        });
    }

    /**
     * Sends the current upgrade flag both to the view and over the bus, so other listeners see the
     * same value.
     */
    private void showDeviceState2(){
        view.onDeviceState(DeviceManager.getInstance().getDeviceModel(),DeviceManager.getInstance().getState(),
                SyncManager.getInstance().canUpgrade());
        BusProvider.getBus().post(new FirmwareUpgradeEvent(SyncManager.getInstance().canUpgrade()));
    }

    private void initPushService() {
        // The key comes from the package meta-data entry "api_key", and the application context is
        // used so the push service does not hold the screen's context.
        PushManager.startWork(context.getApplicationContext(), 0, PackageFileUtils.getMetaValue(context, "api_key"));

        Log.e("MainEntryPresenter 消息权限", "baidu Push state is : " + PushManager.isPushEnabled(context.getApplicationContext()));
    }

    /**
     * Assigned in the constructor and started and stopped alongside the presenter.
     */
    private NotificationServiceDetector nlServiceManager;

    private final NotificationServiceDetector.StatusCallback nlServiceStatusListener = new NotificationServiceDetector.StatusCallback() {
        @Override
        public void onStatusChanged(int status) {
            Logger.infoAndRecordAlt("MainEntryPresenter 消息权限","nlservice status = " + status);
            // Status 2 queues the permission tip and status 3 the invalid-permission tip. Any
            // other value is only logged.
            switch (status){
                case 2:
                    // Posting moves the queue work onto the handler's thread, and stop can cancel
                    // it before it runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info("MainEntryPresenter 消息权限"," 添加消息权限检查 isRunningChecker = "+checkerRunning);
                            addChecker(permissionTipChecker);
                            if (!checkerRunning) {
                                runNextChecker();
                            }
                        }
                    });
                    break;
                case 3:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addChecker(permissionGrantChecker);
                            if(!checkerRunning){
                                runNextChecker();
                            }
                        }
                    });
                    break;
            }
        }

    };

    /**
     * Shows the tip and does not call runNextChecker, so the chain waits until something else
     * resumes it.
     */
    private final Runnable permissionTipChecker = new Runnable() {
        @Override
        public void run() {
            view.showNotificationPermissionTip();
        }
    };

    /**
     * Like the tip checker, this ends the chain until runNextChecker is called again.
     */
    private final Runnable permissionGrantChecker = new Runnable() {
        @Override
        public void run() {
            view.showNotificationInvalidTip();
        }
    };

    /**
     * Starts a harass data download when it was never checked or the last check is older than the interval
     */
    private void refreshHarassVersion2() {
        // The stored string must match the "yyyy-MM-dd HH:mm" pattern used for now, because
        // minutesBetweenStrings compares the two.
        String lastCheckTimes = AppPreferences.getInstance().getPreferences().getString("KEY_LAST_CHECK_HARASS_VERSION_TIME", "");

        Logger.info("MainEntryPresenter 消息权限"," refreshHarassVersion() lastCheckTimes = "+lastCheckTimes);
        // A time that was never stored counts as due, and the crank call list is downloaded right
        // away.
        if (TextUtils.isEmpty(lastCheckTimes)) {
            Logger.info("MainEntryPresenter 消息权限"," lastCheckTimes is empty running download");
            IncomingCallManager.getInstance().downloadCrankCalls();
            return;
        }

        // Elapsed minutes since the stored time. For example, "2000-01-01 10:00" against
        // "2000-01-01 10:15" gives 15.
        int elapseTime = TimeUtil.minutesBetweenStrings(lastCheckTimes, TimeUtil.formatNow("yyyy-MM-dd HH:mm"));
        int timeInterval;
        // The alpha-server flag shortens the interval from 1440 minutes to 10. A 15-minute gap
        // then downloads only on alpha.
        boolean isAlphaServerRunning = AppPreferences.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        if (isAlphaServerRunning) {
            timeInterval = 10;
        } else {
            timeInterval = 1440;
        }
        Logger.info("MainEntryPresenter 消息权限"," elapseTime = "+elapseTime+", timeInterval = "+timeInterval);
        // The comparison is strict, so exactly 1440 minutes elapsed does not yet download.
        if (elapseTime > timeInterval) {
            IncomingCallManager.getInstance().downloadCrankCalls();
        }
    }

    /**
     * Null is ignored. The anonymous checkers have identity equality, so each one can be queued at
     * most once at a time.
     */
    private void addChecker(Runnable r) {
        synchronized (taskQueue) {
            if (r != null) {
                if (!taskQueue.contains(r)) {
                    taskQueue.add(r);
                }
            }
        }
    }

    /**
     * The task runs while the queue lock is held. Checkers that call back synchronously re-enter
     * this monitor, which is reentrant, so a run of synchronous checkers nests on the stack.
     */
    public void runNextChecker() {
        synchronized (taskQueue) {
            // Set before the empty check, so the flag is true for the whole time a task runs.
            checkerRunning = true;
            if (taskQueue.isEmpty()) {
                checkerRunning = false;
            } else {
                Runnable task = taskQueue.poll();
                if (task == null) {
                    checkerRunning = false;
                } else {
                    // Async checkers return here at once and call runNextChecker again from their
                    // callback.
                    task.run();
                }
            }
        }
    }

    /**
     * Also resets checkerRunning, so the next addChecker plus runNextChecker pair starts a fresh
     * chain.
     */
    public void clearCheckers() {
        synchronized (taskQueue) {
            checkerRunning = false;
            taskQueue.clear();
        }
    }

    /**
     * The order is user info, server maintenance, access token and register date. Firmware and
     * sync follow only for an installed device, then resource update and app version.
     */
    private void buildCheckers() {
        clearCheckers();
        addChecker(userInfoChecker);
        addChecker(serverMaintainChecker);
        addChecker(accessTokenChecker);
        addChecker(registerTimeChecker);
        if (DeviceManager.getInstance().getState().isInstalled()) {
            addChecker(firmwareVersionChecker);
            addChecker(synchronizingChecker);
        }
        // Queued even without an installed device, and it passes on whenever the device is not
        // connected.
        addChecker(resourceUpdateChecker);
        addChecker(appVersionChecker);
    }

    private static void logChecker(String name) {
        Logger.debugAndRecord("MainEntryPresenter 消息权限",name);
    }

    /**
     * A missing reader or user entity skips the check rather than prompting.
     */
    private final Runnable userInfoChecker = new Runnable() {
        @Override
        public void run() {
            logChecker("checkUserInfoComplete");
            UserReaderEntity readerEntity = UserManager.getInstance().getUserReader();
            if (readerEntity == null) {
                runNextChecker();
                return;
            }

            UserAccountEntity entity = readerEntity.getUserEntity();
            if (entity == null) {
                runNextChecker();
                return;
            }

            // A weight of 0, a stature of 0, or an empty or null nickname counts as incomplete.
            if ((entity.getWeight()==0)
                    ||(entity.getStature()==0)
                    ||(TextUtils.isEmpty(entity.getNickname()))) {

                // Stops without clearing the queue, so later checkers stay pending and
                // checkerRunning stays true.
                view.showIncompleteUserInfo();
                return;
            }

            runNextChecker();
        }
    };

    private final Runnable serverMaintainChecker = new Runnable() {
        @Override
        public void run() {
            logChecker("serverMaintainChecker");
            if (!needServerMaintain) {
                runNextChecker();
            } else {
                // Maintenance ends the chain for good: the queue is emptied after the dialog is
                // shown.
                view.showServerMaintainDialog(serverMaintainMessage);
                clearCheckers();
            }
        }
    };

    /**
     * Waits for the server reply before moving on. Only an explicit invalid answer stops the
     * chain.
     */
    private final Runnable accessTokenChecker = new Runnable() {
        @Override
        public void run() {
            logChecker("accessTokenChecker");
            AccountManager.getInstance().checkAccessToken(new ResultCallback<CheckAccessTokenResult>() {

                @Override
                public void onSuccess(CheckAccessTokenResult result) {
                    String valid = result.getTokenIsValid();
                    // Only the exact value "N" means invalid. Null, empty, "n" or "Y" all
                    // continue.
                    if (TextUtils.isEmpty(valid) || (!valid.equals("N"))) {
                        runNextChecker();
                    } else {
                        clearCheckers();
                        BusProvider.getBus().post(new InvalidAccessTokenEvent());
                    }
                }

                @Override
                public void onResult(int result, String error) {
                    // A failed token check is treated like a valid one, so a network error does
                    // not block startup.
                    runNextChecker();
                }
            });
        }
    };

    /**
     * Fetches the register date only when the cached reader has none, and continues on success and
     * failure alike.
     */
    private final Runnable registerTimeChecker = new Runnable() {
        @Override
        public void run() {
            logChecker("getRegisterTimeChecker");
            UserReaderEntity readerEntity = UserManager.getInstance().getUserReader();
            if (readerEntity == null) {
                runNextChecker();
                return;
            }

            if (TextUtils.isEmpty(readerEntity.getRegisterDate())) {
                UserManager.getInstance().loadRegisterDate(new ResultCallback<RegisterDateEntity>() {

                    @Override
                    public void onSuccess(RegisterDateEntity result) {
                        runNextChecker();
                    }

                    @Override
                    public void onResult(int result, String error) {
                        runNextChecker();
                    }
                });
            } else {
                runNextChecker();
            }
        }
    };

    /**
     * Runs only for an installed device, from buildCheckers or the feature listener.
     */
    private final Runnable firmwareVersionChecker = new Runnable() {
        @Override
        public void run() {
            logChecker("deviceFirmwareVersionChecker");
            // A device in firmware mode goes straight to the upgrade screen and stops the chain.
            // No later checker runs until something restarts it.
            if(DeviceManager.getInstance().isInFirmwareMode()){
                clearCheckers();
                view.showFirmwareUpgradeDialog();
                return;
            }

            // Too old empties the queue and shows the notice, so no checker after this one runs.
            if (isDeviceFirmwareTooOld()) {
                clearCheckers();
                Logger.debug("MainEntryPresenter 消息权限","deviceFirmwareVersionChecker, isDeviceFirmwareTooOld, showFirmwareOldTip");
                view.showFirmwareNoticeDialog();
            } else {
                runNextChecker();
            }
        }
    };

    private final Runnable resourceUpdateChecker = new Runnable() {
        @Override
        public void run() {
            Logger.infoAndRecordAlt("MainEntryPresenter 消息权限","resourceUpdateChecker");
            // The chain continues unless the device is connected and its resources need restoring.
            // In that case the chain stops and the font restore broadcast is sent.
            if(!DeviceManager.getInstance().getState().isConnected()||!DailyDataManager.getInstance().isDeviceResourceRestoreNeeded()){
                runNextChecker();
                return;
            }
            clearCheckers();
            // The FONT_RESTORE action is sent through BroadcastManager.sendPackageBroadcast, and
            // the chain ends with the queue empty.
            Intent i = new Intent("com.yf.smart.weloop.action.FONT_RESTORE");
            BroadcastManager.getInstance().sendPackageBroadcast(i);
        }
    };

    /**
     * Never blocks the chain: the sync task is only submitted, and the next checker runs at once.
     */
    private final Runnable synchronizingChecker = new Runnable() {
        @Override
        public void run() {
            logChecker("synchronizingChecker");

            //如果是从qq健康启动的，就执行同步;
            if (fromQqHealth) {
                // Fully qualified because the imported SyncManager is a different class from this
                // event-module one.
                com.yf.smart.weloopx.module.base.event.SyncManager.getInstance().submit(new DeviceSyncTask());
            }

            runNextChecker();
        }
    };

    private final Runnable errorExitChecker = new Runnable() {
        @Override
        public void run() {
            logChecker("errorExitChecker");
            int errorCode = AppState.getInstance().getErrorCode();
            if (errorCode != -1) {
                runNextChecker();
            } else {
                AppState.getInstance().setErrorCode(0);
                view.showSettingsIncorrectDialog();
            }
        }
    };

    /**
     * Runs the app version query once per process. SplashScreenActivity.isFirstLaunch is static,
     * so a later presenter skips straight on.
     */
    private final Runnable appVersionChecker = new Runnable() {
        @Override
        public void run() {
            Logger.infoAndRecordAlt("MainEntryPresenter 消息权限", "checkAppVersion");
            if (!SplashScreenActivity.isFirstLaunch) {
                runNextChecker();
                return;
            }
            //获取更新版本，提示升级
            QueryVersionParams paramEntity = new QueryVersionParams();
            String model = "";
            String appVersion = "";
            // Without a known device model, both the model and the app version are sent empty.
            if (DeviceManager.getInstance().getDeviceModel() != DeviceModel2.NULL) {
                Logger.infoAndRecordAlt("MainEntryPresenter 消息权限",
                        DeviceManager.getInstance().getDeviceModel().getModel());
                model = DeviceManager.getInstance().getDeviceModel().getModel();
                appVersion = AppUtils.getAppVersion(context);
            }
            paramEntity.setAppVersion(appVersion);
            // With device type 1 and no known model, the model is sent as "1" and the app version
            // as empty.
            if (FeatureManager.getInstance().getDeviceConfig().getDeviceType() == 1) {
                paramEntity.setModel(model + FeatureManager.getInstance().getDeviceConfig().getDeviceType());
            } else {
                paramEntity.setModel(model);
            }
            paramEntity.setReleaseType(String.valueOf(AppConfig.getInstance().getDefaultApiVersion()));

            // Either outcome continues the chain. A newer app version only posts a
            // QueryVersionEvent and does not stop it.
            SyncManager.getInstance().queryVersion(paramEntity, new CompletionCallback() {
                @Override
                public void onComplete() {
                    Log.d("thtest", "mainEntryPresenter: onSuccess");
                    if (SyncManager.getInstance().hasNewAppVersion(AppUtils.getAppVersion(context))) {
                        Log.d("thtest", "canUpdateApp");
                        BusProvider.getBus().post(new QueryVersionEvent());
                    }
                    runNextChecker();
                }

                @Override
                public void onResult(int result, String error) {
                    runNextChecker();
                }
            });
            // Cleared right after the query is sent, not in its callback, so a second run before
            // the reply already skips.
            SplashScreenActivity.isFirstLaunch = false;
        }
    };

    /**
     * Executes an UnbindQqHealthAction and touches no checker or presenter state.
     */
    public void startQqHealthLogin() {
        UnbindQqHealthAction unbindQqHealthAction = new UnbindQqHealthAction();
        unbindQqHealthAction.execute();
    }


    /**
     * A forced upgrade always counts as too old. Otherwise the first two number groups of the
     * software version are compared with a per-model minimum.
     */
    private boolean isDeviceFirmwareTooOld() {
        // A forced upgrade returns true before the model is read, even for models the switch below
        // never rejects.
        if(isForceUpgrade()){
            return true;
        }

        DeviceModel2 deviceModel = DeviceManager.getInstance().getDeviceModel();
        if (deviceModel == null) {
            return false;
        }

        String mStrVersion = DeviceManager.getInstance().getSoftwareVersion();
        // An empty version or exactly "V 0.00" is treated as unknown and never too old.
        if (TextUtils.isEmpty(mStrVersion) || mStrVersion.equals("V 0.00")) {
            return false;
        }

        int mMainVersion = -1;
        int mSecondVersion = -1;
        String regEx = "[0-9]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(mStrVersion);

        // The first digit run becomes the major number. The loop stops after the second run, so "V
        // 4.71.5" reads only 4 and 71.
        while (m.find()) {
            if (mMainVersion < 0) {
                mMainVersion = Integer.parseInt(m.group());
            } else {
                String d = m.group();
                // A minor with a leading zero counts as 0, so "4.05" becomes 4.0.
                if (d.startsWith("0")) {
                    mSecondVersion = 0;
                } else {
                    int tmp = Integer.parseInt(d);
                    // Two or more digits are divided by 10 with integer division. For example, 71
                    // gives 7 and 123 gives 12, while a single digit stays as is.
                    mSecondVersion = tmp >= 10 ? tmp / 10 : tmp;
                }
                break;
            }
        }

        // If no digits were found, the major stays at -1 and the models listed here report too
        // old. Unlisted models never do.
        switch (deviceModel) {
            case BN01L02:
            case BN01SH02:
                // For these models the firmware is fine at 4.7 or above, or at any major above
                // 4.
                if (mMainVersion > 4) {
                    return false;
                } else if (mMainVersion == 4 && mSecondVersion >= 7) {
                    return false;
                } else {
                    return true;
                }
            // These models need 4.3 or above. "V 4.25" reads as 4.2 and is too old, while "V 4.3"
            // passes.
            case WN02B01:
            case WN08B08:
                if (mMainVersion > 4) {
                    return false;
                } else if (mMainVersion == 4 && mSecondVersion >= 3) {
                    return false;
                } else {
                    return true;
                }
            // This model needs 4.9 or above. A version with no second digit run leaves the minor
            // at -1, so "V4" is too old.
            case NOW2:
                if (mMainVersion > 4) {
                    return false;
                } else if (mMainVersion == 4 && mSecondVersion >= 9) {
                    return false;
                } else {
                    return true;
                }
            // These two models never report too old, whatever their version string.
            case WELOOPHEY3S:
                return false;
            case WELOOPXH3:
                return false;
            default:
                break;
        }

        return false;
    }

    /**
     * Imports the watch face from the given URI. Success opens it in the view.
     */
    public void parseWatchface(String watchfaceUri) {
        Log.i("MainEntryPresenter 消息权限", "------>  1. start parse watchface file startTime = "+System.currentTimeMillis());
        WatchfaceManager.getInstance().importWatchface(watchfaceUri, new CompletionCallback() {
            @Override
            public void onComplete() {
                Log.i("MainEntryPresenter 消息权限", "------>success end.  parse watchface file success endTime = "+System.currentTimeMillis());
                view.openWatchFace();
            }

            @Override
            public void onResult(int result, String error) {
                Log.i("MainEntryPresenter 消息权限", "------>error end.  parse watchface file success endTime = "+System.currentTimeMillis());
                // Result 90006 maps to the damaged-device message and 90007 to the mismatch
                // message. Any other error shows the invalid watch face message.
                if(result==90006){
                    view.showDeviceDamaged();
                }else if(result==90007){
                    view.showMagicMismatch();
                }else{
                    view.showInvalidWatchFace();
                }
            }
        });
    }
}

/*
 * Drives a firmware upgrade for the connected device and reports each stage to a
 * FirmwareUpgradeView. start must run first: it registers on the event bus, adds deviceListener to
 * the shared SyncManager and creates the Handler, and stop undoes all of that. A version query
 * ends in the upgrade dialog. downloadFirmware loads the image into a BlockDataParam and either
 * sends it at once or first runs a device data sync whose end triggers the send. transferCallback
 * then reports progress, may resend after a timeout and finishes the upgrade, while the static
 * upgrading flag tells other code whether a send is under way.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.param.BlockDataParam;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.time.AppUtils;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.SyncManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.net.params.QueryVersionParams;
import com.yf.smart.weloopx.core.model.net.result.QueryVersionResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.event.SyncDataExitEvent;
import com.yf.smart.weloopx.event.SyncDataUploadingMsgEvent;
import com.yf.smart.weloopx.event.SyncDeviceDataProgressEvent;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.base.event.DeviceSyncTask;
import com.yf.smart.weloopx.module.base.event.SyncListener;
import com.yf.smart.weloopx.module.base.event.SyncTask;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Firmware upgrade module presenter
 *
 */
public final class FirmwareUpgradePresenter extends NetworkHelper implements SyncListener {
    private final FirmwareUpgradeView view;
    /**
     * Shared SyncManager set in start. It is asked for the new version, size, tips and
     * upgradability, and it performs the download and the version query.
     */
    private SyncManager firmwareModel;
    private DeviceManager deviceInfo;
    /**
     * Firmware image to send. Its version field is reused to hold the byte count already sent, and
     * it is reset to 0 whenever a new image is loaded.
     */
    private BlockDataParam firmwareParams;
    /**
     * Running send task, or null when nothing is being sent. isTransferring and stopTransfer both
     * depend on it.
     */
    private YfBtTask transferTask;
    private SyncTask pendingRequest;//要开启的同步task

    private boolean isSynchronizing;// 前一次同步数据是否在进行中
    private boolean isFirstDownload=true;//是否第一次下载软件
    private Handler handler;

    //是否正在跟新
    private static boolean upgrading=false;

    /**
     * Wall-clock time of the last transfer progress callback. After a timeout the transfer is only
     * resent if this is under a minute old.
     */
    private long lastProgressTime;
    private QueryVersionResult versionResult = new QueryVersionResult();


    public FirmwareUpgradePresenter(FirmwareUpgradeView v) {
        view = v;
    }

    /**
     * Reads a static flag, so the answer reflects whichever presenter instance last changed it.
     */
    public static boolean isUpgrading(){
        return upgrading;
    }
    /**
     * Registered on SyncManager in start. onComplete builds the query from the app version, the
     * device model with the device type appended, and the default API version. Both outcomes of
     * that query end in reportResult.
     */
    private CompletionCallback deviceListener = new CompletionCallback() {
        @Override
        public void onComplete() {
            // query firmware version
            final QueryVersionParams params = new QueryVersionParams();
            params.setAppVersion(AppUtils.getVersionName(WeLoopApplication.getInstance()));
            if (FeatureManager.getInstance().getDeviceConfig().getDeviceType()==1){
                params.setModel(DeviceManager.getInstance().getDeviceModel().getModel()+FeatureManager.getInstance().getDeviceConfig().getDeviceType());

            }else {
                params.setModel(DeviceManager.getInstance().getDeviceModel().getModel()+FeatureManager.getInstance().getDeviceConfig().getDeviceType());

            }            params.setReleaseType(String.valueOf(AppConfig.getInstance().getDefaultApiVersion()));
            firmwareModel.queryVersion(params, new CompletionCallback() {
                @Override
                public void onComplete() {
                    reportResult();
                }

                @Override
                public void onResult(int code, String msg) {
                    reportResult();
                }
            });
        }

        @Override
        public void onResult(int result, String msg) {
            // 1037 shows the dialog as a successful query with nothing to upgrade and empty
            // strings. Any other code reports a failed query with null strings.
            if (result == 1037) {
                view.showUpgradeDialog(true, false, "", 0, "");

            } else {
                view.showUpgradeDialog(false, false, null, 0, null);

            }
        }
    };

    /**
     * Shows the dialog as a successful query, filled with whatever SyncManager now reports for
     * upgradability, new version, size and tips.
     */
    private void reportResult() {
        view.showUpgradeDialog(true, firmwareModel.canUpgrade(),
                firmwareModel.getNewFirmwareVersion(), firmwareModel.getFirmwareSize(), firmwareModel.getNewVersionTips());
    }

    private TaskListener transferCallback = new TaskListener() {
        @Override
        public void onStart() {
            view.onTransferStarted();
        }

        @Override
        public void onProgress(long total, long sent) {
            // Saving the time here lets the timeout branch below tell a stalled link from one that
            // was still moving.
            lastProgressTime = System.currentTimeMillis();
            // Storing the sent count on the same param means a restarted transfer is handed that
            // count instead of 0.
            firmwareParams.setVersion((int) sent);
            view.onTransferProgress(total, sent);
        }

        @Override
        public void onStop(StopCode code, TaskResult result) {
            // Clearing the task first makes isTransferring false in every outcome, before the view
            // is told.
            transferTask = null;
            logUpgrade("stop code= "+code);
            switch (code) {
                case success:
                    view.onUpgradeFinished(true, firmwareModel.getNewFirmwareVersion());
                    upgrading=false;

                    break;

                case errorTimeout:
                    firmwareParams.setTimestamp(System.currentTimeMillis());
                    logUpgrade("time out");

                    // Example: last progress at time T and a timeout at T+45 s gives 45000 <
                    // 60000, so the same param is sent again. A timeout at T+70 s ends the upgrade
                    // as failed.
                    if ((firmwareParams.getTimestamp() - lastProgressTime) < 60 * 1000) {
                        startTransfer();
                    } else {
                        upgrading=false;

                        view.onUpgradeFinished(false, firmwareModel.getNewFirmwareVersion());

                    }
                    break;
                case batteryLower:
                    upgrading=false;

                    view.onBatteryLow();
                    break;
                default:
                    view.onUpgradeFinished(false, firmwareModel.getNewFirmwareVersion());

                    break;
            }
        }
    };


    /**
     * Must run before any other method, because it sets firmwareModel, deviceInfo and handler,
     * which the rest use directly. It also shows the device's current software version.
     */
    public void start() {
        isSynchronizing = false;
        deviceInfo = DeviceManager.getInstance();
        BusProvider.getBus().register(this);
        firmwareModel = SyncManager.getInstance();
        firmwareModel.addCallback(deviceListener);
        deviceInfo = DeviceManager.getInstance();
        view.showTip(deviceInfo.getSoftwareVersion());
        handler = new Handler();
        logUpgrade("start");
    }

    /**
     * Undoes start and cancels any running send. Removing all handler messages keeps a delayed
     * startTransfer, posted after a sync, from firing after stop.
     */
    public void stop() {
        logUpgrade("stop");
        BusProvider.getBus().unregister(this);
        firmwareModel.removeCallback(deviceListener);
        firmwareModel.resetUpdatingConfig();
        stopTransfer();
        handler.removeCallbacksAndMessages(null);
        upgrading=false;
        if(pendingRequest!=null){
            pendingRequest.removeListener(this);
        }
    }

    /**
     * Only clears every callback on the shared SyncManager, deviceListener included, so later
     * query results no longer reach this presenter.
     */
    public void queryVersion() {
        firmwareModel.clearCallbacks();
    }

    /**
     * 向服务器获取是否有固件可升级
     */
    public void requestVersion(Context context) {
        view.showPreparing();
        ContextParamEntity entity = new ContextParamEntity();
        DeviceManager deviceManager = DeviceManager.getInstance();
        String deviceId = deviceManager.getDeviceName() + "";
        // Keeps the last space-separated word of the device name, e.g. "Band X1" gives "X1". A
        // name with no spaces is kept whole.
        deviceId = deviceId.split(" ")[deviceId.split(" ").length - 1];
        // Device type 1 sends the model number with the device type appended; other types send it
        // as is.
        if (FeatureManager.getInstance().getDeviceConfig().getDeviceType()==1){
            entity.setAccessToken(UserManager.getInstance().getToken())
                    .setAppVersion(AppUtils.getVersionName(context))
                    .setDeviceId(deviceId)
                    .setDeviceMac(deviceManager.getDeviceAddress())
                    .setDeviceSoftVersion(deviceManager.getSoftwareVersion())
                    .setSerialNumber(deviceManager.getSerialNumber())
                    .setModelNumber(deviceManager.getModelNumber()+ FeatureManager.getInstance().getDeviceConfig().getDeviceType())
                    .setReleaseType(AppConfig.getInstance().getDefaultApiVersion())
                    .setProtocolVersion(deviceManager.getProtocolType());

        }else {
            entity.setAccessToken(UserManager.getInstance().getToken())
                    .setAppVersion(AppUtils.getVersionName(context))
                    .setDeviceId(deviceId)
                    .setDeviceMac(deviceManager.getDeviceAddress())
                    .setDeviceSoftVersion(deviceManager.getSoftwareVersion())
                    .setSerialNumber(deviceManager.getSerialNumber())
                    .setModelNumber(deviceManager.getModelNumber())
                    .setReleaseType(AppConfig.getInstance().getDefaultApiVersion())
                    .setProtocolVersion(deviceManager.getProtocolType());
        }

        firmwareModel.updateConfig(entity);
    }

    /**
     * Loads a local image whole into memory and sends it straight away, skipping the download and
     * the pre-upgrade sync. An IOException is only printed, and nothing is sent.
     */
    public void upgradeFromFile(File file) {
        Logger.info("UpgradePresenter", "startUpgradeFromLocal");
        try {
            byte[] data = FileUtils.readFileToByteArray(file);
            if (data == null) {
                return;
            }
            firmwareParams = new BlockDataParam();
            firmwareParams.setData(data);
            firmwareParams.setVersion(0);
            startTransfer();
        } catch (IOException error) {
            error.printStackTrace();
        }
    }

    /**
     * Fetches the image from the server while showing download progress. On failure, the code and
     * message go to the view and no transfer starts.
     */
    public void downloadFirmware() {
        view.showDownloading();
        firmwareModel.downloadFirmware(new NetCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                firmwareParams = new BlockDataParam();
                firmwareParams.setData(bytes);
                firmwareParams.setVersion(0);
                // A device in firmware mode gets the firmware at once; otherwise a sync runs first
                // and its progress callback starts the transfer.
                if(DeviceManager.getInstance().isInFirmwareMode()) {
                    startTransfer();
                }else{
                    // Set before the sync is submitted, so the sync callbacks below act on it.
                    isSynchronizing=true;
                    logUpgrade("downloadFirmware onSuccess");
                    // Only the first successful download on this presenter runs a sync with sleep
                    // and heart rate data; later downloads send the image directly.
                    if(isFirstDownload) {
                        isFirstDownload=false;
                        // Keeping the returned task lets stop detach this presenter as its
                        // listener.
                        pendingRequest=com.yf.smart.weloopx.module.base.event.SyncManager.getInstance().submit(
                                new DeviceSyncTask().setSleepEnabled(true)
                                        .setHeartRateEnabled(true), FirmwareUpgradePresenter.this);
                    }else{
                        startTransfer();
                    }
                }
            }

            @Override
            public void onProgress(long size, long progress, boolean isIndeterminate) {
                super.onProgress(size, progress, isIndeterminate);
                view.onDownloadProgress(size, progress);
            }

            @Override
            public void onError(int code, String error) {
                view.onDownloadError(code, error);
            }
        });
    }

    /**
     * Cancels with errorCancel and drops the reference at once, so isTransferring turns false
     * without waiting for onStop.
     */
    public void stopTransfer() {
        if (transferTask != null) {
            transferTask.stop(com.yf.lib.bluetooth.command.StopCode.errorCancel);
            transferTask=null;
        }
    }

    public boolean isTransferring() {
        return transferTask != null;
    }


    private static void logUpgrade(String log){
        Logger.error("UpgradePresenter",log);
    }

    /**
     * The device is marked not busy and upgrading is set before the image is checked.
     */
    private void startTransfer() {
        logUpgrade(Logger.stackTraceOf("startTransferFirmware"));
        deviceInfo.setBusy(false);
        upgrading=true;


        if (firmwareParams == null) {
            logUpgrade("paramsendFirmware == null");
            Logger.error("UpgradePresenter", "paramSendFirmware == null");
        } else {
            // Shows 0 of the full image length before the send command, so the view starts from a
            // known total.
            view.onTransferProgress(firmwareParams.getData().length, 0);
            transferTask = DeviceManager.getInstance().sendCommand(
                    CommandType.sendFirmware, firmwareParams, transferCallback);
        }
    }
    @Subscribe
    public void onSyncDataExitEvent(SyncDataExitEvent event) {//同步数据并退出蓝牙连接的事件
        // Clears isSynchronizing and, whatever its value was, sends the firmware after a
        // one-second delay on the handler.
        logUpgrade("onSyncDataExitEvent event="+event.index+", isSynchronizing="+isSynchronizing);
        isSynchronizing=false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTransfer();
            }
        },1000);
    }
    @Subscribe
    public void onSyncDataUploadingMsgEvent(SyncDataUploadingMsgEvent event) {//同步数据上传消息的事件
        logUpgrade("onSyncDataUploadingMsgEvent event="+ event.msgId+", isSynchronizing="+isSynchronizing);
        // Messages are only forwarded while the pre-upgrade sync started by downloadFirmware is
        // still running.
        if(!isSynchronizing){
            return;
        }
        view.onSyncMsgUploading(event.msgId);
    }

    @Subscribe
    public void onSyncOriDataProgress(SyncDeviceDataProgressEvent event) {
        view.onSyncPosition(event.position);
    }

    /**
     * SyncListener callback from the submitted sync task. The first call while isSynchronizing
     * clears the flag, so later calls are ignored, and schedules startTransfer one second later on
     * the handler.
     */
    @Override
    public void onProgress(int index, int type) {
        logUpgrade("onSyncDataExitEvent event="+index+", isSynchronizing="+isSynchronizing);

        if(!isSynchronizing){
            return;
        }
        isSynchronizing=false;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTransfer();
            }
        },1000);
    }

    /**
     * Does nothing; only the two-argument form starts the transfer.
     */
    @Override
    public void onProgress(int index, int total, int type) {

    }

    /**
     * True only when the server marks the upgrade as forced, the device allows firmware upgrades
     * and its state reports installed.
     */
    private boolean isReadyForUpgrade() {
        return firmwareModel.isForceUpgrade() && deviceInfo.canUpgradeFirmware() && deviceInfo.getState().isInstalled();
    }

    /**
     * Returns true at once when a forced upgrade is ready; otherwise it compares the device's
     * software version with a per-model threshold. A missing model, an unlisted model, and an
     * empty or "V 0.00" version all give false.
     */
    public boolean needsUpgrade() {
        if (isReadyForUpgrade()) {
            return true;
        }
        DeviceModel2 deviceModel = DeviceManager.getInstance().getDeviceModel();
        if(deviceModel==null){
            return false;
        }
        String fullVersion= DeviceManager.getInstance().getSoftwareVersion();
        if(TextUtils.isEmpty(fullVersion)||fullVersion.equals("V 0.00")){
            return false;
        }
        // Takes the first two digit runs as major and minor. A minor starting with 0 counts as 0,
        // and one of 10 or more is divided by 10 once: "V 4.35" gives 4 and 3, "V 4.05" gives 4
        // and 0, "V 4.9" gives 4 and 9. With a single run, minor stays -1.
        Matcher matcher= Pattern.compile("[0-9]+").matcher(fullVersion);
        int major=-1;
        int minor=-1;
        while(matcher.find()){
            if(major<0){
                major=Integer.parseInt(matcher.group());
            }else{
                String minorStr=matcher.group();
                if(minorStr.startsWith("0")){
                    minor=0;
                }else{
                    minor=Integer.parseInt(minorStr);
                    if(minor>=10){
                        minor=minor/10;
                    }
                }
                break;
            }
        }
        // The listed model groups need an upgrade below 4.3, 4.7 and 4.9 respectively. For
        // example, 4.35 on WN02B01 parses to 4 and 3 and returns false, while 3.80 returns true.
        // Every other model returns false.
        switch (deviceModel){
            case WN08B08:
            case WN02B01:
                if(major>4){
                    return false;
                }
                if(major==4&&minor>=3){
                    return false;
                }
                break;

            case BN01L02:
            case BN01SH02:
                if(major>4){
                    return false;
                }
                if(major==4&&minor>=7){
                    return false;
                }
                break;

            case NOW2:
                if(major>4){
                    return false;
                }
                if(major==4&&minor>=9){
                    return false;
                }
                break;
            case WELOOPXH3:
                return false;
            case WELOOPHEY3S:
                return false;
            default:
                return false;
        }
        return true;
    }

    public boolean hasNewVersion() {
        return firmwareModel.hasNewVersion();
    }

}

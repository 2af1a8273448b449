/*
 * Builds the list of settings entries shown for a connected device. A static factory picks a
 * loader by device model. loadFeatures then stores the connection's config param and the device's
 * supported-feature list in instance fields. It either answers at once with a short fixed list
 * (protocol not installed, or firmware mode) or sends a configDevice command and, when that stops,
 * turns the returned BandConfig into entries through the subclass's parseFeatures. parseFeatures
 * and isSupported read the fields that loadFeatures sets, so they only work after that call.
 * Results go back through LoaderCallback with the stop code and a config that is a fresh default
 * on every non-success path.
 */
package com.yf.smart.weloopx.device.setting.feature;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.model.ScreenColorDepth;
import com.yf.lib.bluetooth.params.BandConfig;
import com.yf.lib.bluetooth.param.ConfigParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public abstract class FeatureLoader {

    private static final String TAG = "FeatureLoader";

    /**
     * Fixed at construction; WnFeatureLoader reads it to add model-specific entries.
     */
    protected DeviceModel2 deviceType;
    /**
     * Overwritten by each loadFeatures call; parseFeatures reads the weather, track and
     * time-format states from it rather than from the device config.
     */
    protected ConfigParam connectionState;
    /**
     * Shared static entries: every loader and every returned list holds these same instances, so
     * calling setEnabled on one shows up in every list that contains it.
     */
    private static final FeatureItem incomingCallItem = new FeatureItem(FeatureType.incomingCallIdentify,
            true, null);
    private static final FeatureItem scheduleRemindItem = new FeatureItem(FeatureType.scheduleRemind,
            true, null);
    private static final FeatureItem messagePushItem = new FeatureItem(FeatureType.messagePush,
            true, null);
    private static final FeatureItem alarmItem = new FeatureItem(FeatureType.alarm,
            true, null);
    private static final FeatureItem firmwareUpgradeItem = new FeatureItem(FeatureType.firmwareUpgrade,
            true, null);
    private static final FeatureItem scanIdItem = new FeatureItem(FeatureType.scanId,
            true, null);
    private static final FeatureItem myCardItem = new FeatureItem(FeatureType.myCard,
            true, null);
    private static final FeatureItem cameraItem = new FeatureItem(FeatureType.camera,
            true, null);
    private static final FeatureItem basicSettingsItem = new FeatureItem(FeatureType.basicSettings,
            true, null);
    private static final FeatureItem diagnosisItem = new FeatureItem(FeatureType.diagnosis,
            true, null);
    private static final FeatureItem autoHeartRateItem = new FeatureItem(FeatureType.autoHeartRate,
            true, null);
    private static final FeatureItem musicItem = new FeatureItem(FeatureType.music,
            true, null);
    private static final FeatureItem restartDeviceItem = new FeatureItem(FeatureType.restartDevice,
            true, null);
    private static final FeatureItem resetDeviceItem = new FeatureItem(FeatureType.resetDevice,
            true, null);
    private static final FeatureItem unbindDeviceItem = new FeatureItem(FeatureType.unbindDevice,
            true, null);
    private static final FeatureItem aboutUsItem = new FeatureItem(FeatureType.aboutUs,
            true, null);
    private static final FeatureItem playWristbandItem = new FeatureItem(FeatureType.playWristband,
            true, null);
    private static final FeatureItem findBandItem = new FeatureItem(FeatureType.findBand,
            true, null);

    /**
     * Replaced at the start of each loadFeatures call with the DeviceManager's current list;
     * isSupported reads it.
     */
    private List<DeviceFeature> supportedFunctionCodes;

    /**
     * Twelve models get the config-driven WnFeatureLoader and every other model gets
     * NullFeatureLoader. A null model throws NullPointerException from the enum switch.
     */
    static FeatureLoader createLoader(DeviceModel2 deviceType) {

        switch (deviceType) {
            case X9K:
            case BN01L02:
            case BN01SH02:
            case WN08B08:
            case NOW2:
            case WELOOPHEY3S:
            case WELOOPNOW3:
            case WELOOPXH3:
            case WN02B01:
            case MyChery:
            case Geely:
            case Chevrolet:

                return new WnFeatureLoader(deviceType);
            default:
                return new NullFeatureLoader(deviceType);

        }

    }

    /**
     * The callback always fires exactly once: directly for the not-installed and firmware-mode
     * cases, otherwise after the configDevice command stops.
     */
    public final void loadFeatures(DeviceManager bandManager, ConfigParam connectionState, LoaderCallback callback) {
        ConnectionState state = bandManager.getState();
        this.connectionState = connectionState;
        // This must be set before the command goes out, because parseFeatures runs inside the stop
        // callback and reads it through isSupported.
        supportedFunctionCodes = bandManager.getSupportedFeatures();
        Logger.debugAndRecord(TAG, "Feature load connectionState = " + state + ", supportedFunctionCodes = " + supportedFunctionCodes);
        // A device whose protocol is not installed never gets a configDevice request and is
        // offered diagnosis only.
        if (!state.isInstalled()) {
            callback.onLoaded(StopCode.errorProtocolNotInstalled, notInstalledFeatures(), new BandConfig());
            return;
        }
        // Devices in firmware mode skip the config request and get the fallback list with
        // errorUnsupportedCmd.
        if (bandManager.isInFirmwareMode()) {
            callback.onLoaded(StopCode.errorUnsupportedCmd, fallbackFeatures(), new BandConfig());
            return;
        }
        // parseFeatures is reached only from this onStop, so the subclass sees a config only after
        // the device has answered.
        bandManager.sendCommand(CommandType.configDevice, connectionState, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode errorCode, TaskResult task) {

                BandConfig deviceConfig;
                List<FeatureItem> features;

                // Both checks are needed for the cast. A success code with a null result falls
                // into the else branch, yet the callback still gets StopCode.success, together
                // with the two-entry fallback list.
                if (errorCode == StopCode.success && task != null) {
                    deviceConfig = (BandConfig) task;
                    features = parseFeatures(deviceConfig);
                    //同步提示
                    int syncState = deviceConfig.isNeedToRestoreRec() ? 1 : 0;
                    DailyDataManager.getInstance().setDeviceResourceStatus(syncState);
                } else {
                    deviceConfig = new BandConfig();
                    features = fallbackFeatures();
                    // Logs the flag of the freshly built default config, not a value read from the
                    // device.
                    Logger.debug(TAG, "isNeedToRestoreRec = " + deviceConfig.isNeedToRestoreRec());
                }
                callback.onLoaded(errorCode, features, deviceConfig);
            }
        });
    }

    private List<FeatureItem> notInstalledFeatures() {
        List<FeatureItem> features = new ArrayList<>();
        features.add(diagnosisItem);
        return features;
    }

    /**
     * Firmware upgrade first, then diagnosis. Used for firmware mode and for any configDevice
     * result that failed or came back empty.
     */
    private List<FeatureItem> fallbackFeatures() {
        List<FeatureItem> features = new ArrayList<>();
        features.add(firmwareUpgradeItem);
        features.add(diagnosisItem);
        return features;
    }

    /**
     * Plain list membership. It throws NullPointerException if called before loadFeatures has set
     * the list.
     */
    protected boolean isSupported(DeviceFeature functionCode) {
        return supportedFunctionCodes.contains(functionCode);
    }

    protected FeatureLoader(DeviceModel2 deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Receives the device's BandConfig after a successful configDevice and returns the entries to
     * pass to the callback.
     */
    protected abstract List<FeatureItem> parseFeatures(BandConfig deviceConfig);


    /**
     * Used for models without config-driven settings. It ignores the config and returns diagnosis
     * then firmware upgrade, the reverse of the order in fallbackFeatures.
     */
    static class NullFeatureLoader extends FeatureLoader {
        protected NullFeatureLoader(DeviceModel2 deviceType) {
            super(deviceType);
        }

        @Override
        protected List<FeatureItem> parseFeatures(BandConfig deviceConfig) {
            Logger.info(TAG, " " + "LoaderOfNull");
            List<FeatureItem> features = new ArrayList<>();
            features.add(diagnosisItem);
            features.add(firmwareUpgradeItem);
            return features;
        }

    }

    static class WnFeatureLoader extends FeatureLoader {

        public WnFeatureLoader(DeviceModel2 deviceType) {
            super(deviceType);
            Logger.warn(TAG, "deviceType = " + deviceType);

        }

        /**
         * Appends entries in a fixed order. Each one is unconditional, gated on a
         * supported-feature code, or gated on a code plus a non-null config value. Worked case: a
         * non-X9K model with an empty supported list and null alarms yields twelve entries:
         * diagnosis, basicSettings, firmwareUpgrade, antiDisturb, messagePush, scheduleRemind,
         * gestureLight, antiLost, restartDevice, resetDevice, aboutUs and playWristband, with
         * findBand inserted before playWristband when the config's time format is 1.
         */
        @Override
        protected List<FeatureItem> parseFeatures(BandConfig deviceConfig) {
            Logger.debugAndRecord(TAG, " " + "LoaderOfWn02b01" + " onLoadFeature() device Config = " + deviceConfig);
            List<FeatureItem> features = new ArrayList<>();

            features.add(diagnosisItem);

            features.add(basicSettingsItem);

            // The scan-ID entry depends only on the model, not on the supported list.
            if (deviceType == DeviceModel2.X9K) {
                features.add(scanIdItem);
            }
            if (isSupported(DeviceFeature.watchface)) {
                // The payload is the screen colour depth: color8 for HEY3S and XH3, blackAndWhite
                // for WN08B08 and WN02B01, and unknown for any other model that reports watchface
                // support.
                switch (deviceType) {
                    case WELOOPHEY3S:
                    case WELOOPXH3:
                        features.add(new FeatureItem(FeatureType.watchface, true, ScreenColorDepth.color8));
                        break;
                    case WN08B08:
                    case WN02B01:
                        features.add(new FeatureItem(FeatureType.watchface, true, ScreenColorDepth.blackAndWhite));
                        break;
                    default:
                        features.add(new FeatureItem(FeatureType.watchface, true, ScreenColorDepth.unknown));
                        break;
                }
            }
            if (isSupported(DeviceFeature.autoHeartRate)) {
                features.add(new FeatureItem(FeatureType.autoHeartRate, deviceConfig.isAutoHeartRate(), null));
            }
            if (isSupported(DeviceFeature.landscapeDisplay)) {
                // switchOn is the inverse of the vertical flag, so a device reporting vertical
                // display gives landscapeDisplay off. The wear-mode payload is not null-checked
                // here.
                features.add(new FeatureItem(FeatureType.landscapeDisplay, !deviceConfig.isVerticalDisplay(), deviceConfig.getWearMode()));
            }

            if (isSupported(DeviceFeature.camera)) {
                features.add(cameraItem);
            }

            if (isSupported(DeviceFeature.qrCode)) {
                features.add(myCardItem);
            }
            features.add(firmwareUpgradeItem);

            //闹钟
            if (deviceConfig.getAlarms() != null) {
                // Added whenever the config carries an alarm list, with no supported-feature
                // check; the list itself is the payload.
                features.add(new FeatureItem(FeatureType.alarm, true, deviceConfig.getAlarms()));
            }

            //勿扰
            features.add(new FeatureItem(FeatureType.antiDisturb, deviceConfig.isAntiDisturb(), deviceConfig.getAntiDisturbTime()));

            //pushMessage
            features.add(messagePushItem);

            //日程提醒
            features.add(scheduleRemindItem);

            //来电识别
            if(isSupported(DeviceFeature.incomingCallFireWall)) {
                features.add(incomingCallItem);
            }

            //背光设置
            if ( isSupported(DeviceFeature.backLight) && deviceConfig.getBackLight() != null) {
                features.add(new FeatureItem(FeatureType.backLight, true, deviceConfig.getBackLight()));
            }

            if (isSupported(DeviceFeature.messageLight)) {
                features.add(new FeatureItem(FeatureType.messageLight, deviceConfig.isMessageLight(), null));
            }

            if (isSupported(DeviceFeature.highLight) && deviceConfig.getHighLightTime() != null) {
                features.add(new FeatureItem(FeatureType.highLight, deviceConfig.isHighLight(), deviceConfig.getHighLightTime()));
            }
            //gestureLight
            if (!isSupported(DeviceFeature.unShowHandUnlock)) {
                // The check is inverted: gesture lighting is offered unless the device reports
                // unShowHandUnlock.
                features.add(new FeatureItem(FeatureType.gestureLight, deviceConfig.isGestureLight(), null));
            }

            if (isSupported(DeviceFeature.verticalRotation) && deviceConfig.getWearMode() != null) {
                // Unlike landscapeDisplay, this entry is skipped when the wear mode is null.
                features.add(new FeatureItem(FeatureType.wearMode, true, deviceConfig.getWearMode()));
            }


            if (isSupported(DeviceFeature.enhancedVibrate)) {
                features.add(new FeatureItem(FeatureType.enhancedVibrate, deviceConfig.isEnhancedVibrate(), null));
            }
            //sedentaryRemind
            if ( isSupported(DeviceFeature.sedentaryRemind) && deviceConfig.getSedentaryTime() != null) {
                features.add(new FeatureItem(FeatureType.sedentaryRemind, deviceConfig.isSedentaryRemind(), deviceConfig.getSedentaryTime()));
            }
            //天气
            if (isSupported(DeviceFeature.newWeather)) {
                // Weather, running track and time format take their state from the ConfigParam
                // passed to loadFeatures, not from the device's BandConfig.
                features.add(new FeatureItem(FeatureType.weather, connectionState.isWeatherEnable(), null));
            }
            //防丢器
            features.add(new FeatureItem(FeatureType.antiLost, deviceConfig.isAntiLost(), null));
            //轨迹
            if(isSupported(DeviceFeature.runningTrack)) {
                features.add(new FeatureItem(FeatureType.runningTrack, connectionState.isTrackEnable(), null));
            }
            //自动同步
            if (isSupported(DeviceFeature.autoSync)) {
                features.add(new FeatureItem(FeatureType.autoSync, deviceConfig.isAutoSync(), null));
            }
            //音乐控制
            if (isSupported(DeviceFeature.music)) {
                features.add(musicItem);
            }
            //ONCE ALARM
            if (isSupported(DeviceFeature.onceAlarmSupport)) {
                features.add(new FeatureItem(FeatureType.onceAlarm, true, null));
            }
            //RESTART DEVICE
            features.add(restartDeviceItem);

            //RESET DEVICE
            features.add(resetDeviceItem);

            //关于我们
            features.add(aboutUsItem);

            //languageSetting
            if (isSupported(DeviceFeature.language)) {
                features.add(new FeatureItem(FeatureType.language, true, null));
            }
            //lockscreen
            if (isSupported(DeviceFeature.autoLockScreen)) {
                features.add(new FeatureItem(FeatureType.autoLockScreen, deviceConfig.isAutoLockScreen(), null));
            }
            //中国机型
            if (isSupported(DeviceFeature.chinaDevice)) {
                features.add(new FeatureItem(FeatureType.chinaDevice, true, null));
            }
            //时间制
            if (isSupported(DeviceFeature.timeFormat)) {
                // switchOn is true only when the config param's extra byte is 0; for example, an
                // extra byte of 1 gives false.
                features.add(new FeatureItem(FeatureType.timeFormat, connectionState.getExtraByte() == 0, null));
            }
            //发动车子
            if (isSupported(DeviceFeature.startEngine)) {
                features.add(new FeatureItem(FeatureType.startEngine, deviceConfig.isStartEngine(), null));
            }
            //寻车
            if (isSupported(DeviceFeature.findCar)) {
                features.add(new FeatureItem(FeatureType.findCar, deviceConfig.isFindCar(), null));
            }
            //查找手环
            if (deviceConfig.getTimeFormat() == 1) {
                // Gated only on the config's time-format value being 1, with no supported-feature
                // check. playWristband below is always the last entry.
                features.add(findBandItem);
            }
            features.add(playWristbandItem);
            return features;
        }

    }


    /**
     * errorCode is either the command's stop code or one of the two codes set directly in
     * loadFeatures. The list is non-null on every path in this class, and deviceConfig is a fresh
     * default unless the command succeeded with a result.
     */
    public interface LoaderCallback {
        void onLoaded(StopCode errorCode, List<FeatureItem> features, BandConfig deviceConfig);
    }
}

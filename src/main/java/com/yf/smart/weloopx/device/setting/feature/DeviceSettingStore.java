/*
 * Keeps the phone-side copy of a watch's settings and pushes single changes back to the device.
 * loadSettings builds a ConfigParam from the stored user profile and local config and hands it to
 * a model-specific FeatureLoader. Its callback replaces the feature list and the bandConfig
 * snapshot, copies alarms and the do-not-disturb window into local storage, and may start a time
 * repair or a reconnect. saveFeature turns one edited FeatureItem into a device command and, on
 * success, updates bandConfig, swaps the matching list entry and tells the listeners and the
 * caller. setMode must run before a load completes, since the load callback uses the repair helper
 * it creates, and loadSettings must set configStore before anything reads it.
 */
package com.yf.smart.weloopx.device.setting.feature;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.common.util.locale.SystemLanguage;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.Alarm;
import com.yf.lib.bluetooth.model.ColorScheme;
import com.yf.lib.bluetooth.model.DeviceLanguage;
import com.yf.lib.bluetooth.model.LengthUnitSystem;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.param.AlarmParam;
import com.yf.lib.bluetooth.param.BackLightParam;
import com.yf.lib.bluetooth.param.ConfigParam;
import com.yf.lib.bluetooth.command.param.EnhancedVibrateParam;
import com.yf.lib.bluetooth.param.GestureLightParam;
import com.yf.lib.bluetooth.param.ScheduleConfig;
import com.yf.lib.bluetooth.param.SetLanguageParam;
import com.yf.lib.bluetooth.param.SwitchParam;
import com.yf.lib.bluetooth.param.TimeRangeParam;
import com.yf.lib.bluetooth.param.WearModeParam;
import com.yf.lib.bluetooth.params.BackLightSetting;
import com.yf.lib.bluetooth.params.BandConfig;
import com.yf.lib.bluetooth.params.DualFlag;
import com.yf.lib.bluetooth.params.DualSwitch;
import com.yf.lib.bluetooth.params.EnabledFlag;
import com.yf.lib.bluetooth.params.ExtendedSwitchPair;
import com.yf.lib.bluetooth.params.HandConfig;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.bluetooth.params.WearCommandWrapper;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.EpoManager;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 手表设置项管理
 */
public class DeviceSettingStore extends FeatureManager {


    /**
     * ConfigStore key for the running-track switch. loadSettings reads it with default 1, and a
     * successful runningTrack command writes 1 or 0.
     */
    private final String trackEnableKey = "KEY_TRACK_ENABLE";
    /**
     * ConfigStore key for the weather switch. loadSettings and isWeatherEnabled read it with
     * default 1, and a successful weather command writes 1 or 0.
     */
    private final String weatherEnableKey = "KEY_WEATHER_ENABLE";

    /**
     * The settings last reported by the device. The load callback replaces the whole list while
     * holding this list's lock, and replaceFeature swaps single entries after a save.
     */
    private final List<FeatureItem> features = new ArrayList<>();
    /**
     * Listeners for list and item changes. addListener refuses null and duplicates, and every
     * notification walks the list from the end.
     */
    private final List<FeatureCallback> callbacks = new ArrayList<>();

    /**
     * Snapshot of the device configuration. It starts as a new BandConfig, each load callback
     * replaces it with the loader's copy, and each successful save updates only the fields of that
     * save.
     */
    BandConfig bandConfig = new BandConfig();
    /**
     * The user's config store. It is set in loadSettings after the null checks and stays null
     * until one load has got that far.
     */
    ConfigStore configStore;

    /**
     * 当前模式，初始化语言的时候，会根据该字段相应赋值
     */
    private byte mode = 1;

    /**
     * Changed only through setSyncing. notifyLoaded reads it to decide whether the chinaDevice
     * check runs.
     */
    private boolean syncing = false;

    /**
     * 是否已经同步设备
     */
    private boolean loaded;

    /**
     * Created in setMode. The load callback asks it whether a timezone repair is needed and starts
     * the time sync through it.
     */
    private Hey3sRepairHelper repairHelper;

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Nullable
    @Override
    public FeatureItem getFeatureItem(FeatureType featureType) {
        // Linear search that returns the first item of the given type, or null when the device did
        // not report that feature or nothing has loaded yet.
        for (FeatureItem item : features) {
            if (featureType == item.getFeature()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public List<FeatureItem> getFeatures() {
        List<FeatureItem> items = new ArrayList<>();
        // The copy is taken under the list's lock, so the caller gets a snapshot that a later
        // clear and addAll in the load callback cannot change.
        synchronized (features) {
            items.addAll(features);
        }
        return items;
    }

    @Override
    public void setMode(Context context, byte mode) {
        // A new mode marks the settings as not loaded. A mode of 0 later makes resolveLanguage
        // send language 0.
        loaded = false;
        this.mode = mode;
        // Repair steps are chained through this callback. When step type 1 finishes, the user info
        // sync follows. Other step types are only logged, and a failure unbinds and reconnects the
        // device.
        repairCallback = new Hey3sRepairHelper.RepairCallback() {
            @Override
            public void onStepDone(int type) {
                Logger.errorAndRecord("FeatureModelImp", " Repair hey3s bug success,type = " + type);
                if (type == 1) {
                    repairHelper.syncUserInfo();
                }
            }

            @Override
            public void onFailure() {
                Logger.errorAndRecord("FeatureModelImp",
                        " Error !!! Repair hey3s init device failed, connect device and retry");
                reconnectDevice();
            }
        };

        // The helper is built after the callback so that it holds the callback just assigned.
        repairHelper = new Hey3sRepairHelper(repairCallback);
    }

    @Override
    public void initialize(Context context) {
        // Only clears the loaded flag. The settings themselves are fetched by loadSettings.
        loaded = false;
    }

    @Override
    public void loadSettings(final DeviceManager deviceManager, UserManager userManager, AlarmModel alarmModel) {
        Logger.info("FeatureModelImp", " updateFeature() ");
        // loaded stays false if either early return below is taken. It is set again only inside
        // the loader callback.
        loaded = false;

        final UserReaderEntity userReaderEntity = userManager.getUserReader();
        if (userReaderEntity == null) {
            Logger.errorAndRecord("FeatureModelImp", " User entity is null , can't init device");
            return;
        }
        configStore = userManager.getUserDao();
        if (configStore == null) {
            Logger.errorAndRecord("FeatureModelImp", " User config dao is null , can't init device");
            return;
        }

        // A missing key yields 1, so tracking and weather count as enabled until a save has
        // written 0.
        boolean isTrackEnable = configStore.getInt(trackEnableKey, 1) == 1;
        boolean isWeatherKey = configStore.getInt(weatherEnableKey, 1) == 1;
        // Default do-not-disturb window of 23:00 to 07:00, switched on. It is used when nothing
        // usable is stored.
        TimeRangeParam timeRange = new TimeRangeParam();
        timeRange.setStartHour(23).setStartMinute(0).setEndHour(7).setEndMinute(0);
        timeRange.setEnabled(true);

        byte[] antiDisturbTime = configStore.getBytes("antiDisturbTime");
        int enableDisturbTime = configStore.getInt("enableDisturbTime", 1);
        // Only a stored 0 switches the window off. Any other value, including the default 1,
        // leaves it on.
        if (enableDisturbTime == 0){
            timeRange.setEnabled(false);
        }
        // A stored window is used only when it has exactly 4 bytes: start hour, start minute, end
        // hour, end minute, in the same layout the save handlers write. For example, {22, 30, 6,
        // 0} gives 22:30 to 06:00.
        if (antiDisturbTime != null && antiDisturbTime.length == 4) {
            timeRange.setStartHour(antiDisturbTime[0])
                    .setStartMinute(antiDisturbTime[1])
                    .setEndHour(antiDisturbTime[2])
                    .setEndMinute(antiDisturbTime[3]);
        }

        // For a NOW2 device with no stored record, the default becomes 23:00 to 08:00 and is
        // written back, so the next load reads it from the store. A record of the wrong length is
        // not null and does not trigger this.
        if (antiDisturbTime == null && DeviceModel2.NOW2 == deviceManager.getDeviceModel()){
            timeRange.setStartHour(23).setStartMinute(0).setEndHour(8).setEndMinute(0);
            configStore.setBytes("antiDisturbTime",new byte[]{(byte) timeRange.getStartHour(),
                    (byte) timeRange.getStartMinute(),
                    (byte) timeRange.getEndHour(),
                    (byte) timeRange.getEndMinute()});
        }


        // Profile and preference values sent to the device as part of its initialisation.
        ConfigParam paramBean = new ConfigParam();
        paramBean.setWeightInKg(userReaderEntity.getWeight());
        paramBean.setHeightInCm(userReaderEntity.getStature());
        paramBean.setGoalStep(userReaderEntity.getStepValue());
        paramBean.setTrackEnable(isTrackEnable);
        paramBean.setWeatherEnable(isWeatherKey);
        paramBean.setAgeInYear(userReaderEntity.getAgeInYear());
        paramBean.setDeviceColor(ColorScheme.defaultColor);
        // The goal reminder is always sent as 20:00.
        paramBean.setGoalRemindHour((byte) 20);
        paramBean.setGoalRemindMinute((byte) 0);
        paramBean.setTimeRange(timeRange);
        // A stored sex of 0 is sent as 0, and any other value is sent as 1.
        paramBean.setSex((byte) (userReaderEntity.getSex() == 0 ? 0 : 1));
        paramBean.setLeapSecond((byte) EpoManager.getInstance().getLeapSecond());
        paramBean.setLengthUnitSystem(LengthUnitSystem.from((byte) userReaderEntity.getUnit()));
        // resolveLanguage returns 0 when mode is 0, or the ordinal of the chosen or system
        // language.
        paramBean.setLanguage(resolveLanguage());
        // The retry count from SettingsManager travels in the extra byte, cut down to a byte.
        paramBean.setExtraByte((byte) SettingsManager.getInstance().getRetryCount());

        Logger.debugAndRecord("FeatureModelImp", " Init device unit type  = " + userReaderEntity.getUnit()
                + ", language type = " + paramBean.getLanguage());

        Logger.errorAndRecord("FeatureModelImp", "连接设备：16. -----> Start init device and get feature item list ");
        // The loader is picked by device model. Its result arrives later through onLoaded, not
        // before loadFeatures returns.
        FeatureLoader featureLoader = FeatureLoader.createLoader(deviceManager.getDeviceModel());
        featureLoader.loadFeatures(deviceManager, paramBean, new FeatureLoader.LoaderCallback() {
            @Override
            public void onLoaded(final StopCode stopCode, final List<FeatureItem> featureList, BandConfig bandConfig) {
                // The whole callback runs under the list's lock, so getFeatures never copies a
                // half-replaced list.
                synchronized (features) {
                    // A change is detected only by item count, and the count is taken before the
                    // list is replaced. An old list of 12 items and a new list of 12 different
                    // items gives false.
                    final boolean isNeedNoticeFeatureListChange = featureList.size() != features.size();
                    // loaded becomes true only on success, yet the list and bandConfig are
                    // replaced whatever the stop code is.
                    final boolean isLoaded = stopCode == StopCode.success;
                    loaded = isLoaded;
                    features.clear();
                    features.addAll(featureList);
                    DeviceSettingStore.this.bandConfig = bandConfig;

                    Logger.errorAndRecord("FeatureModelImp",
                            "连接设备：17. -----> End init device, stopCode = " + stopCode.name()
                            + ",isNeedNoticeFeatureListChange = " + isNeedNoticeFeatureListChange
                            + "， all feature item = " + featureList);

                    for (FeatureItem fi : featureList) {
                        if (fi.getFeature() == FeatureType.alarm) {
                            // The alarm item's value is cast to a list of Alarm. saveAlarms
                            // returns at once when that list is null.
                            List<Alarm> alarms = (List<Alarm>) fi.getValue();
                            saveAlarms(alarms);
                        } else if (fi.getFeature() == FeatureType.antiDisturb) {
                            TimeRange t = (TimeRange) fi.getValue();
                            // A window from the device is kept and stored only if it is valid and
                            // its start differs from its end. Otherwise the stored 4-byte record
                            // is copied into the item. For example, a device window of 00:00 to
                            // 00:00 with {23, 0, 7, 0} stored is shown as 23:00 to 07:00.
                            if (t.isValid() && !t.isSameStartAndEnd()){
                                configStore.setBytes("antiDisturbTime",new byte[]{(byte) t.getStartHour(),
                                        (byte) t.getStartMinute(),
                                        (byte) t.getEndHour(),
                                        (byte) t.getEndMinute()});
                            }else {
                                byte[] antiDisturbTime = configStore.getBytes("antiDisturbTime");
                                if (antiDisturbTime != null && antiDisturbTime.length == 4) {
                                    t.setStartHour(antiDisturbTime[0])
                                            .setStartMinute(antiDisturbTime[1])
                                            .setEndHour(antiDisturbTime[2])
                                            .setEndMinute(antiDisturbTime[3]);
                                }
                            }

                        }
                    }

                    // Listeners get the full list when the count changed or the load failed. A
                    // successful load with the same count notifies nobody here.
                    if (isNeedNoticeFeatureListChange || !isLoaded) {
                        notifyLoaded();
                    }
                    // Repair and reconnect happen only once the connection reports
                    // protocolInstalled. Repair is checked first, so a failed load that also needs
                    // repair starts the time sync rather than a reconnect.
                    if (DeviceManager.getInstance().getState() == ConnectionState.protocolInstalled) {
                        if (needsRepair()) {
                            repairHelper.syncTime();
                        } else if (!isLoaded) {
                            reconnectDevice();
                        }
                    }
                }
            }
        });
    }


    private Hey3sRepairHelper.RepairCallback repairCallback;

    /**
     * Asks the repair helper whether a timezone repair is needed and logs the answer.
     */
    private boolean needsRepair() {
        boolean isNeedRepair = repairHelper.needsTimezoneRepair();
        Logger.info("FeatureModelImp", " isNeedRepair  = " + isNeedRepair);
        return isNeedRepair;
    }

    private void reconnectDevice() {
        //断开重新初始化设备
        String deviceAddress = DeviceManager.getInstance().getDeviceAddress();
        // Address and name are read before unbind, because connect below reuses them.
        String deviceName = DeviceManager.getInstance().getDeviceName();

        Logger.errorAndRecord("FeatureModelImp", " Init device failed, to disconnect and connect deviceAddress = "
                + deviceAddress + ",deviceName  = " + deviceName);
        DeviceManager.getInstance().unbind();
        // Connecting to the current address and name, after unbinding, makes the manager
        // connect again to the same device.
        DeviceManager.getInstance().connect(deviceAddress, deviceName);
    }

    /**
     * Converts the device's alarms to AlarmEntity records and passes the whole converted list to
     * AlarmModel.saveAll. Null entries are skipped, so the saved list can be shorter than the
     * input.
     */
    private void saveAlarms(List<Alarm> alarms) {

        if (alarms == null) {
            return;
        }

        List<AlarmEntity> alarmEntityList = new ArrayList<>();
        for (int i = 0; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);
            if (alarm != null) {
                AlarmEntity alarmEntity = new AlarmEntity();
                alarmEntity.setRun(alarm.isSwitchState());
                // Zero-padded to two digits each, so hour 7 and minute 5 become "07:05".
                String time = String.format("%02d:%02d", alarm.getHour(), alarm.getMinute());
                alarmEntity.setTime(time);
                alarmEntity.setHour(alarm.getHour());
                alarmEntity.setMinute(alarm.getMinute());
                alarmEntity.setAlarmWeek(alarm.getWeek());
                alarmEntity.setValid(alarm.isValid());
                // Entities built from device data are never marked deleted.
                alarmEntity.setDelete(false);

                // A one-time alarm that is switched on goes through AlarmEntity.enableOnceTime.
                // Every other alarm gets an empty message.
                if (alarm.isSwitchState() && alarmEntity.isOnceAlarm()) {
                    AlarmEntity.enableOnceTime(alarmEntity);
                } else {
                    alarmEntity.setMsg("");
                }
                alarmEntityList.add(alarmEntity);
            }
        }
        AlarmModel.getInstance().saveAll(alarmEntityList);
    }

    /**
     * Sends one setting change to the device. The outcome reaches cb either through notifyResult
     * on success or through a failure code. Each handler stores the values the device sends back,
     * not the requested ones.
     */
    @Override
    public void saveFeature(@NonNull DeviceManager device, @NonNull FeatureItem featureItem, @NonNull final NetCallback<FeatureItem> cb) {

        // Kept final so the anonymous handlers below can capture it.
        final FeatureType type = featureItem.getFeature();

        Logger.info("FeatureModelImp", " Create feature item : " + featureItem);

        // Most cases send one command whose FeatureResultHandler handles failure: listeners are
        // shown the unchanged item and cb gets -1.
        switch (type) {
            case autoHeartRate:
                device.sendCommand(CommandType.setAutoHeartRate, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                // The flag stored and reported is the device's reply, which can
                                // differ from the requested switch.
                                bandConfig.setAutoHeartRate(result.isEnabled());
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            case backLight:
                // The item's value must be a LightModeWithAuto, otherwise this cast throws.
                final LightModeWithAuto lightMode = (LightModeWithAuto) featureItem.getValue();
                final BackLightParam backLight = new BackLightParam(lightMode);
                device.sendCommand(CommandType.setBackLight, backLight, new FeatureResultHandler<BackLightSetting>(cb, type) {
                    @Override
                    public void onSuccess(BackLightSetting result) {
                        bandConfig.setBackLight(result.getMode());
                        // Backlight is always reported as enabled, and the device's light mode is
                        // the item's value.
                        notifyResult(type, true, result.getMode(), cb);
                    }
                });
                break;
            case messageLight:
                device.sendCommand(CommandType.setMessageLight, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                bandConfig.setMessageLight(result.isEnabled());
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            case highLight:
                final TimeRangeParam highLight = new TimeRangeParam();
                // Both the switch and the time range come from the edited item.
                highLight.setEnabled(featureItem.getSwitchOn())
                        .setTimeRange((TimeRange) featureItem.getValue());

                device.sendCommand(CommandType.setHighLight, highLight,
                        new FeatureResultHandler<ExtendedSwitchPair>(cb, type) {
                            @Override
                            public void onSuccess(ExtendedSwitchPair result) {
                                // The reply is stored both as the flag and as the high-light time
                                // range, and it is also the new item's value.
                                bandConfig.setHighLight(result.isEnabled())
                                        .setHighLightTime(result);
                                notifyResult(type, result.isEnabled(), result, cb);
                            }
                        });
                break;
            case gestureLight:
                Logger.info("FeatureModelImp", " case gestureLight");
                // The gesture-light command also carries the current enhanced-vibrate flag, so that
                // setting is sent again unchanged.
                device.sendCommand(CommandType.setGestureLight,
                        new GestureLightParam(featureItem.getSwitchOn(), bandConfig.isEnhancedVibrate()),
                        new FeatureResultHandler<DualSwitch>(cb, type) {
                            @Override
                            public void onSuccess(DualSwitch result) {
                                bandConfig.setGestureLight(result.isFirstFlag());
                                notifyResult(type, result.isFirstFlag(), null, cb);
                            }
                        });
                break;
            case enhancedVibrate:
                // This command pairs the current gesture-light flag with the requested vibrate
                // switch. Only the second flag of the reply is stored.
                device.sendCommand(CommandType.setEnhancedVibrate,
                        new EnhancedVibrateParam(bandConfig.isGestureLight(), featureItem.getSwitchOn()),
                        new FeatureResultHandler<DualFlag>(cb, type) {
                            @Override
                            public void onSuccess(DualFlag result) {
                                bandConfig.setEnhancedVibrate(result.isSecondFlag());
                                notifyResult(type, result.isSecondFlag(), null, cb);
                            }
                        });
                break;
            case antiLost:
                device.sendCommand(CommandType.setAntiLost, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                bandConfig.setAntiLost(result.isEnabled());
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;

            case landscapeDisplay:
                // Here the switch on means horizontal display, and the hand side is kept. From
                // verticalLeftHand, on gives leftHand and off gives verticalLeftHand. An
                // unrecognised or null current mode picks leftHand when on and rightHand when off.
                final WearHand curWearMode = FeatureManager.getInstance().getWearMode();
                Logger.info("FeatureModelImp", " Cur wear mode = " + curWearMode);

                WearHand wearModel;
                if (curWearMode == WearHand.verticalLeftHand || WearHand.leftHand == curWearMode) {
                    wearModel = featureItem.getSwitchOn() ? WearHand.leftHand : WearHand.verticalLeftHand;
                } else if (WearHand.verticalRightHand == curWearMode || WearHand.rightHand == curWearMode) {
                    wearModel = featureItem.getSwitchOn() ? WearHand.rightHand : WearHand.verticalRightHand;
                } else {
                    wearModel = featureItem.getSwitchOn() ? WearHand.leftHand : WearHand.rightHand;
                }
                Logger.info("FeatureModelImp", " 穿戴模式wearModel = " + wearModel + ", 是否竖屏显示verticalDisplay is "
                        + featureItem.getSwitchOn());
                device.sendCommand(CommandType.setWearMode, new WearModeParam(wearModel),
                        new FeatureResultHandler<HandConfig>(cb, type) {
                            @Override
                            public void onSuccess(HandConfig result) {
                                bandConfig.setWearMode(result.getHand());
                                bandConfig.setVerticalDisplay(result.getHand() == WearHand.verticalLeftHand
                                        || result.getHand() == WearHand.verticalRightHand);
                                // The item reports the opposite of vertical display, matching this
                                // feature's meaning of landscape.
                                notifyResult(type, !bandConfig.isVerticalDisplay(), result.getHand(), cb);
                            }
                        });
                break;

            case verticalDisplay:

                final FeatureItem newFeatureItem1;
                // The hand side is kept from the current wear mode, and the switch decides the
                // orientation. For example, rightHand with the switch on gives verticalRightHand.
                WearHand wearMode1 = resolveWearMode(FeatureManager.getInstance().getWearMode(), featureItem.getSwitchOn());
                newFeatureItem1 = new FeatureItem(featureItem.getFeature(), featureItem.getSwitchOn(),
                        wearMode1);

                Logger.info("FeatureModelImp", " 设置横竖屏: 组装后的 = " + wearMode1 + "， newFeatureItem = "
                        + newFeatureItem1);

                device.sendCommand(CommandType.setWearMode, new WearModeParam((WearHand) newFeatureItem1.getValue()),
                        new FeatureResultHandler<HandConfig>(cb, type) {
                            @Override
                            public void onSuccess(HandConfig result) {
                                bandConfig.setWearMode(result.getHand());
                                bandConfig.setVerticalDisplay(result.getHand() == WearHand.verticalLeftHand
                                        || result.getHand() == WearHand.verticalRightHand);
                                notifyResult(type, bandConfig.isVerticalDisplay(), result.getHand(), cb);
                            }
                        });
                break;
            case wearMode:
                // The hand comes from the item, and the current orientation is kept. For example,
                // leftHand while vertical is set gives verticalLeftHand.
                final boolean vertical = FeatureManager.getInstance().isVerticalDisplay();
                final WearHand wearModel3 = resolveWearMode((WearHand) featureItem.getValue(), vertical);
                final FeatureItem newFeatureItem3 = new FeatureItem(featureItem.getFeature(),
                        vertical, wearModel3);

                Logger.info("FeatureModelImp", " 当前是否是竖屏 = " + vertical + "， 穿戴模式 = " + wearModel3);

                device.sendCommand(CommandType.setWearMode, new WearModeParam((WearHand) newFeatureItem3.getValue()),
                        new FeatureResultHandler<HandConfig>(cb, type) {
                            @Override
                            public void onSuccess(HandConfig result) {
                                bandConfig.setWearMode(result.getHand());
                                bandConfig.setVerticalDisplay(result.getHand() == WearHand.verticalLeftHand
                                        || result.getHand() == WearHand.verticalRightHand);
                                notifyResult(type, bandConfig.isVerticalDisplay(), result.getHand(), cb);
                            }
                        });
                break;

            case alarm:
                // The value must be an AlarmParam. This listener is a plain TaskListenerAdapter,
                // so a failure calls cb.onFailure(-1) without showing listeners the old item.
                final AlarmParam cmd = (AlarmParam) featureItem.getValue();
                device.sendCommand(CommandType.sendAlarm, cmd, new TaskListenerAdapter() {
                    @Override
                    public void onStop(StopCode stopCode, TaskResult result) {
                        if (stopCode == StopCode.success) {
                            // The alarm is written at its position in bandConfig, and the item
                            // returned carries the complete alarm list.
                            bandConfig.setAlarm(cmd.getPosition(), cmd.getAlarm());
                            notifyResult(type, true, bandConfig.getAlarms(), cb);
                        } else {
                            cb.onFailure(-1, null);
                        }
                    }
                });
                break;
            case sedentaryRemind:
                // The item's value must be a SedentaryConfig. The switch is sent separately in the
                // ScheduleConfig.
                SedentaryConfig config = (SedentaryConfig) featureItem.getValue();
                ScheduleConfig scheduleConfig = new ScheduleConfig();
                scheduleConfig.setEnabled(featureItem.getSwitchOn());
                // When switched off, start and end hour are forced to the same value before sending.
                // This changes the passed config object itself.
                if (!featureItem.getSwitchOn()) {
                    config.setStartHour(18);
                    config.setEndHour(18);
                }
                scheduleConfig.setSedentaryConfig(config);

                device.sendCommand(CommandType.setSedentaryRemind, scheduleConfig,
                        new FeatureResultHandler<SedentaryConfig>(cb, type) {
                            @Override
                            public void onSuccess(SedentaryConfig result) {
                                // The reply is stored as both the flag and the time range, and it
                                // is returned as the item value.
                                bandConfig.setSedentaryRemind(result.isEnabled())
                                        .setSedentaryTime(result);
                                notifyResult(type, result.isEnabled(), result, cb);
                            }

                            @Override
                            public void onStop(StopCode stopCode, TaskResult result) {
                                super.onStop(stopCode, result);
                            }
                        });
                break;
            case antiDisturb:
                // The command depends on bandConfig's time format: 1 sends setAntiDisturb and 0
                // sends setGenerationAntiDisturb. Both replies go through the same keep-or-restore
                // rule as the load callback.
                if (FeatureManager.getInstance().getDeviceConfig().getTimeFormat() == 1) {
                    TimeRange antiDisturbTime = (TimeRange) featureItem.getValue();
                    TimeRangeParam antiDisturb = new TimeRangeParam();
                    antiDisturb.setEnabled(featureItem.getSwitchOn());
                    antiDisturb.setTimeRange(antiDisturbTime);
                    device.sendCommand(CommandType.setAntiDisturb, antiDisturb,
                            new FeatureResultHandler<ExtendedSwitchPair>(cb, type) {
                                @Override
                                public void onSuccess(ExtendedSwitchPair result) {
                                    // The reply's window is stored only when it is valid and
                                    // non-empty. Otherwise the stored window is copied into the
                                    // reply before it is reported.
                                    if (result.isValid() && !result.isSameStartAndEnd()){
                                        configStore.setBytes("antiDisturbTime",new byte[]{(byte) result.getStartHour(),
                                                (byte) result.getStartMinute(),
                                                (byte) result.getEndHour(),
                                                (byte) result.getEndMinute()});
                                    }else {
                                        byte[] antiDisturbTime = configStore.getBytes("antiDisturbTime");
                                        if (antiDisturbTime != null && antiDisturbTime.length == 4) {
                                            result.setStartHour(antiDisturbTime[0])
                                                    .setStartMinute(antiDisturbTime[1])
                                                    .setEndHour(antiDisturbTime[2])
                                                    .setEndMinute(antiDisturbTime[3]);
                                        }
                                    }
                                    // The enable flag is saved as 1 or 0, and loadSettings reads
                                    // it back on the next load.
                                    configStore.setInt("enableDisturbTime",result.isEnabled() ? 1 : 0);
                                    bandConfig.setAntiDisturb(result.isEnabled())
                                            .setAntiDisturbTime(result);
                                    notifyResult(type, result.isEnabled(), result, cb);
                                }
                            });
                    break;
                } else if (FeatureManager.getInstance().getDeviceConfig().getTimeFormat() == 0) {
                    TimeRange antiDisturbTime = (TimeRange) featureItem.getValue();
                    TimeRangeParam antiDisturb = new TimeRangeParam();
                    Logger.debug("thtest","YfBtCmd.setGenerationAntiDisturb: param = " + antiDisturb.isEnabled());
                    antiDisturb.setEnabled(featureItem.getSwitchOn());
                    antiDisturb.setTimeRange(antiDisturbTime);
                    device.sendCommand(CommandType.setGenerationAntiDisturb, antiDisturb,
                            new FeatureResultHandler<ExtendedSwitchPair>(cb, type) {
                                @Override
                                public void onSuccess(ExtendedSwitchPair result) {
                                    if (result.isValid() && !result.isSameStartAndEnd()){
                                        configStore.setBytes("antiDisturbTime",new byte[]{(byte) result.getStartHour(),
                                                (byte) result.getStartMinute(),
                                                (byte) result.getEndHour(),
                                                (byte) result.getEndMinute()});
                                    }else {
                                        byte[] antiDisturbTime = configStore.getBytes("antiDisturbTime");
                                        if (antiDisturbTime != null && antiDisturbTime.length == 4) {
                                            result.setStartHour(antiDisturbTime[0])
                                                    .setStartMinute(antiDisturbTime[1])
                                                    .setEndHour(antiDisturbTime[2])
                                                    .setEndMinute(antiDisturbTime[3]);
                                        }
                                    }
                                    // The enable flag is saved as 1 or 0 for the next load, as in
                                    // the other time-format branch.
                                    configStore.setInt("enableDisturbTime",result.isEnabled() ? 1 : 0);
                                    bandConfig.setAntiDisturb(result.isEnabled())
                                            .setAntiDisturbTime(result);
                                    notifyResult(type, result.isEnabled(), result, cb);
                                }
                            });
                    break;
                }
                // any other value falls through to the running track command
            case runningTrack:
                // This setting is kept in the user dao under trackEnableKey, not in bandConfig.
                // That is the value loadSettings sends at the next initialisation.
                device.sendCommand(CommandType.setRunningTrack, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                UserManager.getInstance().getUserDao().setInt(trackEnableKey, (result.isEnabled() ? 1 : 0));
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            case autoSync:
                device.sendCommand(CommandType.setAutoSyncSwitch, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                bandConfig.setAutoSync(result.isEnabled());
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            case weather:
                device.sendCommand(CommandType.switchWeather, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                // Stored under weatherEnableKey in the user dao, which is where
                                // isWeatherEnabled and loadSettings read it.
                                UserManager.getInstance().getUserDao().setInt(weatherEnableKey, (result.isEnabled() ? 1 : 0));
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            case language:
                // The item's value is an Integer language id, mapped to a DeviceLanguage.
                final DeviceLanguage language = DeviceLanguage.getType((Integer) featureItem.getValue());

                Logger.info("FeatureModelImp", " language type  = " + language);

                device.sendCommand(CommandType.setLanguage, new SetLanguageParam(language),
                        new FeatureResultHandler<WearCommandWrapper>(cb, type) {
                            @Override
                            public void onSuccess(WearCommandWrapper result) {
                                // The stored language id is the ordinal of the language the device
                                // reports back.
                                bandConfig.setLanguageId(result.getCommand().ordinal());
                                Logger.warn("FeatureModelImp", "Set language  result =  "
                                        + result.getCommand().name() + ", save language id = "
                                        + bandConfig.getLanguageId());

                                notifyResult(type, true, result.getCommand(), cb);
                            }
                        });
                break;
            case autoLockScreen:
                device.sendCommand(CommandType.setAutoLockScreen, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                bandConfig.setAutoLockScreen(result.isEnabled());
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            case startEngine:
                device.sendCommand(CommandType.setStartEngine, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                // startEngine, findCar and findBand store nothing. They only
                                // update the item and the caller.
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            case findCar:
                device.sendCommand(CommandType.setFindCar, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;

            case findBand:
                device.sendCommand(CommandType.setFindBand, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            case silentSwitch:
                device.sendCommand(CommandType.silentswitch, new SwitchParam(featureItem.getSwitchOn()),
                        new FeatureResultHandler<EnabledFlag>(cb, type) {
                            @Override
                            public void onSuccess(EnabledFlag result) {

                                // The requested switch is stored as the wrist-detect flag, which
                                // isAutoSyncEnabled returns, while the item reports the device's
                                // reply.
                                bandConfig.setWristDetect(featureItem.getSwitchOn());
                                notifyResult(type, result.isEnabled(), null, cb);
                            }
                        });
                break;
            default:
                // Unsupported types show listeners the current item again, then fail with code
                // 1001 without sending anything.
                notifyFeatureChanged(type);
                cb.onFailure(1001, null);
        }
    }

    /**
     * Builds a fresh item from the reply, swaps it into the list and tells the listeners, then
     * calls cb.onSuccess. Listeners therefore hear of the change before the caller.
     */
    final void notifyResult(FeatureType type, boolean enabled, Object value, NetCallback<FeatureItem> cb) {
        final FeatureItem newItem = new FeatureItem(type, enabled, value);
        replaceFeature(newItem);
        cb.onSuccess(newItem);
    }

    /**
     * Scans from the end and replaces only the first match found there. If the type is not in the
     * list, nothing is added and no listener is called, though the caller still gets success.
     */
    private void replaceFeature(FeatureItem featureItem) {
        boolean changed = false;
        for (int i = features.size() - 1; i >= 0; i--) {
            FeatureItem item = features.get(i);
            if (item.getFeature() == featureItem.getFeature()) {
                features.set(i, featureItem);
                changed = true;
                break;
            }
        }
        if (changed) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                callbacks.get(i).onLoaded(null, featureItem);
            }
        }
    }


    /**
     * Sends listeners the item currently stored for this type, so they can show the value from
     * before a failed change. Nothing is sent when the type is absent.
     */
    private void notifyFeatureChanged(FeatureType featureType) {
        FeatureItem found = null;

        for (int i = features.size() - 1; i >= 0; i--) {
            if (features.get(i).getFeature() == featureType) {
                found = features.get(i);
                break;
            }
        }
        if (found != null) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                callbacks.get(i).onLoaded(null, found);
            }
        }
    }

    @Override
    public void addListener(FeatureCallback callback) {
        // Duplicates are detected with contains, so an equal callback is not registered twice.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeListener(FeatureCallback callback) {
        if (callback != null) {
            // Removes one equal callback. A callback not present leaves the list unchanged.
            callbacks.remove(callback);
        }
    }

    private void notifyLoaded() {

        // Listeners receive a copy, so replacing the list later does not change what they were
        // given.
        List<FeatureItem> list = getFeatures();
        boolean disConnect = false;
        // The disconnect check runs only while syncing. A device reporting chinaDevice then gets
        // onComplete instead of the list, and the device is unbound afterwards.
        if (syncing) {
            for (FeatureItem f : list) {
                if (f.getFeature() == FeatureType.chinaDevice) {
                    Logger.infoAndRecord("FeatureModelImp", "连接的是国内设备，执行断连");
                    disConnect = true;
                    break;
                }
            }
        }
        // Walking from the end means a listener that removes itself inside its callback does not
        // shift the ones still to be called.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            final FeatureCallback cb = callbacks.get(i);
            if (disConnect) {
                cb.onComplete();
            } else {
                cb.onLoaded(list, null);
            }
        }

        if (disConnect) {
            // Unbinding happens only after every listener has been told through onComplete.
            DeviceManager.getInstance().unbind();
        }
    }

    @Override
    public WearHand getWearMode() {
        return bandConfig.getWearMode();
    }

    @Override
    public boolean isVerticalDisplay() {
        return bandConfig.isVerticalDisplay();
    }

    @Override
    public int getVersion() {
        // Firmware version number from the last loaded config.
        return bandConfig.getFirmwareVersionNumber();
    }

    @Override
    public int getSyncProgress() {
        // Returns the hardware version held in bandConfig.
        return bandConfig.getHardwareVersion();
    }

    @Override
    public boolean isWeatherEnabled() {
        // Reads configStore, so loadSettings must have set it first. A missing key counts as
        // enabled.
        return configStore.getInt(weatherEnableKey, 1) == 1;
    }

    @Override
    public BandConfig getDeviceConfig() {
        return bandConfig;
    }

    @Override
    public boolean isAutoSync() {
        // Returns false when no config object is present.
        if (bandConfig != null) {
            return bandConfig.isAutoSync();
        } else {
            return false;
        }
    }

    @Override
    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    @Override
    public boolean isAutoSyncEnabled() {
        if (bandConfig != null) {
            // Returns the wrist-detect flag, which the silentSwitch save writes, or false without
            // a config.
            return bandConfig.isWristDetect();
        } else {
            return false;
        }
    }

    @Override
    public boolean isDeviceReady() {
        if (bandConfig != null) {
            // Returns the do-not-disturb flag from bandConfig, or false without a config.
            return bandConfig.isAntiDisturb();
        } else {
            return false;
        }
    }


    /**
     * Keeps the hand side and sets the orientation from vertical. Anything that is not a left-hand
     * mode, including null, counts as right. For example, (leftHand, true) gives verticalLeftHand
     * and (verticalRightHand, false) gives rightHand.
     */
    private WearHand resolveWearMode(WearHand source, boolean vertical) {
        if (vertical) {
            if (source == WearHand.leftHand || source == WearHand.verticalLeftHand) {
                return WearHand.verticalLeftHand;
            }
            return WearHand.verticalRightHand;
        }

        if (source == WearHand.verticalLeftHand || source == WearHand.leftHand) {
            return WearHand.leftHand;
        }
        return WearHand.rightHand;
    }


    /**
     * 获取语言信息
     */
    private byte resolveLanguage() {
        // Mode 0 always sends language 0, whatever the user or system setting is.
        if (mode == 0) {
            return 0;
        }
        //未设置过语言， 跟随系统
        int stored = SettingsManager.getInstance().getUserChoiceDeviceLanguage();
        DeviceLanguage language;

        // -1 marks that no device language was chosen. Any other value is mapped through
        // DeviceLanguage.getType.
        if (stored != -1) {
            language = DeviceLanguage.getType(stored);
            Logger.debug("FeatureModelImp", "User choice device language  " + language.name());
        } else {
            //默认是系统的语言设置
            int systemCode = SystemLanguage.getLanguageId();
            language = DeviceLanguage.getType(systemCode);
            Logger.debug("FeatureModelImp", "Phone system language  " + language.name());
        }
        // The enum ordinal, cast to a byte, is the language code placed in ConfigParam.
        return (byte) language.ordinal();
    }

    /**
     * Shared result handler for saveFeature. A successful stop with a non-null result is passed to
     * onSuccess, cast to the expected result type. Any other stop shows listeners the stored item
     * for this type again and fails the callback with -1.
     */
    abstract class FeatureResultHandler<T extends TaskResult> extends TaskListenerAdapter {

        private final NetCallback<FeatureItem> callback;
        private final FeatureType type;

        protected FeatureResultHandler(NetCallback<FeatureItem> cb, FeatureType type) {
            this.callback = cb;
            this.type = type;
        }

        @Override
        public void onStop(StopCode stopCode, TaskResult result) {
            // A success stop that carries a null result is treated as a failure.
            if (stopCode == StopCode.success && result != null) {
                onSuccess((T) result);
            } else {
                //通知UI错误
                notifyFeatureChanged(type);
                callback.onFailure(-1, null);
            }
        }

        public abstract void onSuccess(T result);
    }

}

/*
 * Presenter for the device feature settings screen, sitting between the view and FeatureManager
 * and DeviceManager. start() builds the row list from the featureIds whitelist, hands it to the
 * view and registers a listener that forwards single-item changes; stop() removes that listener.
 * setFeature2 routes each switch toggle either to a view dialog or picker, or to a save through
 * FeatureManager.saveFeature with the device. Most saves show loading, hide it in both callbacks,
 * and after a failure re-send the list cached in start so the view can redraw. applyFeatureItem
 * opens the detail UI for a tapped row, and restart, reset and setSmbMac send device commands
 * directly.
 */
package com.yf.smart.weloopx.module.device.module.setting.feature;

import android.support.annotation.Nullable;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.param.NameParam;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.weather.CityCacheEntity;
import com.yf.smart.weloopx.module.weather.WeatherModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能开关操作类
 */
public class DeviceFeaturePresenter extends NetworkHelper {
    /**
     * Only start and refreshFeatures check this for null. Every other path expects setView to have
     * been called first.
     */
    private BaseFeatureView view;
    /**
     * Filtered list captured in start. refreshFeatures re-sends this same list after a failed
     * save. It stays null until start runs.
     */
    private List<FeatureItem> featureItems;

    public void setView(BaseFeatureView view) {
        this.view = view;
    }


    /**
     * Whitelist and display order for the settings list. filterFeatures emits device features in
     * this array's order. A FeatureType missing from this array never appears, even if the device
     * reports it.
     */
    private final FeatureType[] featureIds = new FeatureType[]{
            FeatureType.firmwareUpgrade,
            FeatureType.scanId,
            FeatureType.playWristband,
            FeatureType.startEngine,//start engine
            FeatureType.findCar,//find car
            FeatureType.findBand,
            FeatureType.antiDisturb,
            FeatureType.messagePush,
            FeatureType.autoSync,
            FeatureType.backLight,
            FeatureType.autoLockScreen,
            FeatureType.messageLight,
            FeatureType.gestureLight,
            FeatureType.enhancedVibrate,
            FeatureType.highLight,
            FeatureType.wearMode,
            FeatureType.landscapeDisplay,
            FeatureType.verticalDisplay,
            FeatureType.sedentaryRemind,
            FeatureType.weather,
            FeatureType.antiLost,
            FeatureType.runningTrack,
            FeatureType.music,
            FeatureType.restartDevice,
            FeatureType.resetDevice,
            FeatureType.autoHeartRate
    };

    /**
     * 启动
     */
    public void start() {
        // The list is built and delivered before the listener is registered. That way the view has
        // its rows before any change event can reach it.
        this.featureItems = filterFeatures();
        if (view != null) {
            view.onFeaturesLoaded(featureItems);
        }
        // Balance every start with stop(). Until then FeatureManager keeps this listener, and the
        // listener calls the view directly.
        FeatureManager.getInstance().addListener(featureListener);
    }

    /**
     * For each type in featureIds, appends every raw item of that type. Output order therefore
     * follows featureIds, not the device's order, and a type reported twice appears twice.
     * Example: raw [weather, findBand] becomes [findBand, weather], because findBand comes earlier
     * in the whitelist.
     */
    private List<FeatureItem> filterFeatures() {
        List<FeatureItem> out = new ArrayList<>();
        List<FeatureItem> rawItems = FeatureManager.getInstance().getFeatures();
        for (FeatureType featureId : featureIds) {
            for (FeatureItem rawItem : rawItems) {
                if (featureId == rawItem.getFeature()) {
                    out.add(rawItem);
                }
            }
        }
        return out;
    }

    public boolean hasFirmwareUpgrade() {
        return DeviceManager.getInstance().canUpgradeFirmware();
    }

    /**
     * Unregisters the listener added in start. After this, single-item changes from FeatureManager
     * no longer reach the view.
     */
    public void stop() {
        FeatureManager.getInstance().removeListener(featureListener);
    }

    /**
     * Receives FeatureManager updates while registered. Only a non-null changed item is forwarded
     * to the view; the items list passed alongside it is ignored here.
     */
    private final FeatureCallback featureListener = new FeatureCallback() {

        @Override
        public void onLoaded(@Nullable List<FeatureItem> items, @Nullable FeatureItem changedFeatureItem) {
            Logger.error("BaseFeaturePresenter", " 1. featureListener：onFeatureChanged() featureItem = " + changedFeatureItem + ", callback onUpdateFeature()");
            if (changedFeatureItem != null) {
                view.updateFeature(changedFeatureItem);
            }
        }

        @Override
        public void onComplete() {
        }
    };


    /**
     * Handles a user toggling a row. Each case either hands the decision to the view, with no save
     * here, or writes the new state through syncFeature or one of the dedicated enable methods.
     * Types without a case fall to default and do nothing.
     */
    public void setFeature2(FeatureType featureId, boolean isEnable) {
        Logger.info("BaseFeaturePresenter", "setFeature(): featureId = " + featureId.name() + "，isEnable = " + isEnable);
        switch (featureId) {
            case aboutUs:
                view.showAboutUs();
                break;
            case restartDevice:
                view.showRestartConfirm();
                break;
            case resetDevice:
                view.showResetConfirm();
                break;
            case autoLockScreen:
                view.onAutoLockScreenChanged(isEnable);
                break;
            // These four switches are saved with a null value, so only the on/off flag is sent.
            case messageLight:
            case enhancedVibrate:
            case antiLost:
            case autoHeartRate:
            {
                Logger.info("BaseFeaturePresenter", " Click switch featureId = " + featureId + ", isEnable = " + isEnable);
                syncFeature(featureId, isEnable, null);
                break;
            }
            case autoSync:
                syncFeature(featureId, isEnable, null);
                break;
            // The fixed window 08:00 to 18:00 is sent whether isEnable is true or false.
            case highLight: {
                Logger.info("BaseFeaturePresenter", " Click switch featureId = " + featureId + ", isEnable = " + isEnable);
                //Value结构是 TimeRange(可以用这个实体展示时间范围)
                TimeRange timeRange = new TimeRange();
                timeRange.setStartHour(8).setStartMinute(0)
                        .setEndHour(18).setEndMinute(0);
                syncFeature(featureId, isEnable, timeRange);
                break;
            }
            case verticalDisplay:
                syncFeature(FeatureType.verticalDisplay, isEnable, null);
                break;
            // Turning on only asks the view for confirmation and saves nothing here;
            // setLandscapeDisplay is the method that saves it. Turning off saves immediately.
            case landscapeDisplay:
                if (isEnable) {
                    view.showLandscapeConfirm();//显示弹窗，提示用户
                } else {
                    syncFeature(FeatureType.landscapeDisplay, false, null);
                }
                break;
            case scanId:
                view.showScanId();
                break;
            // Turning on goes to the view's setGestureLight, not this presenter's method, so
            // nothing is saved here. Turning off saves straight away with a null value.
            case gestureLight:
                if (isEnable) {
                    view.setGestureLight(isEnable);
                } else {
                    syncFeature(featureId, false, null);
                }
                break;
            // The GPS check only gates enabling. Disabling, or enabling while location is already
            // on, goes straight to enableWeather2.
            case weather:
                Logger.info("BaseFeaturePresenter", " Click weather switch  ");
                if (isEnable && !view.isGpsLocationEnabled()) {
                    Logger.info("BaseFeaturePresenter", " call back showWeatherConfirm() ");
                    view.showWeatherConfirm();
                } else {
                    enableWeather2(isEnable);
                }
                break;
            case runningTrack:
                // Like the weather row, the running track needs GPS location on.
                if (isEnable  && !view.isGpsLocationEnabled()) {
                    view.showRunningTrackConfirm();
                } else{
                    Logger.warn("BaseFeaturePresenter", " Close running track");
                    enableRunningTrack(isEnable);
                }
                break;
            // Uses the same fixed 08:00 to 18:00 window as highLight, sent for both on and off.
            case sedentaryRemind:
                SedentaryConfig config = new SedentaryConfig();
                config.setStartHour(8).setStartMinute(0);
                config.setEndHour(18).setEndMinute(0);
                syncFeature(featureId, isEnable, config);
                break;
            // The device type picks the flow. Type 1 opens the view's editor and saves nothing.
            // Type 0 flips the switch through setAntiDisturb, which keeps the stored time range.
            // Any other type does nothing.
            case antiDisturb: {
                //value结构是 短期时间（TimeRange）
                if (FeatureManager.getInstance().getDeviceConfig().getDeviceType() == 1) {
                    view.showAntiDisturb();
                } else if (FeatureManager.getInstance().getDeviceConfig().getDeviceType() == 0) {
                    Logger.debug("thtest", "FeatureModel.getInstance().getDeviceInitInfo().getDeviceType() == 0");
                    Logger.debug("thtest", "isEnable = " + isEnable);
                    setAntiDisturb(isEnable);
                }
                break;
            }
            // Neither car feature is saved here. setFindCar and setStartEngine are the methods
            // that save them.
            case findCar:
                view.onFindCarChanged(isEnable);
                break;
            case startEngine:
                view.onStartEngineChanged(isEnable);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the weather switch with no value. On success the view also gets the new state. On
     * failure the visible switch is set to the opposite of the request, instead of re-sending the
     * feature list. Example: a failed enable calls updateWeatherSwitch(false).
     */
    public void enableWeather2(final boolean isEnable) {
        Logger.warn("BaseFeaturePresenter", " enableWeather() isEnable =  " + isEnable);
        this.view.showLoading();
        final FeatureItem features = new FeatureItem(FeatureType.weather, isEnable, null);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), features, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
                DeviceFeaturePresenter.this.view.hideLoading();
                DeviceFeaturePresenter.this.view.onSyncSuccess();
                DeviceFeaturePresenter.this.view.setWeatherEnabled(isEnable);
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
                DeviceFeaturePresenter.this.view.hideLoading();
                DeviceFeaturePresenter.this.view.onSyncError();
                //恢复开关状态
                DeviceFeaturePresenter.this.view.updateWeatherSwitch(!isEnable);
            }
        });
    }

    /**
     * Saves the running track switch and mirrors the outcome into the KEY_TRAJECTORY_SWITCH
     * preference. Success stores the requested value. Failure stores its opposite, so a failed
     * enable stores false and a failed disable stores true, and then the list is redrawn.
     */
    public void enableRunningTrack(final boolean isEnable) {
        Logger.info("BaseFeaturePresenter", " isEnable = " + isEnable);
        this.view.showLoading();
        final FeatureItem features = new FeatureItem(FeatureType.runningTrack, isEnable, null);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), features, new NetCallback<FeatureItem>() {

            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
                DeviceFeaturePresenter.this.view.hideLoading();
                DeviceFeaturePresenter.this.view.onSyncSuccess();
                AppPreferences.getInstance().getSettings().putBoolean("KEY_TRAJECTORY_SWITCH", isEnable);
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
                DeviceFeaturePresenter.this.view.hideLoading();
                DeviceFeaturePresenter.this.view.onSyncError();
                AppPreferences.getInstance().getSettings().putBoolean("KEY_TRAJECTORY_SWITCH", !isEnable);
                refreshFeatures();
            }
        });
    }

    /**
     * Shared save path for plain switches. It shows loading, wraps the type, flag and optional
     * value in a FeatureItem, and passes it to FeatureManager with the device. Both outcomes hide
     * loading. Success reports onSyncSuccess. Failure reports onSyncError and re-sends
     * featureItems so the row is drawn from the cached list again. Start, success and error are
     * also written to the SD card log.
     */
    private void syncFeature(final FeatureType featureType, final boolean isEnable, Object value) {
        Logger.info("BaseFeaturePresenter", " 开始同步 sync featureId = " + featureType.name() + ", isEnable = " + isEnable + ", to device,value=");
        Logger.writeToSdCard("BaseFeaturePresenter", featureType.name() + ",start");
        this.view.showLoading();
        FeatureItem features = new FeatureItem(featureType, isEnable, value);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), features, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
                Logger.writeToSdCard("BaseFeaturePresenter", featureType.name() + ",success");
                DeviceFeaturePresenter.this.view.hideLoading();
                DeviceFeaturePresenter.this.view.onSyncSuccess();
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
                Logger.writeToSdCard("BaseFeaturePresenter", featureType.name() + ",error errorCode=" + errCode + ",message=" + message);
                DeviceFeaturePresenter.this.view.hideLoading();
                DeviceFeaturePresenter.this.view.onSyncError();
                refreshFeatures();
            }
        });
    }

    /**
     * Opens the detail UI for a tapped row. The switch keys on ordinal(), so adding, removing or
     * reordering FeatureType constants changes which branch a type reaches. Each cast expects that
     * branch's value type: a different type throws ClassCastException, while null passes through
     * as null.
     */
    public void applyFeatureItem(FeatureItem featureItem) {
        // the cases are positions of the feature within FeatureType
        int rawFeatureId = featureItem.getFeature().ordinal();
        switch (rawFeatureId) {
            case 3: {
                view.showAntiDisturb();
                break;
            }
            case 26:
                view.showSedentaryRemind((SedentaryConfig) featureItem.getValue());
                break;
            case 19:
                view.showWearModePicker((WearHand) featureItem.getValue());
                break;
            case 15:
                view.showBackLight((LightModeWithAuto) featureItem.getValue());
                break;
            case 6:
                view.showFirmwareUpgrade();
                break;
            case 2:
                view.requestNotificationAccess();
                break;
            case 41:
                view.updateFindBand(true);
                break;
            case 27:
                view.showCityList((String)featureItem.getValue());
                break;
            case 30:
                view.showMusicPlayerChoice();
                break;
            case 39:
                view.showPlayWristband();
                break;
            default:
                break;

        }
    }

    /**
     * Wear hand is saved with the switch forced on, carrying the chosen hand as the value.
     */
    public void setWearMode(WearHand wearHand) {
        syncFeature(FeatureType.wearMode, true, wearHand);
    }

    /**
     * Only StopCode.success reaches the view. Any other stop code is only logged, so the view gets
     * no error callback and no loading state is shown.
     */
    public void restartDevice() {
        DeviceManager.getInstance()
                .sendCommand(CommandType.restart, null, new TaskListenerAdapter() {
                    @Override
                    public void onStop(StopCode stopCode, TaskResult taskResult) {
                        Logger.debug("BaseFeaturePresenter", "restart " + stopCode);
                        if (stopCode == StopCode.success) {
                            view.onRestartSuccess();
                        }
                    }
                });
    }

    /**
     * Same shape as restartDevice: only success is reported to the view.
     */
    public void resetDevice() {
        DeviceManager.getInstance().sendCommand(CommandType.reset, null, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode stopCode, TaskResult taskResult) {
                Logger.debug("BaseFeaturePresenter", "reset " + stopCode);
                if (stopCode == StopCode.success) {
                    view.onResetSuccess();
                }
            }
        });
    }

    /**
     * Saves landscape display; setFeature2 reaches it directly only when turning it off.
     */
    public void setLandscapeDisplay(boolean isEnable) {
        syncFeature(FeatureType.landscapeDisplay, isEnable, null);
    }

    /**
     * Same flow as syncFeature, minus the SD card log lines, saving gesture light with a null
     * value.
     */
    public void setGestureLight(boolean isEnable) {
        final FeatureItem featureItem = new FeatureItem(FeatureType.gestureLight, isEnable, null);
        view.showLoading();
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
                view.hideLoading();
                view.onSyncSuccess();
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
                view.hideLoading();
                view.onSyncError();
                refreshFeatures();
            }
        });
    }


    /**
     * Reads FeatureManager's cached list without asking the device. The first weather entry
     * decides the result. A null or empty list, or a list with no weather entry, gives false.
     */
    public boolean isWeatherEnabled() {
        List<FeatureItem> items = FeatureManager.getInstance().getFeatures();
        if (items == null || items.size() == 0) {
            return false;
        }
        for (FeatureItem featureItem : items) {
            if (featureItem.getFeature() == FeatureType.weather) {
                return featureItem.getSwitchOn();
            }
        }
        return false;
    }

    /**
     * WELOOPXH3 gets its own hint string resource; every other model gets the default one.
     */
    public int getWeatherHintRes() {
        switch (DeviceManager.getInstance().getDeviceModel()) {
            case WELOOPXH3:
                return R.string.hand_up_unlock;
            default:
                return R.string.motion_display;
        }
    }

    /**
     * Reuses the cached item's time range only when it is non-null and valid; otherwise a fresh
     * TimeRange is sent. If FeatureManager has no antiDisturb item, the list is redrawn and
     * nothing is saved. The callbacks mirror syncFeature: hide loading, then report the result,
     * and redraw on failure.
     */
    private void setAntiDisturb(final boolean isEnable) {
        final TimeRange timeRange = new TimeRange();
        FeatureItem featureItem = FeatureManager.getInstance().getFeatureItem(FeatureType.antiDisturb);
        if (featureItem == null) {
            Logger.error("BaseFeaturePresenter", "setAntiDisturb is error: featureItem is null");
            refreshFeatures();
            return;
        }
        TimeRange range = (TimeRange) featureItem.getValue();
        if (range != null && range.isValid()) {
            timeRange.copyFrom(range);
        }
        Logger.info("BaseFeaturePresenter", "setAntiDisturb: timeRange = " + timeRange + ", value = " + range);
        FeatureItem featureItem2 = new FeatureItem(FeatureType.antiDisturb,
                isEnable, timeRange);

        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem2, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
                view.hideLoading();
                view.onSyncSuccess();
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
                view.hideLoading();
                view.onSyncError();
                refreshFeatures();
            }
        });

    }

    public String getMusicPlayerName() {
        return UserManager.getInstance().getMusicPlayerName();
    }


    public CityCacheEntity getCurrentCity() {
        return WeatherModel.getInstance().getCachedCity();
    }

    public FeatureItem getAntiDisturbItem() {
        return FeatureManager.getInstance().getFeatureItem(FeatureType.antiDisturb);
    }

    /**
     * Sends the address as a NameParam through the device command channel instead of
     * FeatureManager. Loading is shown first. A failure reports onSyncError but does not redraw
     * the list.
     */
    public void setSmbMac(String smbMac) {
        view.showLoading();
        DeviceManager.getInstance()
                .sendCommand(CommandType.setSmbMac, new NameParam(smbMac), new TaskListenerAdapter() {
                    @Override
                    public void onStop(StopCode stopCode, TaskResult taskResult) {
                        // Any stop code other than success counts as an error. Loading is hidden
                        // on every stop code.
                        view.hideLoading();
                        if (stopCode == StopCode.success) {
                            view.onSyncSuccess();
                        } else {
                            view.onSyncError();
                        }
                    }
                });
    }

    /**
     * Same save flow as setGestureLight, for the auto lock screen switch.
     */
    public void setAutoLockScreen(final boolean isEnable) {
        Logger.info("BaseFeaturePresenter", " auto lock screen = " + isEnable);
        view.showLoading();
        final FeatureItem featureItem = new FeatureItem(FeatureType.autoLockScreen, isEnable, null);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
                view.hideLoading();
                view.onSyncSuccess();
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
                view.hideLoading();
                view.onSyncError();
                refreshFeatures();
            }
        });
    }


    /**
     * Re-sends the list captured in start, not a fresh read from FeatureManager. It does nothing
     * without a view, and it sends null if start has not run.
     */
    private void refreshFeatures() {
        if (view != null) {
            view.onFeaturesLoaded(featureItems);
        }
    }

    /**
     * Same save flow as setAutoLockScreen, for the engine start switch with a null value.
     */
    public void setStartEngine(final boolean isEnable) {
        Logger.info("BaseFeaturePresenter", " StartEngine = " + isEnable);
        view.showLoading();
        final FeatureItem featureItem = new FeatureItem(FeatureType.startEngine, isEnable, null);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
                view.hideLoading();
                view.onSyncSuccess();
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
                view.hideLoading();
                view.onSyncError();
                refreshFeatures();
            }
        });
    }

    /**
     * Same save flow again, for the find car switch.
     */
    public void setFindCar(final boolean isEnable) {
        Logger.info("BaseFeaturePresenter", " 设置寻车功能开关 = " + isEnable);
        view.showLoading();
        final FeatureItem featureItem = new FeatureItem(FeatureType.findCar, isEnable, null);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
                view.hideLoading();
                view.onSyncSuccess();
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
                view.hideLoading();
                view.onSyncError();
                refreshFeatures();
            }
        });
    }

    /**
     * No loading indicator is shown and the view is never told the outcome. Both callbacks only
     * log.
     */
    public void setFindBand(Boolean isEnable) {
        Logger.info("BaseFeaturePresenter", " Start FindBand ");
        final FeatureItem featureItem = new FeatureItem(FeatureType.findBand, isEnable, null);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem features) {
                Logger.info("BaseFeaturePresenter", " onSuccess()  result = " + features);
            }

            @Override
            public void onResult(int errCode, String message) {
                Logger.info("BaseFeaturePresenter", " onError() errCode = " + errCode + ", message = " + message);
            }
        });
    }
}

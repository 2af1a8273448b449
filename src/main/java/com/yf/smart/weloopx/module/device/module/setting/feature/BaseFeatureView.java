package com.yf.smart.weloopx.module.device.module.setting.feature;

import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;

import java.util.List;

/**
 * The settings screen as DeviceFeaturePresenter drives it: the rows, the progress of a save, the
 * confirmations and the screens a row opens.
 */
public interface BaseFeatureView {

    void onFeaturesLoaded(List<FeatureItem> items);

    void updateFeature(FeatureItem item);

    /**
     * showLoading and hideLoading bracket a save, and onSyncSuccess or onSyncError reports how it
     * ended.
     */
    void showLoading();

    void hideLoading();

    void onSyncSuccess();

    void onSyncError();

    void showAboutUs();

    /**
     * The restart and reset confirmations lead to onRestartSuccess and onResetSuccess.
     */
    void showRestartConfirm();

    void showResetConfirm();

    void onRestartSuccess();

    void onResetSuccess();

    void onAutoLockScreenChanged(boolean checked);

    void showLandscapeConfirm();

    void showScanId();

    /**
     * Asks before switching the gesture light on; the answer goes to the presenter's
     * setGestureLight.
     */
    void setGestureLight(boolean enabled);

    /**
     * A query the presenter asks the view; it is the only method here that returns a value.
     */
    boolean isGpsLocationEnabled();

    void showWeatherConfirm();

    void setWeatherEnabled(boolean enabled);

    void updateWeatherSwitch(boolean enabled);

    void showRunningTrackConfirm();

    void showAntiDisturb();

    void onFindCarChanged(boolean checked);

    void onStartEngineChanged(boolean checked);

    void showSedentaryRemind(SedentaryConfig config);

    void showWearModePicker(WearHand wearHand);

    void showBackLight(LightModeWithAuto lightMode);

    void showFirmwareUpgrade();

    void requestNotificationAccess();

    /**
     * Takes a Boolean object rather than a boolean.
     */
    void updateFindBand(Boolean checked);

    void showCityList(String currentCity);

    void showMusicPlayerChoice();

    void showPlayWristband();
}

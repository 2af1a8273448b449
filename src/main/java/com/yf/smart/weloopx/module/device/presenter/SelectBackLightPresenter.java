/*
 * Backs a backlight settings screen. It reads and saves the backLight feature through
 * FeatureManager and, when weather is enabled, shows cached weather. Call setView before
 * setBackLight or loadWeather, because both use the view directly. supportsBackLight and
 * getWeatherDisplayMode read the device model and app settings.
 */
package com.yf.smart.weloopx.module.device.presenter;

import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.weather.WeatherModel;

public class SelectBackLightPresenter extends NetworkHelper {

    private SelectBackLightView view;

    public void setView(SelectBackLightView view) {
        this.view = view;
    }

    /**
     * 获取当前背光设置
     *
     * @return LightModeWithAuto
     */
    @Nullable
    public LightModeWithAuto getBackLight() {
        FeatureItem featureItem = FeatureManager.getInstance().getFeatureItem(FeatureType.backLight);
        // Null when FeatureManager has no backLight item.
        if (featureItem == null) {
            return null;
        }
        // The value is cast, so the stored backLight item must hold a LightModeWithAuto.
        return (LightModeWithAuto) featureItem.getValue();
    }


    /**
     * 保存背光设置
     */
    public void setBackLight(LightModeWithAuto mode) {
        // Always saved with the switch on; the chosen mode travels as the item's value.
        FeatureItem featureItem = new FeatureItem(FeatureType.backLight, true, mode);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem result) {
                view.onBackLightSaved();
            }

            @Override
            public void onFailure(int errCode, String message) {
                // Failure details are logged nowhere and not passed on; the view only learns that
                // the save failed.
                view.onBackLightError();
            }
        });
    }

    public void loadWeather() {
        // Weather is shown only while FeatureManager reports it enabled. The result may be
        // whatever is cached, including null.
        if (FeatureManager.getInstance().isWeatherEnabled()) {
            Logger.info("SelectBackLightPresenter", "握草，天气开关竟然还可用 ");
            ForecastWeatherResult result = WeatherModel.getInstance().getCachedWeather();
            view.showWeather(result);
        }
    }

    public boolean supportsBackLight() {
        DeviceModel2 model = DeviceManager.getInstance().getDeviceModel();
        // Excludes only WN08B08 and WN02B01, so any other DeviceModel2 value counts as supported.
        return DeviceModel2.WN08B08 != model && DeviceModel2.WN02B01 != model;
    }

    /**
     * 天气的显示方式
     */
    public int getWeatherDisplayMode() {
        // The weather display mode is read from the nightTimeOfRunRiseSetEary setting.
        return SettingsManager.getInstance().getNightTimeOfRunRiseSetEarly();
    }
}

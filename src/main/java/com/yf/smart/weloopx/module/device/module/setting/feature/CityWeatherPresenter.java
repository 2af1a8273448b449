/*
 * Presenter for a weather city screen. It forwards city choices, auto location and cache clearing
 * to the WeatherModel singleton, and loads or searches the city list through WeatherManager.
 * Results go to the attached CityListView. Call setView before loadChinaCities or pickCity,
 * because both call the view directly.
 */
package com.yf.smart.weloopx.module.device.module.setting.feature;

import com.yf.smart.weloopx.core.model.WeatherManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.weather.WeatherModel;

import java.util.List;

public class CityWeatherPresenter extends NetworkHelper {
    CityListView view;

    public CityWeatherPresenter() {
    }

    public void setView(CityListView view) {
        this.view = view;
    }

    public void saveWeatherCity(WeatherModel.CityType type, String cityName) {
        WeatherModel.getInstance().saveCity(type, cityName);
    }

    public void refreshWeather() {
        // Clearing the cached weather makes the next weather lookup fetch fresh data instead of
        // reusing the cache.
        WeatherModel.getInstance().clearCachedWeather();
    }

    public String getCurrentCityName() {
        return WeatherModel.getInstance().getHistoryCity();
    }

    public void setWeatherCity(String cityName) {
        WeatherModel.getInstance().addHistoryCity(cityName);
    }

    /**
     * The result arrives later through the callback. On success the list goes straight to the
     * view; on failure only the error code is passed on and the message is dropped.
     */
    public void loadChinaCities() {
        WeatherManager.getInstance().loadCities(new ResultCallback<List<ChinaCityEntity>>() {
            @Override
            public void onSuccess(List<ChinaCityEntity> capitalNames) {
                view.onCitiesLoaded(capitalNames);
            }

            @Override
            public void onResult(int errCode, String message) {
                view.onLoadError(errCode);
            }
        });
    }

    /**
     * The search returns its result directly, so the view gets the filtered list during this same
     * call.
     */
    public void pickCity(String letter) {
        view.onCitiesFiltered(WeatherManager.getInstance().searchCities(letter));
    }

    public void setAutoLocation(boolean enabled) {
        WeatherModel.getInstance().setAutoLocation(enabled);
    }


}

/*
 * Declares the weather operations the app uses: storing a chosen or located city and a list of
 * recent cities, downloading a forecast into a cache, and sending the cached forecast to the
 * connected device, with callbacks that report the start, success and failure of each download and
 * sync.
 */
package com.yf.smart.weloopx.module.weather;

import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;

/**
 * a model to control data flow of weather
 */
public abstract class WeatherModel {


    /**
     * Returns the same WeatherModelImpl on every call; the holder class is initialized on first
     * access, so the instance is built only when first requested.
     */
    public static WeatherModel getInstance() {
        return InstanceHolder.instance;
    }

    public enum SyncState {
        START, SUCCESS, FAILED
    }

    public interface SyncCallback {
        void onSyncState(SyncState state);
    }

    public enum DownloadState {
        START, FAILED, SUCCESS
    }

    public interface DownloadCallback {
        void onDownloadState(DownloadState state);
    }

    public enum CityType {
        GPS, CHOICE, NONE
    }

    public abstract WeatherModel setSyncCallback(WeatherModel.SyncCallback callback);

    public abstract void clearSyncCallback();

    public abstract void saveCity(CityType type, String cityName);

    public abstract void addHistoryCity(String cityName);

    public abstract void sendWeather(boolean immediate);

    public abstract CityCacheEntity getCachedCity();

    public abstract void setAutoLocation(boolean isAutoLoc);

    public abstract WeatherModel setDownloadCallback(WeatherModel.DownloadCallback callback);

    public abstract void downloadWeather();

    public abstract ForecastWeatherResult getCachedWeather();

    public abstract void clearCachedWeather();

    public abstract void syncWeatherToDevice();

    public abstract String getHistoryCity();

    private static class InstanceHolder {
        private static final WeatherModelImpl instance = new WeatherModelImpl();
    }
}

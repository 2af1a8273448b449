/*
 * Abstract weather and location facade. saveLocation takes one fix with timestamp, coordinates,
 * altitude, accuracy, speed and a manual flag. The city is set with setCity and read with
 * getLastCity. Forecasts and the ChinaCityEntity list arrive through ResultCallback, while
 * searchCities returns its list directly. getInstance returns one GeographyModelImpl.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.core.model.cache.GeographyModelImpl;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;

import java.util.List;

public abstract class WeatherManager {

    public abstract String getLastCity();

    public abstract void saveLocation(long timestamp, double latitude, double longitude, double altitude, float accuracy, float speed, boolean isManual);

    public abstract void setCity(String city);

    public abstract void loadForecast(String city, ResultCallback<ForecastWeatherResult> callback);

    public abstract void init(Context context);

    public abstract void setUserModel(UserManager userModel);

    public abstract void loadCities(ResultCallback<List<ChinaCityEntity>> callback);

    public abstract List<ChinaCityEntity> searchCities(String query);

    public static WeatherManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final WeatherManager INSTANCE = new GeographyModelImpl();
    }
}

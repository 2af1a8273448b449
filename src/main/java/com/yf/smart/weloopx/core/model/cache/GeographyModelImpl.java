/*
 * Serves the China city list, weather forecasts and storage of GPS fixes. loadCities sends the
 * city-list version stored in preferences and, when a city map comes back, caches the raw JSON,
 * replaces the local city table and stores the new version; otherwise it answers from the local
 * table. loadForecast forwards a forecast request with the session token. saveLocation writes
 * fixes into a per-user block store that is built lazily from the session. init must run first,
 * because it creates cityDao and preferences.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.prefs.PreferencesWrapper;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.GpsPackage;
import com.yf.lib.sport.core.db.dao.BlockDao;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.WeatherManager;
import com.yf.smart.weloopx.core.model.entity.address.AllProvinceEntity;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.core.model.entity.address.ChinaProvinceEntity;
import com.yf.smart.weloopx.core.model.net.WeatherNetRequest;
import com.yf.smart.weloopx.core.model.net.result.ChinaProvincesResult;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao.CityDao;
import com.yf.smart.weloopx.core.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class GeographyModelImpl extends WeatherManager {
    Context context;
    CityDao cityDao;
    /**
     * Built on first use by getSportDb and dropped by setUserModel, so it always belongs to the
     * current session's user.
     */
    BlockDao sportDb;
    UserManager session;
    PreferencesWrapper preferences;
    private String tag = "GeographyModelImpl";

    @Override
    public void init(Context context) {
        this.context = context;
        cityDao = new CityDao(context);
        preferences = AppPreferences.getInstance().getPreferences();
    }

    @Override
    public void setUserModel(UserManager session) {
        this.session = session;
        // Clearing the store makes the next getSportDb build one for the new session's user id.
        sportDb = null;
    }

    /**
     * Returns null when there is no session or its user id is empty.
     */
    @Nullable
    private BlockDao getSportDb() {
        if (sportDb == null && session != null && !TextUtils.isEmpty(session.getUserId())) {
            sportDb = new BlockDao(context, session.getUserId());
        }

        return sportDb;
    }

    @Override
    public List<ChinaCityEntity> searchCities(String key) {
        // A lookup in the local city table, which loadCities fills through replaceAll.
        return cityDao.getCitiesByPrefix(key);
    }

    @Override
    public void loadCities(final ResultCallback<List<ChinaCityEntity>> callback) {
        // Error 1019 when there is no session or when session.isLoggedOut() is true.
        if (session == null || session.isLoggedOut()) {
            callback.onResult(1019, "");
            return;
        }
        // A missing or empty stored version is sent as "0".
        String version = preferences.getString("KEY_GET_CITY_VERSION", "0");
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        Logger.info(tag, " version = " + version);
        WeatherNetRequest.getChinaProvinces(session.getToken(), version, new NetCallback<ChinaProvincesResult>() {
            @Override
            public void onSuccess(ChinaProvincesResult result) {
                try {
                    String cityMap = result.getCityMap();
                    if (!TextUtils.isEmpty(cityMap)) {
                        // Wraps the returned array in an object under "provinces" so Gson can map
                        // it to AllProvinceEntity; for example, [...] becomes {"provinces":[...]}.
                        cityMap = "{\"provinces\":" + cityMap + "}";
                        Logger.info(tag, " cityMap = " + cityMap);
                        // The new version is stored last. If parsing or replacing the table
                        // throws, the old version stays, 90002 is reported, and the next call asks
                        // again.
                        cacheCityMap(cityMap);
                        List<ChinaCityEntity> citys = parseCityMap(cityMap);
                        cityDao.replaceAll(citys);
                        callback.onSuccess(citys);
                        String version1 = result.getVersion();
                        if (!TextUtils.isEmpty(version1)) {
                            preferences.putString("KEY_GET_CITY_VERSION", version1);
                        }
                    } else {
                        // An empty map means the local table is used as it stands.
                        callback.onSuccess(cityDao.getAllCities());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.errorAndRecord(tag, " 返回城市列表处理异常 ：" + e.getMessage());
                    callback.onResult(90002, "");
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onResult(code, message);
            }
        });

    }

    @Override
    public void loadForecast(String cityId, final ResultCallback<ForecastWeatherResult> callback) {
        if (session == null || session.isLoggedOut()) {
            callback.onResult(1019, "");
            return;
        }

        WeatherNetRequest.getForecastWeather(session.getToken(), cityId, new NetCallback<ForecastWeatherResult>() {
            @Override
            public void onSuccess(ForecastWeatherResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String message) {
                callback.onResult(code, message);
            }
        });
    }


    @Override
    public void saveLocation(long time, double latitude, double longitude, double altitude, float accuracy, float speed, boolean isFix) {
        // Returns null when there is no session or its user id is empty; the fix is then logged
        // and dropped.
        BlockDao db = getSportDb();
        if (db == null) {
            Logger.error(tag, " saveLocation: no user store, location not saved");
            return;
        }
        db.insert(GpsPackage.toBlock(time, latitude, longitude, altitude, speed, accuracy, isFix));
    }

    @Override
    public String getLastCity() {
        return null;
    }


    @Override
    public void setCity(String city) {

    }

    /**
     * Flattens every province's city list into one list, keeping province order. An empty map only
     * logs an error and gives an empty list.
     */
    private List<ChinaCityEntity> parseCityMap(String cityMap) {
        List<ChinaProvinceEntity> provinceList;
        List<ChinaCityEntity> citys = new ArrayList<>();

        if (!TextUtils.isEmpty(cityMap)) {
            Gson gson = GsonUtils.createGson();

            AllProvinceEntity allProvince = gson.fromJson(cityMap, AllProvinceEntity.class);
            provinceList = allProvince.getProvinces();

            for (ChinaProvinceEntity province : provinceList) {
                for (ChinaCityEntity city : province.getCityList()) {
                    citys.add(city);
                }
            }
        } else {
            Logger.error(tag, " cityMap is empty");
        }
        return citys;
    }

    /**
     * Overwrites any earlier cached map under KEY_CITY_CACHE with the raw wrapped JSON.
     */
    public void cacheCityMap(String cityMap) {
        AppPreferences.getInstance().getPreferences().putString("KEY_CITY_CACHE", cityMap);
    }
}

/*
 * Posts two weather requests through xUtils, each carrying the access token as a body field and
 * parsing the reply into its own result class via ResultCallbackAdapter. One fetches the city
 * collection for a given version, and the other fetches a 24-hour forecast for a named city.
 */
package com.yf.smart.weloopx.core.model.net;

import android.net.Uri;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.net.result.ChinaProvincesResult;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.url.ResultCallbackAdapter;

import org.xutils.x;

public class WeatherNetRequest {

    public static void getChinaProvinces(String accessToken, String version, NetCallback<ChinaProvincesResult> callback) {
        NetRequestParams params2 = NetRequestParams.create(ApiUrls.getWeatherCityCollectionUrl());
        params2.addBodyParameter("accessToken", accessToken);
        // versionType is always the literal weather; only version varies per call.
        params2.addBodyParameter( "versionType", "weather");
        params2.addBodyParameter( "version", version);
        x.http().post(params2, new ResultCallbackAdapter<>(ChinaProvincesResult.class, callback));
    }

    public static void getForecastWeather(String accessToken, String cityName, NetCallback<ForecastWeatherResult> callback) {
        Uri.Builder uriBuilder = ApiUrls.getWeather24Url();
        Logger.writeRecord("download Weather for 24 hour " + uriBuilder);

        NetRequestParams params2 = NetRequestParams.create(uriBuilder);
        params2.addBodyParameter("accessToken", accessToken);
        // A null cityName is posted as the text null rather than omitted.
        params2.addBodyParameter( "cityName", "" + cityName);
        x.http().post(params2, new ResultCallbackAdapter<>(ForecastWeatherResult.class, callback));
    }

}

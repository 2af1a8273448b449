/*
 * Screen callbacks for SelectBackLightPresenter: weather display and the backlight save outcome.
 */
package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;

public interface SelectBackLightView {

    void showWeather(ForecastWeatherResult result);
    void onBackLightSaved();
    void onBackLightError();
}

/*
 * Server result for one current weather reading (city, wind, weather id, temperature, air quality
 * and aqi), copied field by field into a Bluetooth WeatherParam. isInvalid detects a reply that
 * carries none of the fields it checks.
 */
package com.yf.smart.weloopx.core.model.net.result;

import android.text.TextUtils;

import com.yf.lib.bluetooth.param.WeatherParam;

public class PageWeatherResult extends ServerResult{

    String cityName = "";
    /**
     * Sent as a 2-byte value; the other numbers are ints.
     */
    short aqi;
    int airQuality = 0;
    int weatherId = 0;
    String wind = "";
    int temperature = 0;

    /**
     * All four conditions must hold, so a non-zero weather id, a non-zero air quality, a city name
     * or wind text each makes the result valid. Temperature and aqi are ignored, so a reply with
     * only temperature 25 still counts as invalid.
     */
    public boolean isInvalid() {

        if (weatherId == 0 && airQuality == 0 &&
                TextUtils.isEmpty(cityName) &&
                TextUtils.isEmpty(wind)) {
            return true;
        }
        return false;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public short getAqi() {
        return aqi;
    }

    public void setAqi(short aqi) {
        this.aqi = aqi;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    public int getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    @Override
    public String toString() {
        return " [" +
                "PageWeatherResult: " +
                "weatherId = " + weatherId +
                ", temperature = " + temperature +
                ", airQuality = " + airQuality +
                ", aqi = " + aqi +
                ", cityName = " + cityName +
                ", wind = " + wind +
                "]";
    }

    /**
     * Copies every field unchanged and always sends an empty weather name. It does not call
     * isInvalid itself.
     */
    public WeatherParam toYfBtParamWeather(){
        WeatherParam weatherParam = new WeatherParam();
        weatherParam.setWeatherId(getWeatherId());
        weatherParam.setTemperature(getTemperature());
        weatherParam.setAirQuality(airQuality);
        weatherParam.setAqi(aqi);
        weatherParam.setCityName(getCityName());
        weatherParam.setWind(getWind());
        weatherParam.setWeatherName("");
        return weatherParam;
    }
}

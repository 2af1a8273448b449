/*
 * Collects one weather report: a weather id and name, a temperature, an air-quality value and an
 * aqi, the city name and a wind text. Most setters return the instance for chaining. setWind
 * returns nothing, so it must be called on its own, and the weather name and wind are read only by
 * toString.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

public class WeatherParam  implements Device
{
    private int weatherId;

    private String weatherName;

    private int temperature;

    private int airQuality;

    /**
     * Held as a short, so only -32768 to 32767 fits.
     */
    private short aqi;

    private String cityName;

    private String wind;

    public int getWeatherId()
    {
        return this.weatherId;
    }

    public WeatherParam setWeatherId(int weatherId)
    {
        this.weatherId = weatherId;
        return this;
    }

    public WeatherParam setWeatherName(String weatherName)
    {
        this.weatherName = weatherName;
        return this;
    }

    public int getTemperature()
    {
        return this.temperature;
    }

    public WeatherParam setTemperature(int temperature)
    {
        this.temperature = temperature;
        return this;
    }

    public int getAirQuality()
    {
        return this.airQuality;
    }

    public WeatherParam setAirQuality(int airQuality)
    {
        this.airQuality = airQuality;
        return this;
    }

    public short getAqi()
    {
        return this.aqi;
    }

    public WeatherParam setAqi(short aqi)
    {
        this.aqi = aqi;
        return this;
    }

    public String getCityName()
    {
        return this.cityName;
    }

    public WeatherParam setCityName(String cityName)
    {
        this.cityName = cityName;
        return this;
    }

    public void setWind(String wind)
    {
        this.wind = wind;
    }

    @Override
    public String toString()
    {
        // Text values are wrapped in single quotes, so a name, city or wind that is still null
        // prints as 'null'.
        return "YfBtParamWeather{" +
                "weatherId=" + this.weatherId +
                ", weatherName='" + this.weatherName + '\'' +
                ", temperature=" + this.temperature +
                ", airQuality=" + this.airQuality +
                ", aqi=" + this.aqi +
                ", cityName='" + this.cityName + '\'' +
                ", wind='" + this.wind + '\'' +
                '}';
    }
}

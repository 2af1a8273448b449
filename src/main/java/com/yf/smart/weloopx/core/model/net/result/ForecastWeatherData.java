/*
 * Plain holder for one forecast hour, filled through setters and read through getters with no
 * conversion or checks, so time keeps whatever unit it is given and null texts pass through.
 */
package com.yf.smart.weloopx.core.model.net.result;

/**
 * One hour of a weather forecast: its time (epoch seconds), weather id, temperature, air quality
 * level, AQI and wind.
 */
public class ForecastWeatherData {

    private long time;
    private String weatherId;
    private int temperature;
    private int airQuality;
    /**
     * aqi is a short, so it holds only -32768 to 32767; a caller with an int must cast, and the
     * cast wraps larger values (40000 becomes -25536).
     */
    private short aqi;
    private String wind;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(String weatherId) {
        this.weatherId = weatherId;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    public short getAqi() {
        return aqi;
    }

    public void setAqi(short aqi) {
        this.aqi = aqi;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}

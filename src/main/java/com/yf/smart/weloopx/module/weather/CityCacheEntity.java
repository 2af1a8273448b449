package com.yf.smart.weloopx.module.weather;

/**
 * The city the weather is kept for, and how it was picked (located, chosen by the user, or none).
 */
public class CityCacheEntity {

    /**
     * Both fields are null until set, and each is set on its own.
     */
    private String cityName;
    private WeatherModel.CityType cityType;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public WeatherModel.CityType getCityType() {
        return cityType;
    }

    public void setCityType(WeatherModel.CityType cityType) {
        this.cityType = cityType;
    }

    @Override
    public String toString() {
        return "CityCacheEntity{" + cityName + ", " + cityType + "}";
    }
}

package com.yf.smart.weloopx.module.weather;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;

/**
 * The weather module of the main service with the watch connected: the located city is kept, its
 * forecast comes from the server and the current hour's weather goes to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherToWatchTest {

    private StandInWatch watch;

    @After
    public void tearDown() {
        WeatherTestSupport.stop(watch);
    }

    @Test
    public void theLocatedCitysForecastGoesToTheWatch() throws Exception {
        // The kept city differs from the phone's, so the cached city must switch to 杭州 (shown
        // without 市) and stay a GPS city.
        WeatherTestSupport.locatedBefore("上海");
        WeatherTestSupport.placePhone("杭州市", 30.27, 120.15);
        watch = WeatherTestSupport.connectAndStartWeather("13900001402");
        // Cleared after connecting, so the weather command read below is the one the request
        // brought.
        watch.clearReceived();

        WeatherTestSupport.requestWeather(watch);

        CityCacheEntity city = WeatherModel.getInstance().getCachedCity();
        assertEquals("杭州", city.getCityName());
        assertEquals(WeatherModel.CityType.GPS, city.getCityType());
        assertEquals("杭州", WeatherModel.getInstance().getCachedWeather().getCityName());
        // the server's forecast: clear (1), 20 degrees, air quality 1, AQI 50
        StandInWatch.Command weather = watch.lastCommand(WeatherTestSupport.WEATHER_COMMAND);
        // The whole command is given as the message, so a failure shows the full payload.
        assertEquals(weather.toString(), 1, weather.payload[0]);
        // The payload bytes are signed; 20 and 50 read back as they are, while values over 127
        // would read as negative.
        assertEquals(20, weather.payload[1]);
        assertEquals(1, weather.payload[2]);
        assertEquals(50, weather.payload[3]);
        assertEquals("杭州", WeatherTestSupport.cityOf(weather));
    }
}

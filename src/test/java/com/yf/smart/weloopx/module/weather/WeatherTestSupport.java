package com.yf.smart.weloopx.module.weather;

import com.yf.lib.bus.BusProvider;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.module.base.location.LocationService;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.watch.StandInWatch;

/**
 * For the weather tests: the phone in a city (the location stand-in's setting), a logged-in
 * account, the watch connected and the main service's weather module running.
 */
final class WeatherTestSupport {

    /** The command that carries the weather: id, temperature, air quality, AQI, city name. */
    static final int WEATHER_COMMAND = 116;

    /**
     * Kept static so that stop can reach the service started by connectAndStartWeather; only one
     * runs at a time.
     */
    private static LocationService location;

    private WeatherTestSupport() {
    }

    /** The phone at a place in the city, as the location service reports it ("杭州市"). */
    static void placePhone(String city, double latitude, double longitude) {
        // The location service reads the phone's place from these properties, and stop clears
        // them.
        System.setProperty("location.latitude", String.valueOf(latitude));
        System.setProperty("location.longitude", String.valueOf(longitude));
        System.setProperty("location.city", city);
    }

    /** The city the phone was located in before: no city is chosen by hand. */
    static void locatedBefore(String city) {
        // Saved as a GPS city, so no city chosen by hand stands in the way.
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.GPS, city);
    }

    static StandInWatch connectAndStartWeather(String phone) throws Exception {
        DeviceTestSupport.logIn(phone);
        StandInWatch watch = DeviceTestSupport.placeWatch();
        DeviceTestSupport.connect(watch);
        // as the main service starts its modules
        location = new LocationService();
        // The main service is not running, so the location service is started here as it would
        // start it.
        location.start(RuntimeEnvironment.getApplication());
        return watch;
    }

    /**
     * What the device tab asks for when the weather is on and no city is known yet; returns once
     * the watch has the weather.
     */
    static void requestWeather(final StandInWatch watch) throws Exception {
        BusProvider.getBus().post(new RequestLocationEvent(1));
        // Any weather command counts; callers clear what the watch received beforehand when it
        // matters which command this is.
        DeviceTestSupport.waitFor("the weather on the watch", () -> watch.lastCommand(WEATHER_COMMAND) != null);
    }

    /** The city name in a weather command, after the five bytes of weather. */
    static String cityOf(StandInWatch.Command weather) {
        // Trailing zero padding is dropped: 5 weather bytes, 6 UTF-8 bytes of "杭州" and 3 zeros
        // make 14, cut to 11, and 6 bytes are decoded.
        int end = weather.payload.length;
        // The loop stops at 5, so a payload with no name gives an empty string rather than a
        // negative length.
        while (end > 5 && weather.payload[end - 1] == 0) {
            end--;
        }
        return new String(weather.payload, 5, end - 5, StandardCharsets.UTF_8);
    }

    /** Stops what was started; the watch, when there is one, is taken away. */
    static void stop(StandInWatch watch) {
        // Cleared here so that a second stop, or one in a test that never started location, does
        // nothing.
        if (location != null) {
            location.stop(RuntimeEnvironment.getApplication());
            location = null;
        }
        if (watch != null) {
            DeviceTestSupport.release(watch);
        }
        // Cleared so the next test does not see this test's city.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
    }
}

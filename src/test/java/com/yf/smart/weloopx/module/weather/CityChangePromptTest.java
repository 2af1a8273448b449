/*
 * Drives the city-change prompt with the watch already holding Hangzhou-to-Nanjing weather, then
 * checks the prompt's text and that confirming it finishes the screen and resends the weather for
 * Nanjing.
 */
package com.yf.smart.weloopx.module.weather;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.CityChangeTipActivity;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The city-change prompt, as the main screen opens it for the city the phone moved to: it names
 * the city, and confirming it has the weather sent to the watch again.
 */
@RunWith(RobolectricTestRunner.class)
public class CityChangePromptTest {

    private StandInWatch watch;

    @After
    public void tearDown() {
        // Stops the location service, releases the watch and clears the location properties; the
        // watch is still null if the test failed before connecting, and stop skips the release
        // then.
        WeatherTestSupport.stop(watch);
    }

    @Test
    public void confirmingTheNewCitySendsItsWeatherToTheWatch() throws Exception {
        WeatherTestSupport.locatedBefore("杭州");
        WeatherTestSupport.placePhone("南京市", 32.06, 118.80);
        watch = WeatherTestSupport.connectAndStartWeather("13900001403");
        WeatherTestSupport.requestWeather(watch);
        // Forgets the first weather command, so the wait below succeeds only on a command sent
        // after confirming.
        watch.clearReceived();

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CityChangeTipActivity.class).putExtra("city_name", "南京");
        CityChangeTipActivity tip = Robolectric.buildActivity(CityChangeTipActivity.class, intent).setup().get();
        // The message format takes the city name twice.
        assertEquals(app.getString(R.string.change_current_city_tips, "南京", "南京"),
                ((TextView) tip.findViewById(R.id.rv_tv_msg)).getText().toString());
        tip.findViewById(R.id.rv_tv_sure).performClick();

        assertTrue(tip.isFinishing());
        DeviceTestSupport.waitFor("the weather sent again",
                () -> watch.lastCommand(WeatherTestSupport.WEATHER_COMMAND) != null);
        // cityOf drops trailing zero bytes after the five weather bytes before decoding the name.
        assertEquals("南京", WeatherTestSupport.cityOf(watch.lastCommand(WeatherTestSupport.WEATHER_COMMAND)));
    }
}

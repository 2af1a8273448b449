package com.yf.smart.weloopx.module.weather;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.address.SelectCityActivity;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the weather's city by hand: with automatic location switched off, the server's city
 * list shows in sections by first letter, and the city picked, from the list or the recent cities,
 * becomes the weather's city.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

    /**
     * Three provinces hold four cities under the letters b, h and n, with two of them under n.
     */
    private static final String CITIES = "[{\"province\":\"北京\",\"cityList\":[{\"city\":\"北京\",\"firstChar\":\"b\",\"allChar\":\"beijing\"}]},"
            + "{\"province\":\"浙江\",\"cityList\":[{\"city\":\"杭州\",\"firstChar\":\"h\",\"allChar\":\"hangzhou\"}]},"
            + "{\"province\":\"江苏\",\"cityList\":[{\"city\":\"南京\",\"firstChar\":\"n\",\"allChar\":\"nanjing\"},"
            + "{\"city\":\"南通\",\"firstChar\":\"n\",\"allChar\":\"nantong\"}]}]";

    @After
    public void tearDown() {
        WeatherTestSupport.stop(null);
    }

    @Test
    public void aCityPickedByHandBecomesTheWeatherCity() throws Exception {
        StandInServer server = DeviceTestSupport.logIn("13900001404");
        // The parent folder may not exist yet, and the write fails without it.
        File cities = new File(server.getFilesDir(), "weather/cities.json");
        cities.getParentFile().mkdirs();
        Files.write(cities.toPath(), CITIES.getBytes(StandardCharsets.UTF_8));
        WeatherTestSupport.placePhone("杭州市", 30.27, 120.15);
        // Nothing is chosen by hand, so the screen opens on the located city with the list hidden.
        WeatherTestSupport.locatedBefore("杭州");
        // a city picked before
        WeatherModel.getInstance().addHistoryCity("乌鲁木齐");

        // as the weather row of the device settings opens it
        Application app = RuntimeEnvironment.getApplication();
        SelectCityActivity screen = Robolectric.buildActivity(SelectCityActivity.class,
                new Intent(app, SelectCityActivity.class)).setup().get();
        final ViewGroup list = (ViewGroup) screen.findViewById(R.id.lvCity);
        final TextView located = (TextView) screen.findViewById(R.id.tvCurCity);
        // The label may carry text before the city name, so only its end is checked.
        DeviceTestSupport.waitFor("the located city", () -> located.getText().toString().endsWith("杭州"));
        assertEquals(View.GONE, list.getVisibility());

        // automatic location off: the list comes in
        ((OptionToggleButton) screen.findViewById(R.id.btnRelocation)).performClick();
        // Four children are the list's header plus the first three rows; rows not laid out are not
        // children.
        DeviceTestSupport.waitFor("the city list", () -> list.isShown() && list.getChildCount() >= 4);
        // the list's own header (recent cities), then one row per city, a section's first row
        // with the letter above it
        assertEquals("B", sectionOf(list.getChildAt(1)));
        assertEquals("H", sectionOf(list.getChildAt(2)));
        assertEquals("N", sectionOf(list.getChildAt(3)));
        assertEquals(null, sectionOf(list.getChildAt(4)));

        // Child 0 is the header, so Beijing is at 1, Hangzhou at 2, Nanjing at 3 and Nantong at 4,
        // the last sharing N with Nanjing and showing no letter.
        View nanjing = list.getChildAt(3);
        // The click position counts the header, as the child index does.
        assertEquals("南京", ((TextView) nanjing.findViewById(R.id.tvName)).getText().toString());
        ((android.widget.ListView) list).performItemClick(nanjing, 3, 0);

        assertTrue(screen.isFinishing());
        assertEquals(1000, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isChoiceCity", false));
        CityCacheEntity city = WeatherModel.getInstance().getCachedCity();
        assertEquals("南京", city.getCityName());
        assertEquals(WeatherModel.CityType.CHOICE, city.getCityType());
        // The city picked moves to the front of the comma-separated history, ahead of the one
        // added before.
        assertTrue(WeatherModel.getInstance().getHistoryCity().startsWith("南京,"));

        // opened again: the recent cities, a long name cut for display, and the one tapped chosen
        // whole
        SelectCityActivity again = Robolectric.buildActivity(SelectCityActivity.class,
                new Intent(app, SelectCityActivity.class)).setup().get();
        final ViewGroup list2 = (ViewGroup) again.findViewById(R.id.lvCity);
        DeviceTestSupport.waitFor("the recent cities", () -> list2.isShown() && list2.getChildCount() > 0);
        TextView recent = (TextView) list2.getChildAt(0).findViewById(R.id.btn_city2);
        // The four-character name is cut to three characters and "...".
        assertEquals("乌鲁木...", recent.getText().toString());
        recent.performClick();
        // Tapping the recent city chooses it under its whole name, not the cut text.
        assertEquals("乌鲁木齐", WeatherModel.getInstance().getCachedCity().getCityName());
    }

    /** The section letter shown above a row, or null for a row inside a section. */
    private static String sectionOf(View row) {
        TextView section = (TextView) row.findViewById(R.id.tvSection);
        // This returns null only when the row has no section view at all, whether or not that view
        // is shown.
        return section == null ? null : section.getText().toString();
    }
}

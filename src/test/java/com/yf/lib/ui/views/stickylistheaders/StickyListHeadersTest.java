package com.yf.lib.ui.views.stickylistheaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.module.base.address.CityListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickyListHeadersTest {

    /**
     * The list is sorted by first letter. A holds rows 0–2, B 3–6, C 7–10, D 11–13, and no city
     * starts with E, which the test relies on.
     */
    private static final String[] CITIES = {
            "Anqing", "Anshan", "Anyang", "Baoding", "Baotou", "Beijing", "Bengbu", "Changchun",
            "Changsha", "Chengdu", "Chongqing", "Dalian", "Dandong", "Datong", "Fuzhou", "Foshan",
            "Guangzhou", "Guilin", "Guiyang", "Haikou"};

    /**
     * Touches hit the horizontal centre of the view. Down and up share one timestamp, so there is
     * no movement between them.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    /** The city picker: a letter of the section bar brings its first city to the top. */
    @Test
    public void sectionBarLetterScrollsItsSectionToTheTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ChinaCityEntity> cities = new ArrayList<ChinaCityEntity>();
        for (String name : CITIES) {
            ChinaCityEntity city = new ChinaCityEntity();
            city.setCity(name);
            city.setFirstChar(name.substring(0, 1).toLowerCase());
            city.setAllChar(name.toLowerCase());
            cities.add(city);
        }
        StickyListHeadersListView list = new StickyListHeadersListView(activity);
        // the current-city row above the cities, as on the page
        TextView currentCity = new TextView(activity);
        currentCity.setText("Current city");
        // The header row shifts every city's list position up by one.
        list.addHeaderView(currentCity);
        CityListAdapter adapter = new CityListAdapter(activity, cities);
        list.setAdapter(adapter);
        SectionBar bar = new SectionBar(activity);
        bar.setListView(list);
        LinearLayout root = new LinearLayout(activity);
        // The list takes 300 px height and all width left over from the bar.
        root.addView(list, new LinearLayout.LayoutParams(0, 300, 1));
        // 27 letters ("#" and A to Z), 10 px each
        root.addView(bar, new LinearLayout.LayoutParams(30, 270));
        activity.setContentView(root);
        // Runs layout and posted tasks, so the list has rows before the bar is touched.
        shadowOf(Looper.getMainLooper()).idle();

        // "D" is the fifth letter: 40 to 50 px
        touch(bar, MotionEvent.ACTION_DOWN, 45);
        touch(bar, MotionEvent.ACTION_UP, 45);
        // Runs the scroll the bar posted before the position is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Dalian is city 11, shown after the one header row
        assertEquals(12, list.getFirstVisiblePosition());
        View top = list.getChildAt(0);
        assertEquals("Dalian", ((TextView) top.findViewById(R.id.tvName)).getText().toString());
        assertEquals("D", ((TextView) top.findViewById(R.id.tvSection)).getText().toString());
        // only a section's first row carries the header
        assertNull(list.getChildAt(1).findViewById(R.id.tvSection));

        // no city starts with E: sliding onto it leaves the list where it is
        touch(bar, MotionEvent.ACTION_DOWN, 55);
        touch(bar, MotionEvent.ACTION_UP, 55);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getFirstVisiblePosition());

        // "B" goes back up to Baoding
        touch(bar, MotionEvent.ACTION_DOWN, 25);
        touch(bar, MotionEvent.ACTION_UP, 25);
        shadowOf(Looper.getMainLooper()).idle();
        // Baoding is city 3, plus the header row: position 4.
        assertEquals(4, list.getFirstVisiblePosition());
    }
}

/*
 * Robolectric tests that log a user in against a local server, store one run, and start
 * SportDetailActivity with the intent that SportDetailIntent builds. They then check the pager's
 * pages, the map overlays and the share flow. openStoredRun records each test's activity
 * controller in the static field opened, and the @After method tears that activity down.
 * Reflection reads private members of the chart and the map to get their columns and overlays.
 * SportDetailModesTest reuses the package-visible page helper.
 */
package com.yf.smart.weloopx.module.sport;

import android.app.Activity;
import android.app.Fragment;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.module.base.widget.chartview.ColumnChartView;
import com.yf.smart.weloopx.intent.SportDetailIntent;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;
import com.yf.smart.weloopx.module.sport.fragment.PaceSpeedFragment;
import com.yf.smart.weloopx.module.sport.fragment.RunningTraceDetailFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportChartFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportDetailFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.apache.commons.io.IOUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A run kept in the phone's sport store, opened the way the daily list opens it
 * (SportDetailIntent): its summary, charts and splits, and its track on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SportDetailActivityTest {

    /**
     * Started once in startServer and stopped in stopServer, so every test's login and stored run
     * use the same instance.
     */
    private static StandInServer server;

    /**
     * Static because openStoredRun, a static helper, sets it; closeDetail nulls it so a later test
     * that fails before opening a detail does not tear down a controller it no longer owns.
     */
    private static ActivityController<SportDetailActivity> opened;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void closeDetail() {
        // The null check covers tests that failed before openStoredRun assigned a controller;
        // pausing, stopping and destroying lets the activity's fragments and map view run their
        // teardown before the next test.
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Yesterday at 07:00:00.000 in the default time zone, in Unix seconds; for example, run on the
     * 10th at 15:20, it gives the 9th at 07:00, and Calendar rolls back to the previous month's
     * last day when run on the 1st.
     */
    private static long yesterdayMorning() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The division loses nothing, since the milliseconds were set to zero above.
        return calendar.getTimeInMillis() / 1000;
    }

    /** Stores the run, then opens the stored activity as the daily list does. */
    static SportDetailActivity openStoredRun(String phone) throws Exception {
        AppTestSupport.registerAndLogIn(server, phone, "secret123");
        SportRecords.storeRun(yesterdayMorning());
        // The run just stored is expected to be the latest activity; the assert stops the test
        // here if the store returned none.
        ActivityEntity stored = DailyDataManager.getInstance().getLatestActivity();
        assertNotNull(stored);

        // SportDetailIntent.start needs an activity to launch from; Robolectric only records the
        // launch, so the intent is taken back from the host's shadow and used to build the real
        // detail activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SportDetailIntent.start(host, stored);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Fails if the intent builder stops targeting SportDetailActivity, before any page is
        // inspected.
        assertEquals(SportDetailActivity.class.getName(), intent.getComponent().getClassName());
        opened = Robolectric.buildActivity(SportDetailActivity.class, intent).setup();
        final SportDetailActivity activity = opened.get();
        // Returns only once the pager has an adapter, so callers can count pages and look up page
        // fragments straight away.
        SportRecords.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) activity.findViewById(R.id.vpSport)).getAdapter() != null;
            }
        });
        return activity;
    }

    /**
     * Scans the framework fragment manager and returns the first attached fragment of the class,
     * or null; a pager page that has not been created yet is absent, which is why callers poll.
     */
    static <T extends Fragment> T page(Activity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException when the id is not a TextView and NullPointerException when root
     * lacks it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Switches pages without animation, then polls until the fragment of the given type exists,
     * has a view, and the view with shownId is visible, so later reads happen after that view is
     * shown and not merely after the fragment exists.
     */
    private static void showPage(final SportDetailActivity activity, int index, final Class<? extends Fragment> type,
                                 final int shownId) throws Exception {
        ((ViewPager) activity.findViewById(R.id.vpSport)).setCurrentItem(index, false);
        SportRecords.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = page(activity, type);
                return page != null && page.getView() != null
                        && page.getView().findViewById(shownId).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void runShowsSummaryChartsAndSplits() throws Exception {
        final SportDetailActivity activity = openStoredRun("13900001001");
        // Track, summary, charts and splits sit at indexes 0 to 3, as the showPage calls below and
        // the trace test use them.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.vpSport)).getAdapter().getCount());

        // summary: distance, time, heart-rate zones
        showPage(activity, 1, SportDetailFragment.class, R.id.layout_sport_detail_heart);
        View summary = page(activity, SportDetailFragment.class).getView();
        // trim drops any padding around the number; 5.0 is the run's distance in kilometres, the
        // same figure the map summary shows.
        assertEquals("5.0", text(summary, R.id.tvDistance).trim());
        assertEquals("00:30:00", text(summary.findViewById(R.id.layout_steps_total_time), R.id.tvNumbers));
        // A range, not one value, because the average comes from the stored samples; the parsed
        // number is reused to compare with the charts card.
        int averageHeartRate = Integer.parseInt(text(summary.findViewById(R.id.layout_average_heart), R.id.tvNumbers));
        assertTrue("average heart rate " + averageHeartRate, averageHeartRate >= 135 && averageHeartRate <= 140);
        // the five heart-rate zones share the 1790 s between the first and the last sample
        List<?> zones = zoneColumns(summary);
        assertEquals(5, zones.size());
        float seconds = 0;
        for (Object zone : zones) {
            // getDeclaredField finds value only when the column's own class declares it; the float
            // values are summed and compared with 1790 within 0.5.
            Field value = zone.getClass().getDeclaredField("value");
            value.setAccessible(true);
            seconds += value.getFloat(zone);
        }
        assertEquals(1790f, seconds, 0.5f);

        // charts: pace, cadence, heart rate and altitude, each in its own card
        showPage(activity, 2, SportChartFragment.class, R.id.vgSpace);
        View charts = page(activity, SportChartFragment.class).getView();
        // The pace card vgSpace was already checked by showPage, so the loop covers the other
        // three cards.
        for (int card : new int[]{R.id.vgSpm, R.id.vgBpm, R.id.vgAltitude}) {
            assertEquals(View.VISIBLE, charts.findViewById(card).getVisibility());
        }
        assertEquals(String.valueOf(averageHeartRate), text(charts.findViewById(R.id.vgBpm), R.id.tvAveValue));
        // The cadence card's average must read 180.
        assertEquals("180", text(charts.findViewById(R.id.vgSpm), R.id.tvAveValue));

        // splits: one row per kilometre of the GPS track, the fastest and the slowest
        showPage(activity, 3, PaceSpeedFragment.class, R.id.lilStatistics);
        View splits = page(activity, PaceSpeedFragment.class).getView();
        assertEquals(5, ((RecyclerView) splits.findViewById(R.id.rvPace)).getAdapter().getItemCount());
        // Paces are written as minutes'seconds", so 6'00" is 6 minutes per kilometre.
        assertEquals("6'00\"", text(splits, R.id.tvFastPace));
        assertEquals("7'00\"", text(splits, R.id.tvSlowPace));
    }

    /** The columns the summary's heart-rate zone chart was given. */
    private static List<?> zoneColumns(View summary) throws Exception {
        // Two private hops: the chart's renderer field, then an items field declared on the
        // renderer's runtime class; a rename of either makes getDeclaredField throw
        // NoSuchFieldException.
        ColumnChartView chart = (ColumnChartView) summary.findViewById(R.id.ccChart);
        Field rendererField = ColumnChartView.class.getDeclaredField("renderer");
        rendererField.setAccessible(true);
        Object renderer = rendererField.get(chart);
        Field items = renderer.getClass().getDeclaredField("items");
        items.setAccessible(true);
        return (List<?>) items.get(renderer);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> overlays(BaiduMap map) throws Exception {
        // getDeclaredMethod requires getOverlays to be declared on BaiduMap itself; setAccessible
        // allows calling it whatever its access level, and the cast is unchecked.
        Method method = BaiduMap.class.getDeclaredMethod("getOverlays");
        method.setAccessible(true);
        return (List<Object>) method.invoke(map);
    }

    private static LatLng onMap(double latitude, double longitude) {
        // Converts a GPS fix into the map's coordinate system with the SDK's converter, so
        // expected points match the drawn ones to 1e-9.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(latitude, longitude));
        return converter.convert();
    }

    @Test
    public void runTraceIsDrawnFromItsGpsPoints() throws Exception {
        SportDetailActivity activity = openStoredRun("13900001002");
        // Page 0 is expected to exist as soon as the pager is set up, so no showPage call precedes
        // this lookup.
        final RunningTraceDetailFragment trace = page(activity, RunningTraceDetailFragment.class);
        assertNotNull("the track is the first page", trace);
        final BaiduMap map = ((MapView) trace.getView().findViewById(R.id.mapView)).getMap();
        // The map fills its overlays later than the page is created, so the test polls until at
        // least three exist before classifying them.
        SportRecords.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return overlays(map).size() >= 3;
            }
        });

        List<LatLng> drawn = new ArrayList<>();
        List<LatLng> markers = new ArrayList<>();
        // Points of every polyline are concatenated in overlay order and each marker's position is
        // kept; any other overlay type is ignored.
        for (Object overlay : overlays(map)) {
            if (overlay instanceof Polyline) {
                drawn.addAll(((Polyline) overlay).getPoints());
            } else if (overlay instanceof Marker) {
                markers.add(((Marker) overlay).getPosition());
            }
        }
        // Fixes run from the start latitude in 30 equal steps, k = 0 to 30, so index 30 holds the
        // last one.
        assertEquals("one point per GPS fix", 31, drawn.size());
        LatLng first = onMap(SportRecords.START_LATITUDE, SportRecords.START_LONGITUDE);
        LatLng last = onMap(SportRecords.START_LATITUDE + 30 * SportRecords.LATITUDE_STEP, SportRecords.START_LONGITUDE);
        assertEquals(first.latitude, drawn.get(0).latitude, 1e-9);
        assertEquals(last.latitude, drawn.get(30).latitude, 1e-9);
        // the start and end markers, and the one at the chart's cursor (the start, at first)
        assertEquals(3, markers.size());
        int atStart = 0;
        int atEnd = 0;
        for (LatLng marker : markers) {
            // A marker counts when both coordinates lie within 1e-9 of the point; the start and
            // end checks run independently of each other.
            atStart += Math.abs(marker.latitude - first.latitude) < 1e-9 && Math.abs(marker.longitude - first.longitude) < 1e-9 ? 1 : 0;
            atEnd += Math.abs(marker.latitude - last.latitude) < 1e-9 && Math.abs(marker.longitude - last.longitude) < 1e-9 ? 1 : 0;
        }
        assertEquals(2, atStart);
        assertEquals(1, atEnd);
        // the summary over the map
        assertEquals("5.0 km", text(trace.getView(), R.id.tvTotalDistance));
    }

    /**
     * WeChat as installed on the phone: its package with its signing certificate, which the
     * WeChat SDK checks (read from the SDK, where it keeps it as a hex constant).
     */
    private static void installWeChat() throws Exception {
        // Loads the SDK's compiled class as a resource through the class loader that loaded
        // WXAPIFactory; ISO-8859-1 maps each byte to exactly one char, so the regex can scan the
        // raw bytes.
        InputStream in = WXAPIFactory.class.getClassLoader()
                .getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class");
        String classText = new String(IOUtils.toByteArray(in), StandardCharsets.ISO_8859_1);
        in.close();
        // Needs the literal prefix followed by at least 200 lowercase hex digits; find takes the
        // first such run, and the assert fails if the class holds none.
        Matcher certificate = Pattern.compile("308202[0-9a-f]{200,}").matcher(classText);
        assertTrue(certificate.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Signature's String constructor takes hex text and turns it into the certificate's bytes.
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        // Registers the package with Robolectric's package manager, so the SDK's installation and
        // signature check finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void summaryImageIsSharedToWeChat() throws Exception {
        SportDetailActivity activity = openStoredRun("13900001003");
        installWeChat();
        showPage(activity, 1, SportDetailFragment.class, R.id.layout_sport_detail_heart);
        // The summary's scroll content, whose size the shared image is compared with below.
        View summary = page(activity, SportDetailFragment.class).getScrollRoot();

        // btnRight opens the share sheet; the sheet is then taken as the latest dialog shown.
        activity.findViewById(R.id.btnRight).performClick();
        Dialog shareSheet = ShadowDialog.getLatestDialog();
        shareSheet.findViewById(R.id.layout_wechat).performClick();

        final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous Callable hand back the intent;
        // getNextStartedActivity removes it from Robolectric's queue, so a second call would not
        // see it again.
        final Intent[] started = new Intent[1];
        SportRecords.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = application.getNextStartedActivity();
                return started[0] != null;
            }
        });
        Intent toWeChat = started[0];
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        String imagePath = null;
        // Every extra is scanned; if several strings end in _detail.jpg, the last one seen wins.
        for (String key : toWeChat.getExtras().keySet()) {
            Object value = toWeChat.getExtras().get(key);
            if (value instanceof String && ((String) value).endsWith("_detail.jpg")) {
                imagePath = (String) value;
            }
        }
        assertNotNull("the image goes to WeChat: " + toWeChat.getExtras(), imagePath);
        // the record's page under the header with the logo and the record's start
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        // Same width as the summary; the height must be strictly greater, since a header sits
        // above the page.
        assertEquals(summary.getWidth(), image.getWidth());
        assertTrue(image.getHeight() > summary.getHeight());
    }
}

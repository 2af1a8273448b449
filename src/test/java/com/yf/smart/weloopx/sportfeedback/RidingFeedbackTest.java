package com.yf.smart.weloopx.sportfeedback;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.service.BackgroundTestSupport;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicReference;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ride on the watch asks the phone for its GPS: the main service's Bluetooth module answers
 * each update of the ride with the phone's locating state, speed and distance, and keeps the
 * ride's state when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class RidingFeedbackTest {

    /** The watch's ride update: state, start time and distance; the phone answers under it. */
    private static final int RIDING_INFO = 0x06;
    /**
     * 1700000000 fits in an int, which is how it goes into the 4 bytes of the update.
     */
    private static final long START = 1700000000L;

    private StandInWatch watch;

    /** Sends a ride update (state 1 going on, 2 ended) and returns the phone's answer. */
    private ByteBuffer ride(int state, int distanceIn100m) throws Exception {
        watch.clearReceived();
        // The update is 7 bytes, little-endian: state (1 byte), start time (4 bytes), distance (2
        // bytes).
        ByteBuffer update = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
        update.put((byte) state).putInt((int) START).putShort((short) distanceIn100m);
        watch.sendCommand(RIDING_INFO, update.array());
        // Only a 10-byte payload counts as the phone's answer.
        DeviceTestSupport.waitFor("the phone's answer", () -> watch.lastCommand(RIDING_INFO) != null
                && watch.lastCommand(RIDING_INFO).payload.length == 10);
        // In the answer, byte 0 holds the locating state, the short at 4 the speed and the short
        // at 6 the distance.
        return ByteBuffer.wrap(watch.lastCommand(RIDING_INFO).payload).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void switchRunningTrack(boolean on) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        // The setting goes through the server, so the test waits for the callback and requires
        // success.
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(),
                new FeatureItem(FeatureType.runningTrack, on, null), new NetCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem item) {
                        result.set("ok");
                    }

                    @Override
                    public void onFailure(int errorCode, String errInfo) {
                        result.set(errorCode + " " + errInfo);
                    }
                });
        DeviceTestSupport.waitFor("the running track switched", () -> result.get() != null);
        assertEquals("ok", result.get());
    }

    @After
    public void takeTheWatchAway() {
        // Runs after every test and releases the watch the test placed.
        DeviceTestSupport.release(watch);
    }

    @Test
    public void rideGetsThePhonesLocatingStateAndSpeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        watch = DeviceTestSupport.placeWatch().setFeatures("ABCDEHIKLMNOPQRTUmnV");
        BackgroundTestSupport.reachMain(AppTestSupport.startServer(), "13800000161");
        BackgroundTestSupport.runStartedService();
        BackgroundTestSupport.pickWatch(watch);
        // Without the location permissions and the GPS provider switched on, the phone could not
        // locate once the track is on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // the running track is off: the phone does not locate; the ride's distance (2.5 km, in
        // 100 m) comes back from the watch's own count
        switchRunningTrack(false);
        ByteBuffer off = ride(0x01, 25);
        assertEquals(0x13, off.get(0));
        // The watch's 25, in units of 100 m, comes back unchanged when the phone does not locate.
        assertEquals(25, off.getShort(6));

        // on: locating until the phone has a fix, then the fix's speed (x 36)
        switchRunningTrack(true);
        assertEquals(0x00, ride(0x01, 0).get(0));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setAccuracy(5);
        fix.setSpeed(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The fix reaches the location listener only when the main looper runs, which has to
        // happen before the next update.
        ShadowLooper.idleMainLooper();
        ByteBuffer answer = ride(0x01, 0);
        assertEquals(0x01, answer.get(0));
        // A speed of 5 times 36 gives 180.
        assertEquals(180, answer.getShort(4));

        // a fix in the southern and western hemispheres, a second later (the phone stamps fixes
        // with its clock, in seconds), counts as well: the speed sent is the two fixes' average,
        // 7.5 m/s
        Thread.sleep(1000);
        fix.setLatitude(-34.6);
        fix.setLongitude(-58.4);
        fix.setSpeed(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // The average of 5 and 10 is 7.5, and 7.5 times 36 gives 270.
        assertEquals(270, ride(0x01, 0).getShort(4));

        // the ride ends: the phone stops locating and keeps the ride's state
        assertEquals(0x02, ride(0x02, 0).get(0));
        // The ride's state is kept in the sport model as JSON and read back here.
        RidingContext kept = RidingContext.fromJson(SportModel.getInstance().getRidingContext(), RidingContext.class);
        assertEquals(RidingContext.RIDING_END, kept.getStatus());
        // The start time read back is the one the watch sent.
        assertEquals(START, kept.getStartTimeInSecond());
    }
}

/*
 * Drives the find-phone flow from the watch to the ringing screen: the test reaches the main
 * screen with an account, runs the main service that screen asked for, connects the watch, and
 * then sends the watch's commands. It checks that the service opens TipActivity with the watch's
 * name in its message and a looping player, that a second request while ringing opens no second
 * screen, and that the stop command finishes the screen. tearDown releases the watch and the
 * shared Bluetooth objects after each test.
 */
package com.yf.smart.weloopx.module.base.service;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.activity.TipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch looks for the phone: the main service opens the ringing screen, which rings until the
 * watch stops looking.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {

    /** The watch's commands: it looks for the phone, and it stops looking. */
    private static final int FIND_PHONE = 0x04;
    private static final int EXIT_FIND_PHONE = 0x0d;

    private StandInWatch watch;

    /**
     * Runs after a failed test too; release checks the watch for null, so it also copes when
     * placeWatch never ran.
     */
    @After
    public void tearDown() {
        DeviceTestSupport.release(watch);
    }

    @Test
    public void watchRingsThePhoneUntilItStopsLooking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        watch = DeviceTestSupport.placeWatch();
        BackgroundTestSupport.reachMain(AppTestSupport.startServer(), "13800000143");
        // Takes the recorded start requests in order until one names MainService, and fails if
        // they run out first; the service is then created and handed that request.
        BackgroundTestSupport.runStartedService();
        BackgroundTestSupport.pickWatch(watch);
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.tip_music);
        // Registers the ringtone resource with the shadow media player, with a 4000 ms duration
        // and no preparation delay, so the ringing screen's player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(4000, 0));

        // Drops the activity starts recorded while reaching the main screen, so the next one
        // recorded comes from the find-phone command.
        shadowOf(app).clearNextStartedActivities();

        watch.sendCommand(FIND_PHONE, new byte[0]);
        final AtomicReference<Intent> ring = new AtomicReference<>();
        // Each poll takes the next recorded start; the wait ends on the first one, which the
        // assertions then require to be the ringing screen.
        DeviceTestSupport.waitFor("the ringing screen", () -> {
            ring.set(shadowOf(app).getNextStartedActivity());
            return ring.get() != null;
        });
        assertEquals(TipActivity.class.getName(), ring.get().getComponent().getClassName());
        assertEquals(app.getString(R.string.finding_phone, watch.getName()), ring.get().getStringExtra("EXTRA_MESSAGE"));
        // The service's start is only recorded, so the test builds TipActivity itself from the
        // recorded intent.
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, ring.get()).setup().get();
        MediaPlayer player = player(tip);
        assertTrue("the phone rings", player.isPlaying());
        assertTrue(player.isLooping());

        // Asked again while it rings: no second screen.
        watch.sendCommand(FIND_PHONE, new byte[0]);
        // The repeat request goes out before the stop, so any second ringing screen is already
        // recorded when the loop below drains the starts.
        watch.sendCommand(EXIT_FIND_PHONE, new byte[0]);
        DeviceTestSupport.waitFor("the ringing stops", tip::isFinishing);
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertFalse("one ringing screen", TipActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /**
     * Reads the private field player by reflection, so renaming that field breaks this test.
     */
    private static MediaPlayer player(TipActivity tip) throws Exception {
        Field field = TipActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(tip);
    }
}

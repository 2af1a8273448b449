package com.yf.smart.weloopx.module.device.tools;

import com.yf.smart.weloopx.module.base.service.BackgroundTestSupport;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.watch.StandInWatch;
import standin.watch.WatchTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Music control: the watch's play/pause and next keys reach the phone's music player as media
 * buttons, and the title of the song the player starts goes to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {

    /** The music info command (artist, album, title) the watch shows. */
    private static final int CMD_MUSIC_INFO = 113;

    private StandInWatch watch;
    private ServiceController<MainService> service;

    @After
    public void tearDown() {
        BackgroundTestSupport.stop(service, watch);
    }

    @Test
    public void watchKeysReachThePlayerAndTheSongTitleReachesTheWatch() throws Exception {
        DeviceTestSupport.logIn("13900001221");
        watch = ToolsTestSupport.placeWatch("WeLoop Neo", DeviceTestSupport.WATCH_NAME);
        service = BackgroundTestSupport.startMainService();
        // The watch is picked only after the service runs.
        BackgroundTestSupport.pickWatch(watch);

        // the player: takes media buttons and announces the song it plays
        final List<Integer> keys = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The app sends the key's down and up as two ordered broadcasts at once; Robolectric
                // hands both the same pending result, so the player keeps it instead of finishing it.
                goAsync();
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Each key comes as a down and an up; only the up is counted, so one press adds
                // one key.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    keys.add(event.getKeyCode());
                }
            }
        }, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));

        WatchTools tools = WatchTools.install(watch);
        tools.pressMusicKey(WatchTools.MUSIC_PLAY_PAUSE);
        DeviceTestSupport.waitFor("play/pause at the player", () -> keys.size() == 1);
        tools.pressMusicKey(WatchTools.MUSIC_NEXT);
        DeviceTestSupport.waitFor("next at the player", () -> keys.size() == 2);
        // Keys reach the player in the order pressed.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, (int) keys.get(0));
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, (int) keys.get(1));

        // Cleared so a music info sent before the song starts cannot end the wait below.
        watch.clearReceived();
        // The song change as a player announces it: artist, album and track as extras.
        app.sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("artist", "The Band").putExtra("album", "First Album").putExtra("track", "Morning Song"));
        DeviceTestSupport.waitFor("the song at the watch", () -> watch.lastCommand(CMD_MUSIC_INFO) != null);
        // The payload is read as UTF-8 text and searched for the title and artist, not split into
        // fields.
        String info = new String(watch.lastCommand(CMD_MUSIC_INFO).payload, StandardCharsets.UTF_8);
        assertTrue(info, info.contains("Morning Song"));
        assertTrue(info, info.contains("The Band"));
    }
}

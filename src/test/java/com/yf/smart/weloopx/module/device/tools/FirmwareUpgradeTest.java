package com.yf.smart.weloopx.module.device.tools;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;
import standin.watch.StandInWatch;
import standin.watch.WatchFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firmware upgrade: the server offers a newer version than the watch's, the file is downloaded
 * and checked against its MD5 and sent to the watch with progress; a file that fails the check is
 * not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    /**
     * Set by openUpgradeScreen and handed to DeviceTestSupport.release in tearDown after the
     * screens are closed.
     */
    private StandInWatch watch;

    @After
    public void tearDown() {
        ToolsTestSupport.closeScreens();
        DeviceTestSupport.release(watch);
    }

    @Test
    public void newerFirmwareIsDownloadedCheckedAndSentToTheWatch() throws Exception {
        StandInServer server = DeviceTestSupport.logIn("13900001203");
        byte[] firmware = offerFirmware(server, 900);
        final Activity activity = openUpgradeScreen();
        TextView newVersion = (TextView) activity.findViewById(R.id.tvNewVersion);
        // The expected text is the resource prefix followed by the first line of weloopxh3.txt, "V
        // 1.10".
        assertEquals(activity.getString(R.string.find_new_app_version_prefix) + "V 1.10", newVersion.getText().toString());

        activity.findViewById(R.id.pbProgresstest).performClick();
        final TextView progress = (TextView) activity.findViewById(R.id.tvProgress);
        // each step of the screen is watched, so every percentage it shows is seen
        final Set<String> shown = new HashSet<>();
        // A 30-second wall-clock limit, so a stalled upgrade fails the assertion below instead of
        // looping forever.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.getString(R.string.finish_upgrade_msg).contentEquals(newVersion.getText())) {
            assertTrue("the upgrade finished in time", System.currentTimeMillis() < end);
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // When the looper has nothing queued, the short real sleep gives background work time
            // to post, and idleFor advances Robolectric's clock by 5 ms so delayed tasks come due;
            // otherwise exactly one task runs per turn.
            if (main.isIdle()) {
                Thread.sleep(5);
                main.idleFor(5, TimeUnit.MILLISECONDS);
            } else {
                main.runOneTask();
            }
            // The progress text is sampled after every single step, so a percentage shown only
            // briefly still lands in the set.
            shown.add(progress.getText().toString());
        }
        // A byte-for-byte match with what offerFirmware wrote shows the whole file reached the
        // watch unchanged.
        assertArrayEquals(firmware, WatchFiles.install(watch).file(WatchFiles.FILE_FIRMWARE));
        assertTrue("progress shown: " + shown, shown.contains("100%"));
    }

    @Test
    public void firmwareThatFailsItsChecksumIsNotSent() throws Exception {
        StandInServer server = DeviceTestSupport.logIn("13900001204");
        offerFirmware(server, 900);
        final Activity activity = openUpgradeScreen();
        // the file changes on the server after its checksum was given out
        Files.write(new File(server.getFilesDir(), "firmware/weloopxh3.bin").toPath(), new byte[900]);

        activity.findViewById(R.id.pbProgresstest).performClick();
        final TextView newVersion = (TextView) activity.findViewById(R.id.tvNewVersion);
        DeviceTestSupport.waitFor("the download refused", () ->
                activity.getString(R.string.firmware_download_failed).contentEquals(newVersion.getText()));
        // Half a second of real time lets any transfer that would start after the failure message
        // begin before the watch is checked for no file and zero bytes.
        Thread.sleep(500);
        assertNull(WatchFiles.install(watch).file(WatchFiles.FILE_FIRMWARE));
        assertEquals(0, WatchFiles.install(watch).bytesReceived());
    }

    /** firmware/weloopxh3.bin, version V 1.10 (the watch has V 1.05) */
    private static byte[] offerFirmware(StandInServer server, int length) throws Exception {
        // The bytes follow i * 13 + 5 cast to byte, e.g. index 20 gives 265, which wraps to 9, so
        // a shifted or truncated copy fails the array comparison.
        byte[] firmware = new byte[length];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 13 + 5);
        }
        File dir = new File(server.getFilesDir(), "firmware");
        dir.mkdirs();
        Files.write(new File(dir, "weloopxh3.bin").toPath(), firmware);
        // The first line is the version the screen shows; the second is free text.
        Files.write(new File(dir, "weloopxh3.txt").toPath(), "V 1.10\nLonger battery life\n".getBytes(StandardCharsets.UTF_8));
        return firmware;
    }

    private Activity openUpgradeScreen() throws Exception {
        // The model "WELOOPXH3" matches, in lower case, the file names offerFirmware writes.
        watch = ToolsTestSupport.placeWatch("WELOOPXH3", "WeLoop XH3 A1B2");
        // V 1.05 is lower than the offered V 1.10, so the screen has an upgrade to offer.
        watch.setSoftwareRevision("V 1.05");
        DeviceTestSupport.connect(watch);
        // the screen plays a sound when the upgrade is done
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        final Activity activity = ToolsTestSupport.open(FirmwareUpgradeActivity.class);
        final TextView newVersion = (TextView) activity.findViewById(R.id.tvNewVersion);
        // Returns only once the screen shows the offer, so callers can click the start control
        // right away.
        DeviceTestSupport.waitFor("the newer version offered", () ->
                newVersion.getText().toString().startsWith(activity.getString(R.string.find_new_app_version_prefix)));
        return activity;
    }
}

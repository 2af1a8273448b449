package com.yf.smart.weloopx.module.device.tools;

import android.app.Activity;
import android.content.Intent;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;
import standin.watch.StandInWatch;
import standin.watch.WatchFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Restoring the watch's font: the restore the app asks for is answered with the font file the
 * server offers for the watch's model, downloaded and sent to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class FontRestoreTest {

    private StandInWatch watch;

    @After
    public void tearDown() {
        ToolsTestSupport.closeScreens();
        DeviceTestSupport.release(watch);
    }

    @Test
    public void watchFontIsRestoredFromTheServersFile() throws Exception {
        StandInServer server = DeviceTestSupport.logIn("13900001205");
        byte[] font = new byte[1500];
        for (int i = 0; i < font.length; i++) {
            // Values repeat every 251 bytes, so index 256 holds 5 while index 0 holds 0; a copy
            // misplaced by a 256-byte block would not match.
            font[i] = (byte) (i % 251);
        }
        File dir = new File(server.getFilesDir(), "fonts");
        dir.mkdirs();
        Files.write(new File(dir, "weloopxh3.bin").toPath(), font);

        watch = ToolsTestSupport.placeWatch("WELOOPXH3", "WeLoop XH3 A1B2");
        DeviceTestSupport.connect(watch);
        final Activity activity = ToolsTestSupport.open(FirmwareUpgradeActivity.class);

        // the restore, as the app asks for it when the watch's resources are damaged
        BroadcastManager.getInstance().sendPackageBroadcast(new Intent("com.yf.smart.weloop.action.FONT_RESTORE"));
        DeviceTestSupport.waitFor("the restore dialog", () -> activity.getFragmentManager().findFragmentByTag("font") != null);
        DeviceTestSupport.waitFor("the font on the watch", () -> WatchFiles.install(watch).file(WatchFiles.FILE_FONT) != null);
        // The watch must hold exactly the bytes written to the server's fonts folder.
        assertArrayEquals(font, WatchFiles.install(watch).file(WatchFiles.FILE_FONT));
        DeviceTestSupport.waitFor("the restore done", () ->
                activity.getString(R.string.resource_fix_success).equals(ShadowToast.getTextOfLatestToast()));
        DeviceTestSupport.waitFor("the dialog closed", () -> activity.getFragmentManager().findFragmentByTag("font") == null);
        // A count of 1 means the font was sent once, not again after the dialog closed.
        assertEquals(1, WatchFiles.install(watch).count(WatchFiles.FILE_FONT));
    }
}

package com.yf.smart.weloopx.module.device.tools;

import com.yf.smart.weloopx.module.base.service.BackgroundTestSupport;
import android.os.SystemClock;

import com.yf.lib.bluetooth.transaction2.PacketUtil;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.util.LocationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;
import standin.watch.StandInWatch;
import standin.watch.WatchFiles;
import standin.watch.WatchTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A watch with its own GPS: the EPO data (satellite orbits) the server offers is downloaded and
 * kept on the phone, then sent to the watch block by block; the phone's location goes to the
 * watch too.
 */
@RunWith(RobolectricTestRunner.class)
public class EpoAndLocationTest {

    /** One six-hour block of EPO data. */
    private static final int BLOCK = 2304;
    /** The location command: UTC seconds, longitude, latitude (micro-degrees), height. */
    private static final int CMD_LOCATION = 154;

    private StandInWatch watch;
    private ServiceController<MainService> service;
    private byte[] epo;
    private int firstBlock;

    @After
    public void tearDown() {
        // Cleared so a later test in the same run does not start with this test's location.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        BackgroundTestSupport.stop(service, watch);
    }

    @Test
    public void epoDataAndLocationReachAGpsWatch() throws Exception {
        // The location the watch should receive; the checks below allow 0.01 degrees either way.
        System.setProperty("location.latitude", "31.2304");
        System.setProperty("location.longitude", "121.4737");
        startWithEpoOnTheServer("13900001223");

        BackgroundTestSupport.pickWatch(watch);
        DeviceTestSupport.waitFor("the location at the watch", () -> {
            BackgroundTestSupport.deliverServiceStarts(service);
            return watch.lastCommand(CMD_LOCATION) != null;
        });
        ByteBuffer location = ByteBuffer.wrap(watch.lastCommand(CMD_LOCATION).payload).order(ByteOrder.LITTLE_ENDIAN);
        // The UTC seconds come first and depend on the clock, so they are skipped unchecked.
        location.getInt();
        // Longitude comes before latitude in the payload, in micro-degrees: 121.4737 arrives as
        // 121473700.
        assertEquals(121.4737, location.getInt() / 1e6, 0.01);
        assertEquals(31.2304, location.getInt() / 1e6, 0.01);

        // the twelve blocks from the current one go out 15 s after the start, then every 30 s
        WatchFiles files = WatchFiles.install(watch);
        // Twelve blocks are 72 hours at six hours a block.
        waitForBlocks(files, 12);
        // the last of them is the file's thirteenth (the file starts a block earlier)
        assertArrayEquals(block(12), files.file(WatchFiles.FILE_EPO));
        assertEquals(12, files.count(WatchFiles.FILE_EPO));
    }

    @Test
    public void watchHoldingPartOfTheDataGetsOnlyWhatItLacks() throws Exception {
        startWithEpoOnTheServer("13900001226");
        // the watch holds the file's first eleven blocks, known by their CRCs
        short[] held = new short[11];
        for (int i = 0; i < held.length; i++) {
            // Each held block's CRC over its 2304 bytes from the start of the file, begun at
            // 0xFFFF, so the app can tell the watch holds exactly these blocks.
            held[i] = PacketUtil.crc16(epo, i * BLOCK, BLOCK, 0xFFFF);
        }
        // The start is in GPS hours, as in the file's first three bytes.
        WatchTools.install(watch).setEpoStatus(firstBlock * 6, held);

        BackgroundTestSupport.pickWatch(watch);
        // it is sent the blocks after those, up to 72 hours from now in whole blocks
        long currentHour = LocationUtil.getTimeSinceGpsEpoch() / 3600;
        // Hours are counted since the GPS epoch, like the file's start.
        int heldEndHour = (firstBlock + held.length) * 6;
        // With currentHour = 6k + r, firstBlock is k - 1 and heldEndHour is 6k + 60, so lacking =
        // ceil((12 + r) / 6): 2 blocks when r is 0, otherwise 3.
        int lacking = (int) Math.ceil((currentHour + 72 - heldEndHour) / 6.0);
        WatchFiles files = WatchFiles.install(watch);
        waitForBlocks(files, lacking);
        // The last block sent is the file's block just after the held ones plus the lacking ones.
        assertArrayEquals(block(held.length + lacking - 1), files.file(WatchFiles.FILE_EPO));
        // and nothing more in the next two minutes
        runTransfers(files, lacking + 1, 120000);
        assertEquals(lacking, files.count(WatchFiles.FILE_EPO));
    }

    /**
     * Puts an EPO file on the server covering the coming days from the six-hour block before the
     * current one (its first three bytes hold its start as a GPS hour), places a watch with its own
     * GPS, starts the service and waits until the phone keeps the file.
     */
    private void startWithEpoOnTheServer(String phone) throws Exception {
        StandInServer server = DeviceTestSupport.logIn(phone);
        // The six-hour block before the current one, counted from the GPS epoch.
        firstBlock = (int) (LocationUtil.getTimeSinceGpsEpoch() / 3600 / 6) - 1;
        // Sixteen blocks are 96 hours, more than the 72 hours after now plus the block before.
        epo = new byte[16 * BLOCK];
        for (int i = 0; i < epo.length; i++) {
            // Each block gets its own offset (7 per block), so a block sent from the wrong place
            // fails the comparison.
            epo[i] = (byte) (i / BLOCK * 7 + i % 13);
        }
        int hour = firstBlock * 6;
        // The start hour in three bytes, lowest first: hour 0x0A1B2C is stored as 2C 1B 0A.
        epo[0] = (byte) hour;
        epo[1] = (byte) (hour >> 8);
        epo[2] = (byte) (hour >> 16);
        File dir = new File(server.getFilesDir(), "epo");
        dir.mkdirs();
        Files.write(new File(dir, "EPO_GPS_3_1.DAT").toPath(), epo);

        watch = ToolsTestSupport.placeWatch("WeLoop Neo", DeviceTestSupport.WATCH_NAME);
        watch.setFeatures("ABCDEHIKLMNOPQRTUmnW");
        service = BackgroundTestSupport.startMainService();
        final File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epos/data/EPO_GPS_3_1.DAT");
        DeviceTestSupport.waitFor("the EPO data kept on the phone", cached::exists);
        assertArrayEquals(epo, Files.readAllBytes(cached.toPath()));
    }

    /** The file's block at the index. */
    private byte[] block(int index) {
        return Arrays.copyOfRange(epo, index * BLOCK, (index + 1) * BLOCK);
    }

    private void waitForBlocks(WatchFiles files, int count) throws Exception {
        // No clock limit: the loop ends only on the count or after two minutes of wall time, and
        // the assert then shows how many came.
        runTransfers(files, count, Long.MAX_VALUE);
        assertTrue("waited in vain for " + count + " EPO blocks, got " + files.count(WatchFiles.FILE_EPO),
                files.count(WatchFiles.FILE_EPO) >= count);
    }

    /**
     * Runs the app until the watch has taken the given number of EPO blocks or the clock has moved
     * on by the given time: by a second at a time while the watch is idle, and by 10 ms while a
     * block is on its way (the app paces its packets and times the transfer out on that clock).
     */
    private void runTransfers(WatchFiles files, int count, long forMillis) throws Exception {
        // A wall-clock cap of two minutes, apart from forMillis, which is measured on the app's
        // clock.
        long end = System.currentTimeMillis() + 120000;
        long clockStart = SystemClock.uptimeMillis();
        long lastActivity = 0;
        long lastSeen = -1;
        while (files.count(WatchFiles.FILE_EPO) < count && SystemClock.uptimeMillis() - clockStart < forMillis
                && System.currentTimeMillis() < end) {
            BackgroundTestSupport.deliverServiceStarts(service);
            // Any file byte or any packet reaching the watch counts as activity.
            long seen = files.bytesReceived() + watch.received().size();
            if (seen != lastSeen) {
                lastSeen = seen;
                lastActivity = System.currentTimeMillis();
            }
            // The app counts as busy until 300 ms of wall time pass with nothing new at the watch.
            boolean busy = System.currentTimeMillis() - lastActivity < 300;
            ShadowLooper.idleMainLooper(busy ? 10 : 1000, TimeUnit.MILLISECONDS);
            // The sleep lets the app's and the watch's other threads run between steps.
            Thread.sleep(busy ? 2 : 20);
        }
    }
}

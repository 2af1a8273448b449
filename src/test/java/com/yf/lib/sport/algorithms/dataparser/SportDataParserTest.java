/*
 * Builds sport-record byte arrays by hand and checks what SportDataParser.parse returns from them.
 * container lays out the block table and block data, gpsRecord encodes one 24-byte GPS record,
 * concat joins records into one block, and shorts encodes 16-bit step values. The tests check that
 * step, GPS and lap blocks are decoded, that a GPS record earlier than the one before it cuts the
 * track short, and that a block length running past the end of the data stops parsing at that
 * block.
 */
package com.yf.lib.sport.algorithms.dataparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * A sport record from the watch is a table of typed blocks; SportDataParser reads each GPS record
 * of its GPS block into a BlockEntity and decodes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SportDataParserTest {

    /** Count byte, then per block a type byte and a little-endian int length, then the data. */
    private static byte[] container(int[] types, byte[][] blocks) {
        // The header takes 1 + 5 * n bytes, so three blocks give 16 header bytes. Block data
        // follows in the same order as the table entries, so each block starts at the header size
        // plus the lengths of the blocks before it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so the count byte holds at most 255 blocks.
        out.write(types.length);
        for (int i = 0; i < types.length; i++) {
            out.write(types[i]);
            // The length is written as 4 little-endian bytes. A 4-byte block gives 04 00 00 00.
            byte[] length = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(blocks[i].length).array();
            out.write(length, 0, 4);
        }
        for (byte[] block : blocks) {
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    /** One GPS record: time, latitude and longitude in 1e-7 degrees, altitude, accuracy, speed in 1e-4. */
    private static byte[] gpsRecord(int time, double lat, double lng, double alt, double acc, double speed) {
        // Six 4-byte ints make the 24-byte record. A latitude of 22.5431234 is stored as 225431234
        // and an altitude of 12.5 as 125000. Longitudes up to 180 give 1.8e9, which still fits in
        // an int.
        return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(time)
                .putInt((int) Math.round(lat * 10000000))
                .putInt((int) Math.round(lng * 10000000))
                .putInt((int) Math.round(alt * 10000))
                .putInt((int) Math.round(acc * 10000))
                .putInt((int) Math.round(speed * 10000))
                .array();
    }

    /**
     * Joins the parts in the given order, with nothing between them.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * The cast keeps the low 16 bits, so 65535 is written as FF FF. The first test expects it back
     * as 65535, which means the parser reads these values as unsigned.
     */
    private static byte[] shorts(int... values) {
        ByteBuffer bb = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            bb.putShort((short) v);
        }
        return bb.array();
    }

    @Test
    public void gpsStepAndLapBlocksAreDecoded() {
        // Two records five seconds apart. The second has a speed of 2.75, stored as 27500.
        byte[] gps = concat(
                gpsRecord(1500000000, 22.5431234, 113.9345678, 12.5, 3.25, 2.5),
                gpsRecord(1500000005, 22.5432000, 113.9346000, 13.0, 3.0, 2.75));
        // Two pairs of ints. The assertion on 290 shows that the second int of each pair is read
        // as the lap duration.
        byte[] laps = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(100000).putInt(300).putInt(100000).putInt(290).array();
        // Per the getters checked below, type 0 is the step block, 1 is GPS and 3 is laps.
        byte[] data = container(new int[]{0, 1, 3}, new byte[][]{shorts(80, 65535), gps, laps});

        SportDataEntity sport = SportDataParser.parse(data, 0, data.length);

        assertEquals(Arrays.asList(80, 65535), sport.getSpmEntities());
        List<GpsItemEntity> points = sport.getGpsItemEntities();
        assertEquals(2, points.size());
        GpsItemEntity first = points.get(0);
        assertEquals(1500000000L, first.getTimestampInSecond());
        // The tolerance of 1e-7 matches the 1e-7-degree scale of the stored integers.
        assertEquals(22.5431234, first.getLatitudeInDegree(), 1e-7);
        assertEquals(113.9345678, first.getLongitudeInDegree(), 1e-7);
        assertEquals(12.5, first.getAltitudeInMeter(), 1e-4);
        assertEquals(3.25f, first.getAccuracyInMeter(), 1e-4f);
        assertEquals(2.75f, points.get(1).getSpeedInMeterPerSecond(), 1e-4f);
        List<LapSpeedEntity> lapList = sport.getLapSpeedEntities();
        assertEquals(2, lapList.size());
        assertEquals(290, lapList.get(1).getDurationInSecond());
    }

    @Test
    public void aGpsRecordGoingBackInTimeEndsTheTrack() {
        // Timestamps 1000, 1010, 1005 and 1020: the third one goes back in time.
        byte[] gps = concat(
                gpsRecord(1000, 1, 1, 0, 0, 0),
                gpsRecord(1010, 1, 1, 0, 0, 0),
                gpsRecord(1005, 1, 1, 0, 0, 0),
                gpsRecord(1020, 1, 1, 0, 0, 0));
        byte[] data = container(new int[]{1}, new byte[][]{gps});

        List<GpsItemEntity> points = SportDataParser.parse(data, 0, data.length).getGpsItemEntities();

        // Only two points are kept. The record at 1005 ends the track, and the one at 1020 after
        // it is dropped too.
        assertEquals(2, points.size());
        assertEquals(1010L, points.get(1).getTimestampInSecond());
    }

    @Test
    public void aBlockLongerThanTheDataStopsParsingThere() {
        byte[] steps = shorts(10, 20);
        // With two blocks the header is 11 bytes. The GPS entry's type sits at offset 6 and its
        // length at offsets 7 to 10, and that length is overwritten next.
        byte[] data = container(new int[]{0, 1}, new byte[][]{steps, gpsRecord(1000, 1, 1, 0, 0, 0)});
        // The GPS block claims more bytes than are left.
        ByteBuffer.wrap(data, 7, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(400);

        SportDataEntity sport = SportDataParser.parse(data, 0, data.length);

        // The step block comes before the broken block, so it is still decoded.
        assertEquals(Arrays.asList(10, 20), sport.getSpmEntities());
        // The GPS list is left null rather than empty.
        assertNull(sport.getGpsItemEntities());
    }
}

// Stand-in for the watch (no device here): the day's data the stand-in watch hands the app when it
// syncs: today's totals, and the data sets (sport records, heart rate, GPS) pulled block by block.
package standin.watch;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * Today's totals answer command 0x90: steps, distance in cm and calories (little-endian ints),
 * then the active minutes (short). A data set is pulled with command 124 (set index, then an int
 * 0): the watch answers 124 with the block's address (4), size (2), the bytes left from that
 * address (4), its CRC-16 (2) and its state (1, 0 idle), all little endian, then sends the block
 * on the data channel. The app acknowledges with 125 (address, 1 for a good CRC); the watch
 * answers 125 with opcode 1 and moves on to the next block after a good one. A set handed over
 * whole is cleared, as the watch clears what it has synced; a block of size 0 means nothing left.
 * <p>
 * The static builders make a set's records (set 5: minutes, heart rates, days and labels; set 6:
 * the heart-rate stream; set 14: sport records) in the layouts that the app's readers take.
 */
public final class WatchDayData {

    public static final int CMD_TOTALS = 0x90;
    public static final int CMD_BLOCK = 124;
    public static final int CMD_BLOCK_ACK = 125;
    public static final int SET_SPORT = 5;
    public static final int SET_HEART_RATE = 6;
    public static final int SET_GPS = 14;

    private static final int BLOCK_SIZE = 2048;

    private static final Map<StandInWatch, WatchDayData> installed = new WeakHashMap<>();

    private final StandInWatch watch;
    private final Map<Integer, byte[]> sets = new HashMap<>();
    private int steps;
    private int distanceInCm;
    private int calories;
    private int activeMinutes;
    private int pullingSet = -1;
    private int blockAddress;
    private int blockSize;

    private WatchDayData(StandInWatch watch) {
        this.watch = watch;
    }

    /**
     * Makes the watch answer the sync commands (once per watch; later calls return the same data).
     */
    public static WatchDayData install(StandInWatch watch) {
        synchronized (installed) {
            WatchDayData data = installed.get(watch);
            if (data == null) {
                data = new WatchDayData(watch);
                installed.put(watch, data);
                final WatchDayData day = data;
                watch.on(CMD_TOTALS, (w, cmd, p) -> day.onTotals());
                watch.on(CMD_BLOCK, (w, cmd, p) -> day.onBlockRequest(p));
                watch.on(CMD_BLOCK_ACK, (w, cmd, p) -> day.onBlockAck(p));
            }
            return data;
        }
    }

    /** Today's totals as the watch counts them. */
    public synchronized WatchDayData setTotals(int steps, int distanceInCm, int calories, int activeMinutes) {
        this.steps = steps;
        this.distanceInCm = distanceInCm;
        this.calories = calories;
        this.activeMinutes = activeMinutes;
        return this;
    }

    /** The records of a data set that the next sync pulls. */
    public synchronized WatchDayData setData(int set, byte[] records) {
        sets.put(set, records.clone());
        return this;
    }

    /** The records of the set not yet synced (empty once the app has pulled them). */
    public synchronized byte[] data(int set) {
        byte[] records = sets.get(set);
        return records == null ? new byte[0] : records.clone();
    }

    // ------------------------------------------------------------ the records of the data sets
    // Little endian, in the layouts that the app's readers take; a set-5 or set-14 record is a
    // run of blocks, each its type, data length, CRC-16 of the data and the data (see block).

    /** A block: type (1), data length (4), CRC-16 of the data (2), then the data parts. */
    public static byte[] block(int type, byte[]... parts) {
        byte[] data = concat(parts);
        return ByteBuffer.allocate(7 + data.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) type)
                .putInt(data.length).putShort(WatchFiles.crc16(data, 0, data.length)).put(data).array();
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The zone of the watch's clock in quarter hours (the phone's). */
    private static byte zone(long second) {
        return (byte) (TimeZone.getDefault().getOffset(second * 1000) / 900000);
    }

    /** Set 5: the parse status (94), the state the next sync's parse starts from. */
    public static byte[] status(long lastSecond) {
        return block(94, le(76).put((byte) 1).putLong(lastSecond).array());
    }

    /**
     * Set 5: a minute (in a block 98) of a day (yyyyMMdd): its steps, calories (1/1000 kcal) and
     * distance (cm).
     */
    public static byte[] minute(long second, int steps, int calorie, int distanceInCm, int day) {
        return le(30).putLong(second).putInt(steps).putInt(0).putInt(calorie).putInt(distanceInCm)
                .putInt(day).put(zone(second)).put((byte) 0).array();
    }

    /** Set 5: a heart-rate reading (in a block 97). */
    public static byte[] heartRate(long second, int rate, int day) {
        return le(15).putLong(second).put((byte) rate).put((byte) 0).put(zone(second)).putInt(day).array();
    }

    /** Set 5: a day of the watch (block 95), from its first to its last second. */
    public static byte[] day(long start, long end, int day, boolean ended) {
        return block(95, le(21).putLong(start).putLong(end).putInt(day).put((byte) (ended ? 1 : 0)).array());
    }

    /**
     * Set 5: a label (block 99), what the watch made of a span: its mode (2 sleep, 4 run, 10 swim,
     * 12 strength, ...) and totals, then its own blocks (sleep, laps, extension, swim).
     */
    public static byte[] label(long start, int seconds, int mode, int steps, int calorie, int distanceInCm,
                               int day, byte[]... blocks) {
        return block(99, le(32).putLong(start).putInt(seconds).put(zone(start)).put(zone(start + seconds))
                .putShort((short) mode).putInt(steps).putInt(calorie).putInt(distanceInCm).putInt(day).array(),
                concat(blocks));
    }

    /**
     * A sleep label's block (93): the minutes awake, light and deep and the times woken, then the
     * stages as they follow each other: minutes from the start, length in minutes and stage (0
     * awake, 1 light, 2 deep), three numbers a stage.
     */
    public static byte[] sleep(long start, int awakeCount, int... stages) {
        int[] minutes = new int[3];
        ByteBuffer curve = le(stages.length / 3 * 5);
        for (int i = 0; i + 2 < stages.length; i += 3) {
            minutes[stages[i + 2]] += stages[i + 1];
            curve.putShort((short) stages[i]).putShort((short) stages[i + 1]).put((byte) stages[i + 2]);
        }
        return block(93, le(18).putLong(start).putShort((short) minutes[0]).putShort((short) minutes[1])
                .putShort((short) minutes[2]).putShort((short) awakeCount).putShort((short) 0).array(), curve.array());
    }

    /** A sport label's laps (110): the distance (cm) and the seconds of each. */
    public static byte[] laps(int... distanceAndSeconds) {
        ByteBuffer laps = le(distanceAndSeconds.length * 4);
        for (int value : distanceAndSeconds) {
            laps.putInt(value);
        }
        return block(110, laps.array());
    }

    /**
     * A sport label's extension (88): the training seconds, and for strength training the highest
     * heart rate, the kinds of exercise and the sets.
     */
    public static byte[] extension(int mode, int seconds, int maxHeartRate, int kinds, int sets) {
        ByteBuffer extension = le(32);
        if (mode == 12) {
            extension.put((byte) maxHeartRate).put((byte) kinds).putShort((short) sets);
        }
        return block(88, extension.putInt(seconds).array());
    }

    /**
     * A swim's blocks, in its set-5 label and its set-14 record alike: the summary (112) of start,
     * seconds, calories (1/1000 kcal), pool length (cm), stroke (1 freestyle, ...) and lap count,
     * then the laps (111), the seconds, strokes and calories of each, three numbers a lap.
     */
    public static byte[] swim(long start, int seconds, int calorie, int poolInCm, int stroke, int... lapSecondsStrokesCalories) {
        int laps = lapSecondsStrokesCalories.length / 3;
        ByteBuffer summary = le(71).put((byte) 1).put((byte) 1).putLong(start).putInt(seconds).putInt(seconds)
                .putInt(calorie).putShort((short) (seconds * 10000L / Math.max(1, laps * poolInCm)))
                .putShort((short) laps).putInt(poolInCm).put((byte) stroke);
        ByteBuffer lapRecords = le(laps * 21);
        for (int i = 0; i < laps; i++) {
            int lapSeconds = lapSecondsStrokesCalories[i * 3];
            lapRecords.putShort((short) (lapSeconds * 10000 / poolInCm)).putInt(lapSeconds)
                    .putShort((short) lapSecondsStrokesCalories[i * 3 + 1]).putInt(lapSecondsStrokesCalories[i * 3 + 2])
                    .put((byte) stroke).put(new byte[8]);
        }
        return concat(block(112, summary.array()), block(111, lapRecords.array()));
    }

    /**
     * Set 6: heart rates as the watch streams them: 0xEB, a flag byte and the second (from
     * 2014-01-01 UTC) that the rates after it start at, one rate a second.
     */
    public static byte[] heartRateStream(long start, int... rates) {
        ByteBuffer stream = le(6 + rates.length).put((byte) 0xEB).put((byte) 0).putInt((int) (start - 1388534400L));
        for (int rate : rates) {
            stream.put((byte) rate);
        }
        return stream.array();
    }

    /** Set 14: its sport records, their count (2) and lengths (4 each), then the records. */
    public static byte[] records(byte[]... records) {
        ByteBuffer head = le(2 + records.length * 4).putShort((short) records.length);
        for (byte[] record : records) {
            head.putInt(record.length);
        }
        return concat(head.array(), concat(records));
    }

    /**
     * A set-14 record's summary (block 0x80): the watch's name, start, end, mode, distance and lap
     * length (cm; a swim's pool), seconds, lap count and calories (1/1000 kcal), then the mode's
     * own part: for strength training the kinds of exercise, the sets and the highest heart rate.
     */
    public static byte[] summary(String name, long start, long end, int mode, int distanceInCm, int lapInCm,
                                 int seconds, int laps, int calorie, int kinds, int sets, int maxHeartRate) {
        ByteBuffer summary = le(104).put((byte) 0).put(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 32))
                .putLong(start).putInt(lapInCm).put((byte) 0).put(zone(start)).putLong(end).put(zone(end))
                .put((byte) mode).put((byte) 0).putInt(distanceInCm).putInt(seconds).put((byte) laps)
                .putInt(calorie).put((byte) 0).putInt(0);
        if (mode == 12) {
            summary.putShort((short) kinds).putShort((short) sets).put((byte) maxHeartRate);
        }
        return block(0x80, summary.array());
    }

    /**
     * A set-14 record's laps (block 0x81): the second each ended, its seconds and distance (cm),
     * and for strength training then its group (the sets of one exercise share it), the exercise,
     * the highest heart rate, the seconds of rest and the calories (cal); three numbers a lap, or
     * eight for strength training.
     */
    public static byte[] recordLaps(int mode, long... laps) {
        int each = mode == 12 ? 8 : 3;
        ByteBuffer records = le(laps.length / each * (mode == 12 ? 49 : 28));
        for (int i = 0; i + each - 1 < laps.length; i += each) {
            records.put((byte) 0).putInt((int) laps[i]).put((byte) (i / each)).putInt((int) laps[i + 1]).putInt((int) laps[i + 2]);
            if (mode == 12) {
                records.put((byte) laps[i + 3]).put((byte) laps[i + 4]).put((byte) laps[i + 5]).putInt((int) laps[i + 1])
                        .putInt((int) laps[i + 6]).putInt((int) laps[i + 7]).put(new byte[6]);
            }
            records.put(new byte[14]);
        }
        return block(0x81, records.array());
    }

    private void onTotals() {
        ByteBuffer answer = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        synchronized (this) {
            answer.putInt(steps).putInt(distanceInCm).putInt(calories).putShort((short) activeMinutes);
        }
        watch.reply(CMD_TOTALS, answer.array());
    }

    private void onBlockRequest(byte[] p) {
        if (p.length < 1) {
            return;
        }
        byte[] block;
        ByteBuffer answer = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        synchronized (this) {
            int set = p[0] & 0xFF;
            if (set != pullingSet) {
                pullingSet = set;
                blockAddress = 0;
            }
            byte[] records = sets.containsKey(set) ? sets.get(set) : new byte[0];
            int left = Math.max(0, records.length - blockAddress);
            blockSize = Math.min(BLOCK_SIZE, left);
            block = Arrays.copyOfRange(records, blockAddress, blockAddress + blockSize);
            if (blockSize == 0) {
                pullingSet = -1;
            }
            answer.putInt(blockAddress).putShort((short) blockSize).putInt(left)
                    .putShort(WatchFiles.crc16(block, 0, block.length)).put((byte) 0);
        }
        watch.reply(CMD_BLOCK, answer.array());
        if (block.length > 0) {
            watch.sendData(block);
        }
    }

    private void onBlockAck(byte[] p) {
        if (p.length >= 5) {
            int address = ByteBuffer.wrap(p, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            synchronized (this) {
                if (p[4] == 1 && address == blockAddress && pullingSet != -1) {
                    blockAddress += blockSize;
                    byte[] records = sets.get(pullingSet);
                    if (records == null || blockAddress >= records.length) {
                        sets.remove(pullingSet);
                        pullingSet = -1;
                    }
                }
            }
        }
        watch.reply(CMD_BLOCK_ACK, new byte[]{1});
    }
}

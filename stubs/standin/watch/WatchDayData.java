// Stand-in for the watch (no device here): the day's data the stand-in watch hands the app when it
// syncs: today's totals, and the data sets (sport records, heart rate, GPS) pulled block by block.
package standin.watch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Today's totals answer command 0x90: steps, distance in cm and calories (little-endian ints),
 * then the active minutes (short). A data set is pulled with command 124 (set index, then an int
 * 0): the watch answers 124 with the block's address (4), size (2), the bytes left from that
 * address (4), its CRC-16 (2) and its state (1, 0 idle), all little endian, then sends the block
 * on the data channel. The app acknowledges with 125 (address, 1 for a good CRC); the watch
 * answers 125 with opcode 1 and moves on to the next block after a good one. A set handed over
 * whole is cleared, as the watch clears what it has synced; a block of size 0 means nothing left.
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

// Stand-in for the watch (no device here): how the stand-in watch takes the files the app sends it
// (business card, watch faces, firmware, font, EPO data) and keeps each one under its file index.
package standin.watch;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The file transfer of the watch. The app announces each block of up to 4096 bytes with command
 * 0x78: file index (1 byte), block offset (4), block size (2), bytes left from the offset (4) and
 * the block's CRC-16 (2), all little endian, the first block followed by extra data for some files.
 * The watch answers with its opcode and a second byte 1: opcode 0 asks for the block, 1 says it
 * already holds a block with that CRC. The block then comes on the data channel in frames of up to
 * 1200 bytes, each acknowledged on the data notify channel; once the whole block is in, the watch
 * answers 0x78 again: opcode 1 for a good CRC, 0 to have it sent again.
 */
public final class WatchFiles {

    private static final String TAG = "StandInWatch";

    public static final int CMD_FILE = 0x78;
    public static final int FILE_FONT = 0x00;
    public static final int FILE_UNICODE = 0x01;
    public static final int FILE_MY_CARD = 0x03;
    public static final int FILE_FIRMWARE = 0x07;
    public static final int FILE_WATCH_FACE_1 = 0x08;
    public static final int FILE_EPO = 0x0d;

    private static final int FRAME_SIZE = 1200;
    private static final int HEADER_SIZE = 13;

    private static final Map<StandInWatch, WatchFiles> installed = new WeakHashMap<>();

    /** Told of each file the watch has taken in whole. */
    public interface Listener {
        void onFile(int index, byte[] content, byte[] extra);
    }

    private final StandInWatch watch;
    private final Map<Integer, Transfer> transfers = new HashMap<>();
    private final Map<Integer, byte[]> files = new HashMap<>();
    private final Map<Integer, byte[]> extras = new HashMap<>();
    private final Map<Integer, Integer> counts = new HashMap<>();
    private Listener listener;
    private Transfer receiving;
    private long bytesReceived;

    private WatchFiles(StandInWatch watch) {
        this.watch = watch;
    }

    /**
     * Makes the watch take files (once per watch; later calls return the same receiver).
     */
    public static WatchFiles install(StandInWatch watch) {
        synchronized (installed) {
            WatchFiles files = installed.get(watch);
            if (files == null) {
                files = new WatchFiles(watch);
                installed.put(watch, files);
                final WatchFiles receiver = files;
                watch.on(CMD_FILE, (w, cmd, p) -> receiver.onHeader(p));
                watch.setDataHandler((w, chunk) -> receiver.onData(chunk));
            }
            return files;
        }
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The last file taken in whole under the index, or null. */
    public synchronized byte[] file(int index) {
        byte[] content = files.get(index);
        return content == null ? null : content.clone();
    }

    /** The extra data that came with the first block of the last file under the index. */
    public synchronized byte[] extra(int index) {
        byte[] extra = extras.get(index);
        return extra == null ? null : extra.clone();
    }

    /** How many times a file was taken in whole under the index (a file sent again counts again). */
    public synchronized int count(int index) {
        Integer count = counts.get(index);
        return count == null ? 0 : count;
    }

    /** All bytes that came on the data channel so far. */
    public synchronized long bytesReceived() {
        return bytesReceived;
    }

    private void onHeader(byte[] p) {
        if (p.length < HEADER_SIZE) {
            Log.w(TAG, "file header too short: " + p.length);
            return;
        }
        int index = p[0] & 0xFF;
        int offset = intAt(p, 1);
        int size = (p[5] & 0xFF) | (p[6] & 0xFF) << 8;
        int left = intAt(p, 7);
        short crc = (short) ((p[11] & 0xFF) | (p[12] & 0xFF) << 8);
        boolean have;
        synchronized (this) {
            int total = offset + left;
            Transfer t = transfers.get(index);
            if (t == null || t.data.length != total || (offset == 0 && !t.holds(offset, size, crc))) {
                t = new Transfer(index, total);
                transfers.put(index, t);
            }
            if (offset == 0) {
                // a new sending of the file: it is taken again once all its blocks are held
                t.delivered = false;
                if (p.length > HEADER_SIZE) {
                    t.extra = java.util.Arrays.copyOfRange(p, HEADER_SIZE, p.length);
                }
            }
            have = t.holds(offset, size, crc);
            if (have) {
                receiving = null;
            } else {
                t.startBlock(offset, size, crc);
                receiving = t;
            }
        }
        watch.reply(CMD_FILE, new byte[]{(byte) (have ? 1 : 0), 1});
        if (have) {
            checkComplete(index);
        }
    }

    private void onData(byte[] chunk) {
        boolean frameDone;
        boolean blockDone;
        boolean crcGood = false;
        int index;
        synchronized (this) {
            Transfer t = receiving;
            if (t == null) {
                Log.w(TAG, "file data with no block announced: " + chunk.length + " bytes");
                return;
            }
            bytesReceived += chunk.length;
            int room = t.blockSize - t.blockReceived;
            int n = Math.min(room, chunk.length);
            System.arraycopy(chunk, 0, t.data, t.blockOffset + t.blockReceived, n);
            t.blockReceived += n;
            t.sinceAck += n;
            blockDone = t.blockReceived >= t.blockSize;
            frameDone = blockDone || t.sinceAck >= FRAME_SIZE;
            if (frameDone) {
                t.sinceAck = 0;
            }
            if (blockDone) {
                crcGood = crc16(t.data, t.blockOffset, t.blockSize) == t.blockCrc;
                if (crcGood) {
                    t.good.add(t.blockOffset);
                }
                receiving = null;
            }
            index = t.index;
        }
        if (frameDone) {
            watch.sendData(new byte[]{(byte) CMD_FILE, 0, 1});
        }
        if (blockDone) {
            watch.reply(CMD_FILE, new byte[]{(byte) (crcGood ? 1 : 0), 1});
            checkComplete(index);
        }
    }

    private void checkComplete(int index) {
        Listener l;
        byte[] content;
        byte[] extra;
        synchronized (this) {
            Transfer t = transfers.get(index);
            if (t == null || !t.isComplete() || t.delivered) {
                return;
            }
            t.delivered = true;
            content = t.data.clone();
            extra = t.extra;
            files.put(index, content);
            extras.put(index, extra);
            counts.put(index, count(index) + 1);
            l = listener;
        }
        Log.i(TAG, "watch took file " + index + ": " + content.length + " bytes");
        if (l != null) {
            l.onFile(index, content, extra);
        }
    }

    private static int intAt(byte[] p, int at) {
        return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8 | (p[at + 2] & 0xFF) << 16 | (p[at + 3] & 0xFF) << 24;
    }

    /** The CRC-16 the app puts in a block header (seed 0xFFFF). */
    static short crc16(byte[] buf, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc = ((crc & 0x00FF) << 8 | (crc & 0xFF00) >> 8) ^ (buf[i] & 0x00FF);
            crc ^= ((crc & 0x00FF) >> 4);
            crc ^= (crc << 8) << 4;
            crc &= 0xFFFF;
            crc ^= (((crc & 0x00FF) << 4) << 1);
        }
        return (short) (crc & 0xFFFF);
    }

    /** One file on its way in. */
    private static final class Transfer {
        final int index;
        final byte[] data;
        final Set<Integer> good = new HashSet<>();
        byte[] extra;
        int blockOffset;
        int blockSize;
        short blockCrc;
        int blockReceived;
        int sinceAck;
        boolean delivered;

        Transfer(int index, int total) {
            this.index = index;
            this.data = new byte[Math.max(0, total)];
        }

        boolean holds(int offset, int size, short crc) {
            return good.contains(offset) && offset + size <= data.length && crc16(data, offset, size) == crc;
        }

        void startBlock(int offset, int size, short crc) {
            blockOffset = offset;
            blockSize = size;
            blockCrc = crc;
            blockReceived = 0;
            sinceAck = 0;
            good.remove(offset);
        }

        boolean isComplete() {
            for (int offset = 0; offset < data.length; offset += 4096) {
                if (!good.contains(offset)) {
                    return false;
                }
            }
            return true;
        }
    }
}

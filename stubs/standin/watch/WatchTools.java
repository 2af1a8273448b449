// Stand-in for the watch (no device here): the watch's side of the device tools: its watch faces,
// the keys of its music and camera screens, and what it reports of its EPO data.
package standin.watch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.WeakHashMap;

/**
 * Installs on a watch, next to {@link WatchFiles}: the faces it holds in its three slots (a face
 * sent to slot n is known by the first four bytes of its file, little endian), the face list
 * command (0x96), the EPO status command (0x9b), and the commands its keys send to the phone.
 */
public final class WatchTools {

    public static final int CMD_FACE_LIST = 0x96;
    public static final int CMD_EPO_INFO = 0x9b;
    public static final int CMD_MUSIC_KEY = 0x00;
    public static final int CMD_CAMERA_KEY = 0x01;

    /** Music keys as the watch sends them. */
    public static final int MUSIC_PLAY_PAUSE = 1;
    public static final int MUSIC_NEXT = 2;
    public static final int MUSIC_PREVIOUS = 3;

    /** No face in a slot. */
    public static final int NO_FACE = 0xFFFFFFFF;

    private static final WeakHashMap<StandInWatch, WatchTools> installed = new WeakHashMap<>();

    private final StandInWatch watch;
    private final int[] faces = {NO_FACE, NO_FACE, NO_FACE};
    private int epoHours;
    private short[] epoSegments = new short[0];

    private WatchTools(StandInWatch watch) {
        this.watch = watch;
    }

    /**
     * Makes the watch answer the tools' commands (once per watch; later calls return the same).
     */
    public static WatchTools install(StandInWatch watch) {
        synchronized (installed) {
            WatchTools tools = installed.get(watch);
            if (tools == null) {
                tools = new WatchTools(watch);
                installed.put(watch, tools);
                final WatchTools t = tools;
                WatchFiles.install(watch).setListener((index, content, extra) -> t.onFile(index, content));
                watch.on(CMD_FACE_LIST, (w, cmd, p) -> w.reply(cmd, t.faceList()));
                watch.on(CMD_EPO_INFO, (w, cmd, p) -> w.reply(cmd, t.epoInfo()));
            }
            return tools;
        }
    }

    /** The id of the face in the slot (0 to 2), or {@link #NO_FACE}. */
    public synchronized int face(int slot) {
        return faces[slot];
    }

    public synchronized void setFace(int slot, int id) {
        faces[slot] = id;
    }

    /**
     * What the watch reports of its EPO data: the hours it covers and the state of each segment.
     */
    public synchronized void setEpoStatus(int hours, short... segments) {
        epoHours = hours;
        epoSegments = segments.clone();
    }

    /** The watch's music key (play/pause, next or previous) pressed. */
    public void pressMusicKey(int key) {
        watch.sendCommand(CMD_MUSIC_KEY, new byte[]{(byte) key});
    }

    /** The shutter of the watch's camera screen pressed, the flash off. */
    public void pressShutter() {
        watch.sendCommand(CMD_CAMERA_KEY, new byte[]{0x04});
    }

    private void onFile(int index, byte[] content) {
        int slot = index - WatchFiles.FILE_WATCH_FACE_1;
        if (slot < 0 || slot > 2 || content.length < 4) {
            return;
        }
        int id = ByteBuffer.wrap(content, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        synchronized (this) {
            faces[slot] = id;
        }
    }

    private synchronized byte[] faceList() {
        ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        for (int id : faces) {
            b.putInt(id);
        }
        return b.array();
    }

    private synchronized byte[] epoInfo() {
        ByteBuffer b = ByteBuffer.allocate(4 + 2 * epoSegments.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt((epoHours & 0x00FFFFFF) | (epoSegments.length << 24));
        for (short s : epoSegments) {
            b.putShort(s);
        }
        return b.array();
    }

    @Override
    public String toString() {
        return "faces " + Arrays.toString(faces);
    }
}

// Stand-in for the watch's reader of the phone's notifications: a client of the Apple Notification
// Center Service (ANCS) that the phone offers the watch on its own GATT server.
package standin.watch;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the watch shows of the phone's notifications. Once linked to the phone's notification
 * service it subscribes to the Notification Source and Data Source; for each notification
 * announced as added it writes a Get Notification Attributes command (app identifier, title,
 * message) to the Control Point and keeps the answer that comes back on the Data Source, until
 * the notification is announced as removed.
 */
public class WatchNotifications {

    private static final String TAG = "StandInWatch";

    public static final UUID SERVICE = UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0");
    public static final UUID NOTIFICATION_SOURCE = UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD");
    public static final UUID CONTROL_POINT = UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9");
    public static final UUID DATA_SOURCE = UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte EVENT_ADDED = 0;
    private static final byte EVENT_REMOVED = 2;
    private static final byte GET_NOTIFICATION_ATTRIBUTES = 0;
    private static final byte APP_IDENTIFIER = 0;
    private static final byte TITLE = 1;
    private static final byte MESSAGE = 3;
    private static final int MAX_TITLE = 64;
    private static final int MAX_MESSAGE = 240;

    /** How the watch reaches the phone's notification service. */
    public interface PhoneLink {
        void writeDescriptor(UUID characteristic, UUID descriptor, byte[] value);

        void writeCharacteristic(UUID characteristic, byte[] value);
    }

    /** One notification on the watch's screen. */
    public static final class Shown {
        public final int uid;
        public final int category;
        public String appIdentifier;
        public String title;
        public String message;

        Shown(int uid, int category) {
            this.uid = uid;
            this.category = category;
        }

        @Override
        public String toString() {
            return "Shown{" + uid + ", category " + category + ", " + appIdentifier + ", " + title + ", " + message + "}";
        }
    }

    private final Map<Integer, Shown> shown = new LinkedHashMap<>();
    /** Notifications announced and not yet read, oldest first. */
    private final List<Shown> toRead = new ArrayList<>();
    private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
    private Shown reading;
    private PhoneLink link;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in watch notifications");
        t.setDaemon(true);
        return t;
    });

    /** The watch connects to the phone's notification service and subscribes to both sources. */
    public void link(final PhoneLink phone) {
        thread.execute(() -> {
            synchronized (this) {
                link = phone;
                shown.clear();
                toRead.clear();
                reading = null;
                answer.reset();
            }
            byte[] enable = {1, 0};
            phone.writeDescriptor(NOTIFICATION_SOURCE, CLIENT_CONFIG, enable);
            phone.writeDescriptor(DATA_SOURCE, CLIENT_CONFIG, enable);
        });
    }

    /** The phone notified a value on one of its characteristics. */
    public void onNotified(final UUID characteristic, byte[] value) {
        final byte[] copy = value == null ? new byte[0] : value.clone();
        thread.execute(() -> {
            if (NOTIFICATION_SOURCE.equals(characteristic)) {
                onNotificationSource(copy);
            } else if (DATA_SOURCE.equals(characteristic)) {
                onDataSource(copy);
            }
        });
    }

    /** The notifications the watch shows, oldest first. */
    public synchronized List<Shown> shown() {
        return new ArrayList<>(shown.values());
    }

    private void onNotificationSource(byte[] value) {
        if (value.length < 8) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        byte event = in.get();
        in.get();
        byte category = in.get();
        in.get();
        int uid = in.getInt();
        synchronized (this) {
            if (event == EVENT_REMOVED) {
                shown.remove(uid);
                toRead.removeIf(s -> s.uid == uid);
                if (reading == null || reading.uid != uid) {
                    return;
                }
                // gone before its attributes came: the phone will not answer for it
                reading = null;
            } else if (event == EVENT_ADDED) {
                toRead.add(new Shown(uid, category));
            } else {
                // ANCS also announces a notification that changed (event 1); this stub drops that
                // event, so a notification on the watch keeps the app, title and message it was
                // first read with.
                return;
            }
        }
        readNext();
    }

    /** Asks for the attributes of the next announced notification, one at a time. */
    private void readNext() {
        PhoneLink phone;
        Shown next;
        synchronized (this) {
            if (reading != null || toRead.isEmpty() || link == null) {
                return;
            }
            next = toRead.remove(0);
            reading = next;
            answer.reset();
            phone = link;
        }
        ByteBuffer command = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        command.put(GET_NOTIFICATION_ATTRIBUTES);
        command.putInt(next.uid);
        command.put(APP_IDENTIFIER);
        command.put(TITLE);
        command.putShort((short) MAX_TITLE);
        command.put(MESSAGE);
        command.putShort((short) MAX_MESSAGE);
        phone.writeCharacteristic(CONTROL_POINT, command.array());
    }

    /** The answer may come in several parts: it is read once all three attributes are in. */
    private void onDataSource(byte[] value) {
        synchronized (this) {
            if (reading == null) {
                return;
            }
            answer.write(value, 0, value.length);
            String[] attributes = parseAnswer(answer.toByteArray(), reading.uid);
            if (attributes == null) {
                return;
            }
            reading.appIdentifier = attributes[APP_IDENTIFIER];
            reading.title = attributes[TITLE];
            reading.message = attributes[MESSAGE];
            shown.put(reading.uid, reading);
            Log.i(TAG, "watch shows " + reading);
            reading = null;
        }
        readNext();
    }

    /** Attribute texts by id, or null while the answer is not complete. */
    private static String[] parseAnswer(byte[] bytes, int uid) {
        if (bytes.length < 5) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (in.get() != GET_NOTIFICATION_ATTRIBUTES || in.getInt() != uid) {
            return null;
        }
        String[] texts = new String[MESSAGE + 1];
        int read = 0;
        while (read < 3) {
            if (in.remaining() < 3) {
                return null;
            }
            int id = in.get();
            int length = in.getShort() & 0xFFFF;
            if (in.remaining() < length || id < 0 || id > MESSAGE) {
                return null;
            }
            byte[] text = new byte[length];
            in.get(text);
            texts[id] = new String(text, StandardCharsets.UTF_8);
            read++;
        }
        return texts;
    }
}

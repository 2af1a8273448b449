// Stand-in for the watch (no device here): a watch that offers the GATT services the app's
// Bluetooth code looks for and answers each command it is sent, on a thread of its own.
package standin.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The watch: its identity (name, model, serial, software revision, feature codes, battery), its
 * GATT database and its settings. The app writes command packets (command id, packets still to
 * come, up to 18 bytes) to the command channel; the watch joins them, hands the whole command to
 * the handler registered for its id and answers on the command notify channel in the same framing.
 * Raw data written to the data channel goes to the data handler. {@link WatchCommands} registers
 * the handlers of the settings commands; more can be added with {@link #on}.
 * <p>
 * A host places the watch where the app's Bluetooth finds it and calls {@link #attach} for each
 * GATT connection the app opens to it (under Robolectric: {@code RobolectricWatchHost} in the
 * tests).
 */
public class StandInWatch {

    private static final String TAG = "StandInWatch";

    public static final UUID CMD_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-77656C6F6F70");
    public static final UUID CMD_WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-77656C6F6F70");
    public static final UUID CMD_NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-77656C6F6F70");
    public static final UUID ALT_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-77757C7F7F70");
    public static final UUID ALT_WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-77757C7F7F70");
    public static final UUID DATA_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID DATA_WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID DATA_NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    static final UUID CLIENT_CONFIG = uuid16(0x2902);
    static final UUID GENERIC_ACCESS = uuid16(0x1800);
    static final UUID DEVICE_NAME = uuid16(0x2A00);
    static final UUID DEVICE_INFO = uuid16(0x180A);
    static final UUID MODEL_NUMBER = uuid16(0x2A24);
    static final UUID SERIAL_NUMBER = uuid16(0x2A25);
    static final UUID HARDWARE_REVISION = uuid16(0x2A27);
    static final UUID SOFTWARE_REVISION = uuid16(0x2A28);
    static final UUID BATTERY = uuid16(0x180F);
    static final UUID BATTERY_LEVEL = uuid16(0x2A19);

    private static final int PACKET_SIZE = 20;

    /** A command handler: the whole payload of one command the app sent. */
    public interface CommandHandler {
        void onCommand(StandInWatch watch, int cmd, byte[] payload);
    }

    /** Receives the raw chunks the app writes to the data channel. */
    public interface DataHandler {
        void onData(StandInWatch watch, byte[] chunk);
    }

    /** One command the app sent, joined from its packets. */
    public static final class Command {
        public final int id;
        public final byte[] payload;

        Command(int id, byte[] payload) {
            this.id = id;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return String.format("0x%02X %s", id, hex(payload));
        }
    }

    private final String address;
    private final String name;
    private final WatchSettings settings = new WatchSettings();
    private final WatchNotifications notifications = new WatchNotifications();
    private final Map<Integer, CommandHandler> handlers = new HashMap<>();
    private final List<Command> received = new ArrayList<>();
    private final Map<Integer, ByteArrayOutputStream> partial = new HashMap<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in watch");
        t.setDaemon(true);
        return t;
    });

    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic cmdNotify;
    private final BluetoothGattCharacteristic dataNotify;
    private final BluetoothGattCharacteristic deviceName;
    private final BluetoothGattCharacteristic modelNumber;
    private final BluetoothGattCharacteristic serialNumber;
    private final BluetoothGattCharacteristic softwareRevision;
    private final BluetoothGattCharacteristic hardwareRevision;
    private final BluetoothGattCharacteristic batteryLevel;

    private DataHandler dataHandler;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile boolean connected;
    private volatile int batteryReadStatus = BluetoothGatt.GATT_SUCCESS;

    /**
     * @param address the Bluetooth address, upper case ("C0:FF:EE:00:00:01")
     * @param name    the advertised name, model prefix and id ("WeLoop Now 3 A1B2")
     */
    public StandInWatch(String address, String name) {
        this.address = address;
        this.name = name;
        settings.setMac(address);

        BluetoothGattService gap = new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        deviceName = readable(gap, DEVICE_NAME);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        modelNumber = readable(info, MODEL_NUMBER);
        serialNumber = readable(info, SERIAL_NUMBER);
        softwareRevision = readable(info, SOFTWARE_REVISION);
        hardwareRevision = readable(info, HARDWARE_REVISION);
        BluetoothGattService battery = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryLevel = readable(battery, BATTERY_LEVEL);

        BluetoothGattService cmd = new BluetoothGattService(CMD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writable(cmd, CMD_WRITE);
        cmdNotify = notifying(cmd, CMD_NOTIFY);
        BluetoothGattService alt = new BluetoothGattService(ALT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writable(alt, ALT_WRITE);
        BluetoothGattService data = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writable(data, DATA_WRITE);
        dataNotify = notifying(data, DATA_NOTIFY);

        services.add(gap);
        services.add(info);
        services.add(battery);
        services.add(cmd);
        services.add(alt);
        services.add(data);

        deviceName.setValue(name);
        setModelNumber("WeLoop Neo");
        setSerialNumber(address.replace(":", ""));
        setSoftwareRevision("V 1.05");
        setFeatures("ABCDEHIKLMNOPQRTUmn");
        setBattery(80);
        WatchCommands.install(this);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public WatchSettings settings() {
        return settings;
    }

    /** The phone's notifications as the watch shows them. */
    public WatchNotifications notifications() {
        return notifications;
    }

    /** The model number the device information service reports ("WeLoop Neo"). */
    public StandInWatch setModelNumber(String model) {
        modelNumber.setValue(model);
        return this;
    }

    public StandInWatch setSerialNumber(String serial) {
        serialNumber.setValue(serial);
        return this;
    }

    /** "V 1.05", or with the algorithm version after a further space ("V 1.05 A3"). */
    public StandInWatch setSoftwareRevision(String revision) {
        softwareRevision.setValue(revision);
        return this;
    }

    /** The hardware revision: one feature code per character (K watch faces, L camera, ...). */
    public StandInWatch setFeatures(String codes) {
        hardwareRevision.setValue(codes);
        return this;
    }

    /** Battery level in percent, read from the battery service. */
    public StandInWatch setBattery(int percent) {
        batteryLevel.setValue(new byte[]{(byte) percent});
        return this;
    }

    /** The GATT status that its battery reads end with; a test may set a failure. */
    public StandInWatch setBatteryReadStatus(int status) {
        batteryReadStatus = status;
        return this;
    }

    /** Replaces the handler of a command id. */
    public synchronized void on(int cmd, CommandHandler handler) {
        handlers.put(cmd, handler);
    }

    public synchronized void setDataHandler(DataHandler handler) {
        dataHandler = handler;
    }

    /** The services the watch offers. */
    public List<BluetoothGattService> getServices() {
        return services;
    }

    /** The characteristics the app turns notifications on for. */
    public List<BluetoothGattCharacteristic> getNotifyingCharacteristics() {
        return Arrays.asList(cmdNotify, dataNotify);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Every command received so far, oldest first. */
    public synchronized List<Command> received() {
        return new ArrayList<>(received);
    }

    /** The latest command with the id, or null. */
    public synchronized Command lastCommand(int cmd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).id == cmd) {
                return received.get(i);
            }
        }
        return null;
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    /**
     * Takes a GATT connection the app opened to the watch: returns the callback the connection
     * must report to, which hands everything on to the app's callback from the watch's thread and
     * reads what the app writes. {@code linkUp} is run on the watch's thread to bring the link up
     * (it reports the connected state to the callback).
     */
    public BluetoothGattCallback attach(BluetoothGatt gatt, BluetoothGattCallback appCallback, Runnable linkUp) {
        this.gatt = gatt;
        this.app = appCallback;
        synchronized (this) {
            partial.clear();
        }
        thread.execute(linkUp);
        return new Link(gatt, appCallback);
    }

    /** Answers a command: the payload in packets of the command framing on the notify channel. */
    public void reply(int cmd, byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }
        int body = PACKET_SIZE - 2;
        int count = Math.max(1, (payload.length + body - 1) / body);
        for (int i = 0; i < count; i++) {
            int from = i * body;
            int len = Math.min(body, payload.length - from);
            byte[] packet = new byte[2 + len];
            packet[0] = (byte) cmd;
            packet[1] = (byte) (count - 1 - i);
            System.arraycopy(payload, from, packet, 2, len);
            notifyApp(cmdNotify, packet);
        }
    }

    /** The short answer of a setting command: status 1 (done). */
    public void ack(int cmd) {
        reply(cmd, new byte[]{1});
    }

    /** A command the watch starts itself (find phone, camera and music keys, ...). */
    public void sendCommand(int cmd, byte[] payload) {
        reply(cmd, payload);
    }

    /** Raw data on the data notify channel, in 20-byte chunks. */
    public void sendData(byte[] data) {
        for (int from = 0; from < data.length; from += PACKET_SIZE) {
            notifyApp(dataNotify, Arrays.copyOfRange(data, from, Math.min(data.length, from + PACKET_SIZE)));
        }
    }

    private void notifyApp(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        thread.execute(() -> {
            BluetoothGattCallback callback = app;
            if (!connected || callback == null) {
                return;
            }
            characteristic.setValue(value);
            callback.onCharacteristicChanged(gatt, characteristic);
        });
    }

    private void onWritten(UUID uuid, byte[] packet) {
        if (packet == null || packet.length == 0) {
            return;
        }
        if (DATA_WRITE.equals(uuid)) {
            DataHandler handler;
            synchronized (this) {
                handler = dataHandler;
            }
            if (handler != null) {
                handler.onData(this, packet);
            }
            return;
        }
        if (packet.length < 2) {
            return;
        }
        // Packets on the alternate channel carry a sequence byte after the count.
        int header = ALT_WRITE.equals(uuid) && packet.length > 2 ? 3 : 2;
        int cmd = packet[0] & 0xFF;
        int remaining = packet[1] & 0xFF;
        byte[] whole;
        CommandHandler handler;
        synchronized (this) {
            ByteArrayOutputStream buffer = partial.get(cmd);
            if (buffer == null) {
                buffer = new ByteArrayOutputStream();
                partial.put(cmd, buffer);
            }
            buffer.write(packet, header, packet.length - header);
            if (remaining != 0) {
                return;
            }
            partial.remove(cmd);
            whole = buffer.toByteArray();
            received.add(new Command(cmd, whole));
            handler = handlers.get(cmd);
        }
        Log.i(TAG, "watch got " + new Command(cmd, whole));
        if (handler != null) {
            handler.onCommand(this, cmd, whole);
        }
    }

    /**
     * The callback the app's GATT connection reports to: reads what the app writes, and hands
     * every event on to the app from the watch's thread, as a phone's Bluetooth stack does.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;
        private final BluetoothGattCallback appCallback;

        Link(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
            this.linkGatt = gatt;
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            thread.execute(() -> {
                if (gatt == linkGatt) {
                    connected = newState == BluetoothProfile.STATE_CONNECTED;
                }
                appCallback.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            thread.execute(() -> appCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final int answer = BATTERY_LEVEL.equals(c.getUuid()) ? batteryReadStatus : status;
            thread.execute(() -> appCallback.onCharacteristicRead(g, c, answer));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // The app reuses the characteristic for its next packet, so the value is taken now.
            final byte[] value = c.getValue() == null ? null : c.getValue().clone();
            final UUID uuid = c.getUuid();
            thread.execute(() -> {
                onWritten(uuid, value);
                appCallback.onCharacteristicWrite(g, c, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            thread.execute(() -> appCallback.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            thread.execute(() -> appCallback.onMtuChanged(g, mtu, status));
        }
    }

    private static BluetoothGattCharacteristic readable(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(c);
        return c;
    }

    private static BluetoothGattCharacteristic writable(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        return c;
    }

    private static BluetoothGattCharacteristic notifying(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

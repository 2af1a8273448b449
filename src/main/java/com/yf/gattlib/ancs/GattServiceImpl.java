/*
 * Serves phone notifications to a watch through a GATT service with three characteristics. The
 * broadcast observer feeds onNotification, which assigns or reuses a uid for each app-and-id key,
 * stores the content under the contents lock, posts an AncsEvent on the bus and, if the watch has
 * subscribed, queues an 8-byte announcement. Writes to the Control Point go through
 * answerControlPoint, and its reply is queued for the Data Source. Every outgoing value is split
 * into MTU-sized chunks in a per-device queue with only one chunk in flight: sendNext starts it
 * and onNotificationSent moves on. Losing the connection drops that device's subscription, MTU and
 * queue.
 */
package com.yf.gattlib.ancs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.broadcast.EventObserver;
import com.yf.gattlib.notification.NotificationBroadcaster;
import com.yf.gattlib.notification.NotificationMessage;
import com.yf.lib.bt.server.ancs.AncsContent;
import com.yf.lib.bt.server.ancs.AncsEvent;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The phone's notification service for the watch, in the form of the Apple Notification Center
 * Service (ANCS), which the watch reads as it does on an iPhone.
 * <p>
 * Each notification the app hands on ({@link NotificationBroadcaster}) gets a uid and is announced
 * on the Notification Source characteristic (event added, modified or removed, category, uid).
 * The watch then writes a Get Notification Attributes command to the Control Point, and the
 * attributes it asks for come back on the Data Source characteristic.
 */
public class GattServiceImpl extends BluetoothGattServerCallback {

    private static final String TAG = "GattServiceImpl";

    public static final UUID SERVICE_UUID = UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0");
    public static final UUID NOTIFICATION_SOURCE_UUID = UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD");
    public static final UUID CONTROL_POINT_UUID = UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9");
    public static final UUID DATA_SOURCE_UUID = UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final byte EVENT_ADDED = 0;
    static final byte EVENT_MODIFIED = 1;
    static final byte EVENT_REMOVED = 2;

    static final byte CATEGORY_OTHER = 0;
    static final byte CATEGORY_INCOMING_CALL = 1;
    static final byte CATEGORY_SOCIAL = 4;

    /**
     * The only command id answerControlPoint accepts. In the command, title, subtitle and message
     * ids are each followed by a two-byte maximum length; the app identifier id is not.
     */
    static final byte COMMAND_GET_NOTIFICATION_ATTRIBUTES = 0;
    static final byte ATTRIBUTE_APP_IDENTIFIER = 0;
    static final byte ATTRIBUTE_TITLE = 1;
    static final byte ATTRIBUTE_SUBTITLE = 2;
    static final byte ATTRIBUTE_MESSAGE = 3;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Cap on the contents map. Posting past it evicts the oldest uids, and a later Control Point
     * command for one of them is answered with an error.
     */
    private static final int MAX_KEPT = 64;

    private final Context context;
    private final BluetoothGattServer server;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notificationSource;
    private final BluetoothGattCharacteristic dataSource;

    /**
     * Only this address receives announcements. sendNotificationSource reads it once into a local,
     * so the null check and the send use the same value.
     */
    private volatile String deviceAddress;
    /**
     * Addresses that enabled notifications on the Notification Source descriptor; guarded by its
     * own lock.
     */
    private final Set<String> subscribedToNotifications = new HashSet<>();
    /**
     * Negotiated MTU for each address; when there is no entry, notify assumes the default of 23.
     */
    private final Map<String, Integer> mtus = new HashMap<>();
    /**
     * Next uid for a new key. It starts at 1, changes only inside the contents lock and is never
     * handed out twice.
     */
    private int nextUid = 1;
    /** Notifications the watch can still ask for, by uid, oldest first. */
    private final Map<Integer, AncsContent> contents = new LinkedHashMap<>();
    /** The uid of each posted notification, by app and id there. */
    private final Map<String, Integer> uids = new HashMap<>();
    /** Chunks still to be notified, by device; the first of each is on its way. */
    private final Map<String, LinkedList<Chunk>> outgoing = new HashMap<>();

    /**
     * One notification's worth of bytes, plus the characteristic it must be set on before sending;
     * one queue can mix Notification Source and Data Source chunks.
     */
    private static class Chunk {
        final BluetoothGattCharacteristic characteristic;
        final byte[] value;

        Chunk(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    /**
     * The method is expected in params[0] and is compared only against METHOD_REMOVED; broadcasts
     * with fewer than two params, or with something other than a NotificationMessage second, are
     * ignored.
     */
    private final EventObserver notificationObserver = new EventObserver() {
        @Override
        public void onEvent(String event, Object... params) {
            if (params.length >= 2 && params[1] instanceof NotificationMessage) {
                onNotification((String) params[0], (NotificationMessage) params[1]);
            }
        }
    };

    /**
     * Starts observing notifications right away, so release() must follow to stop it. A null
     * server is accepted: events are still posted on the bus, but no announcement is sent.
     */
    public GattServiceImpl(Context context, BluetoothGattServer server) {
        this.context = context;
        this.server = server;
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notificationSource = new BluetoothGattCharacteristic(NOTIFICATION_SOURCE_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notificationSource.addDescriptor(newClientConfig());
        BluetoothGattCharacteristic controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        dataSource = new BluetoothGattCharacteristic(DATA_SOURCE_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        dataSource.addDescriptor(newClientConfig());
        service.addCharacteristic(notificationSource);
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(dataSource);
        BroadcastManager.getInstance().addObserver(NotificationBroadcaster.EVENT_NOTIFICATION, notificationObserver);
    }

    private static BluetoothGattDescriptor newClientConfig() {
        return new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    }

    public BluetoothGattService getService() {
        return service;
    }

    /**
     * The watch the notifications are for.
     */
    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    /**
     * Stops handing notifications on.
     */
    public void release() {
        BroadcastManager.getInstance().removeObserver(NotificationBroadcaster.EVENT_NOTIFICATION, notificationObserver);
    }

    /**
     * A null name falls through to isEmpty because equals is called on the literal, so it gives
     * other; any non-empty name other than the phone app gives social.
     */
    static byte categoryOf(String packageName) {
        if ("com.android.phone".equals(packageName)) {
            return CATEGORY_INCOMING_CALL;
        }
        if (TextUtils.isEmpty(packageName)) {
            return CATEGORY_OTHER;
        }
        return CATEGORY_SOCIAL;
    }

    void onNotification(String method, NotificationMessage message) {
        // For example, package com.android.phone with id 100001 gives com.android.phone/100001, so
        // the same id from two apps gets two uids.
        String key = message.packageName + "/" + message.id;
        AncsContent content;
        byte event;
        // uids, contents and nextUid are read and changed together under this one lock.
        synchronized (contents) {
            if (NotificationBroadcaster.METHOD_REMOVED.equals(method)) {
                Integer uid = uids.remove(key);
                // A removal for a key that was never posted, or was already removed, returns
                // before anything reaches the bus or the watch.
                if (uid == null) {
                    return;
                }
                content = contents.remove(uid);
                // A uid whose content was already evicted is forgotten silently, without a removal
                // announcement.
                if (content == null) {
                    return;
                }
                event = EVENT_REMOVED;
            } else {
                // A repost of the same app and id keeps its uid and is announced as modified.
                Integer known = uids.get(key);
                int uid = known != null ? known : nextUid++;
                uids.put(key, uid);
                content = new AncsContent(uid, categoryOf(message.packageName), message.packageName,
                        message.title, message.message);
                contents.put(uid, content);
                // Eviction follows the LinkedHashMap's insertion order, so the first uid put goes
                // first; a repost replaces the value but keeps its uid's original position.
                while (contents.size() > MAX_KEPT) {
                    contents.remove(contents.keySet().iterator().next());
                }
                event = known != null ? EVENT_MODIFIED : EVENT_ADDED;
            }
        }
        // Runs outside the lock; the bus sees every event even when no watch is subscribed or the
        // server is null.
        BusProvider.getBus().post(new AncsEvent(content, event));
        sendNotificationSource(event, content);
    }

    /**
     * Event id, event flags, category id, category count and the uid (little-endian).
     */
    static byte[] encodeNotificationSource(byte event, AncsContent content) {
        // For an added call with uid 5 this gives 0, 0, 1, 1, 5, 0, 0, 0, with the uid's low byte
        // first.
        ByteBuffer bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(event);
        bb.put((byte) 0);
        bb.put(content.category);
        bb.put((byte) 1);
        bb.putInt(content.uid);
        return bb.array();
    }

    private void sendNotificationSource(byte event, AncsContent content) {
        String address = deviceAddress;
        if (server == null || address == null) {
            return;
        }
        // Announcements go out only after the watch has enabled them; Data Source replies are not
        // gated this way.
        synchronized (subscribedToNotifications) {
            if (!subscribedToNotifications.contains(address)) {
                return;
            }
        }
        notify(address, notificationSource, encodeNotificationSource(event, content));
    }

    /**
     * Splits the value into chunks of the MTU minus the 3-byte ATT header and appends them to the
     * device's queue. Sending starts here only if the queue was empty; otherwise the chunk in
     * flight pulls these in through onNotificationSent. Example: with no MTU known a chunk is 20
     * bytes, so a 45-byte answer goes as 20, 20 and 5. An empty value adds nothing, and an invalid
     * address queues nothing.
     */
    private void notify(String address, BluetoothGattCharacteristic characteristic, byte[] value) {
        BluetoothDevice device = findDevice(address);
        if (device == null) {
            return;
        }
        Integer mtu;
        synchronized (mtus) {
            mtu = mtus.get(address);
        }
        int chunk = (mtu == null ? 23 : mtu) - 3;
        boolean idle;
        synchronized (outgoing) {
            LinkedList<Chunk> queue = outgoing.get(address);
            if (queue == null) {
                queue = new LinkedList<>();
                outgoing.put(address, queue);
            }
            // idle is read under the same lock as the appends, so only one of two concurrent
            // callers can see an empty queue and start a send.
            idle = queue.isEmpty();
            for (int offset = 0; offset < value.length; offset += chunk) {
                byte[] part = new byte[Math.min(chunk, value.length - offset)];
                System.arraycopy(value, offset, part, 0, part.length);
                queue.add(new Chunk(characteristic, part));
            }
        }
        if (idle) {
            sendNext(device);
        }
    }

    /**
     * Sends the first chunk waiting for the device. One notification goes at a time: the next
     * goes from {@link #onNotificationSent}. A chunk the server doesn't take is dropped.
     */
    private void sendNext(BluetoothDevice device) {
        // Loops only past failures. An accepted chunk returns and waits for the callback; a chunk
        // that throws SecurityException is logged and dropped too, and the loop ends when the
        // queue is empty.
        while (true) {
            Chunk chunk;
            synchronized (outgoing) {
                LinkedList<Chunk> queue = outgoing.get(device.getAddress());
                // peek, not poll: the chunk stays at the head while in flight, which marks the
                // queue busy for notify and is what onNotificationSent later removes.
                chunk = queue == null ? null : queue.peek();
            }
            if (chunk == null) {
                return;
            }
            try {
                // The notify sends the characteristic's current value, so setValue must come right
                // before it.
                chunk.characteristic.setValue(chunk.value);
                if (server.notifyCharacteristicChanged(device, chunk.characteristic, false)) {
                    return;
                }
            } catch (SecurityException e) {
                Logger.error(TAG, "notify, " + e.getMessage());
            }
            dropFirst(device);
        }
    }

    private void dropFirst(BluetoothDevice device) {
        synchronized (outgoing) {
            LinkedList<Chunk> queue = outgoing.get(device.getAddress());
            if (queue != null) {
                queue.poll();
            }
        }
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        // Drops the head whatever the status, so a chunk is never resent, then starts the next.
        dropFirst(device);
        sendNext(device);
    }

    /**
     * Returns null when there is no adapter or the string is not a valid Bluetooth address.
     */
    private BluetoothDevice findDevice(String address) {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !android.bluetooth.BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    /**
     * Answers a Get Notification Attributes command: command id, uid, then each attribute asked
     * for as id, little-endian length and UTF-8 text. Title, subtitle and message carry the most
     * bytes the watch takes. Returns null for an unknown uid or command.
     */
    byte[] answerControlPoint(byte[] command) {
        // Five bytes is the minimum: the command id plus a four-byte uid. Example: 0, 7, 0, 0, 0,
        // 1, 10, 0 asks uid 7 for its title, cut to 10 bytes.
        if (command == null || command.length < 5 || command[0] != COMMAND_GET_NOTIFICATION_ATTRIBUTES) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the command id, which was already checked.
        in.get();
        int uid = in.getInt();
        AncsContent content;
        synchronized (contents) {
            content = contents.get(uid);
        }
        if (content == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The reply repeats the command id and the uid, written byte by byte in little-endian
        // order.
        out.write(COMMAND_GET_NOTIFICATION_ATTRIBUTES);
        out.write(uid & 0xff);
        out.write((uid >> 8) & 0xff);
        out.write((uid >> 16) & 0xff);
        out.write((uid >> 24) & 0xff);
        // Each remaining byte is read as an attribute id. Title, subtitle and message take two
        // more bytes; other ids take none, so the bytes after an unknown id are read as further
        // ids.
        while (in.hasRemaining()) {
            byte attribute = in.get();
            String text;
            int max = Integer.MAX_VALUE;
            switch (attribute) {
                case ATTRIBUTE_APP_IDENTIFIER:
                    text = content.appIdentifier;
                    break;
                case ATTRIBUTE_TITLE:
                case ATTRIBUTE_SUBTITLE:
                case ATTRIBUTE_MESSAGE:
                    // A title, subtitle or message id without its two length bytes fails the whole
                    // command.
                    if (in.remaining() < 2) {
                        return null;
                    }
                    // Masked so the length reads unsigned, 0 to 65535; a maximum of 0 gives empty
                    // text.
                    max = in.getShort() & 0xffff;
                    text = attribute == ATTRIBUTE_TITLE ? content.title
                            : attribute == ATTRIBUTE_MESSAGE ? content.message : "";
                    break;
                default:
                    // Unknown ids are still echoed, with zero length.
                    text = "";
                    break;
            }
            // A null field goes out as zero-length text; the app identifier keeps max at
            // Integer.MAX_VALUE and so is never cut.
            byte[] bytes = cut(text == null ? "" : text, max);
            out.write(attribute);
            out.write(bytes.length & 0xff);
            out.write((bytes.length >> 8) & 0xff);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * The UTF-8 bytes of the text, at most max of them, not cutting a character in two.
     */
    private static byte[] cut(String text, int max) {
        byte[] bytes = text.getBytes(UTF8);
        if (bytes.length <= max) {
            return bytes;
        }
        // Example: Alice with max 3 gives Ali. The text aé is the bytes 61, C3, A9; with max 2,
        // end lands on A9, a continuation byte (top bits 10), so it steps back to 1 and only a is
        // kept.
        int end = max;
        // bytes[end] stays in range because this branch runs only when the text is longer than
        // max.
        while (end > 0 && (bytes[end] & 0xC0) == 0x80) {
            end--;
        }
        byte[] cut = new byte[end];
        System.arraycopy(bytes, 0, cut, 0, end);
        return cut;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        // Any state but connected, including connecting or disconnecting, clears the device's
        // subscription, MTU and pending chunks, so after reconnecting the watch has the default
        // MTU and must subscribe again.
        if (newState != android.bluetooth.BluetoothProfile.STATE_CONNECTED) {
            synchronized (subscribedToNotifications) {
                subscribedToNotifications.remove(device.getAddress());
            }
            synchronized (mtus) {
                mtus.remove(device.getAddress());
            }
            synchronized (outgoing) {
                outgoing.remove(device.getAddress());
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        synchronized (mtus) {
            // Later notify calls split by this size; chunks already queued keep their old size.
            mtus.put(device.getAddress(), mtu);
        }
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Only the Notification Source subscription is tracked; writes to other descriptors are
        // acknowledged but change nothing here.
        if (CLIENT_CONFIG_UUID.equals(descriptor.getUuid())
                && NOTIFICATION_SOURCE_UUID.equals(descriptor.getCharacteristic().getUuid())) {
            // Bit 0 of the first byte turns notifications on: 01 00 subscribes, while 00 00, an
            // empty value or null unsubscribes.
            boolean on = value != null && value.length > 0 && (value[0] & 0x01) != 0;
            synchronized (subscribedToNotifications) {
                if (on) {
                    subscribedToNotifications.add(device.getAddress());
                } else {
                    subscribedToNotifications.remove(device.getAddress());
                }
            }
        }
        if (responseNeeded && server != null) {
            // Any descriptor write that asks for a response gets success, with the written value
            // echoed.
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                             boolean responseNeeded, int offset, byte[] value) {
        // Writes to other characteristics get no response from this method.
        if (!CONTROL_POINT_UUID.equals(characteristic.getUuid())) {
            return;
        }
        byte[] answer = answerControlPoint(value);
        if (responseNeeded && server != null) {
            // 0xA2 is ANCS' "invalid parameter" error.
            server.sendResponse(device, requestId, answer == null ? 0xA2 : BluetoothGatt.GATT_SUCCESS, offset, null);
        }
        // The reply is queued after the write response is sent, and goes out on the Data Source
        // without checking the watch's subscription to it.
        if (answer != null) {
            notify(device.getAddress(), dataSource, answer);
        }
    }
}

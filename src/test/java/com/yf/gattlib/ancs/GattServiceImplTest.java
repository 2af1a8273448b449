package com.yf.gattlib.ancs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.yf.gattlib.e.GattServerManager;

import com.yf.gattlib.notification.NotificationBroadcaster;
import com.yf.gattlib.notification.NotificationMessage;
import com.yf.lib.bt.server.ancs.AncsEvent;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A notification handed on by the app (as the firewall does for a call) is served to the watch
 * over ANCS: announced, then read back attribute by attribute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattServiceImplTest {

    private GattServiceImpl service;
    private final List<AncsEvent> events = new ArrayList<>();
    private final Object eventListener = new Object() {
        @Subscribe
        public void onAncsEvent(AncsEvent event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() {
        service = new GattServiceImpl(RuntimeEnvironment.getApplication(), null);
        BusProvider.getBus().register(eventListener);
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(eventListener);
        service.release();
    }

    private static NotificationMessage call() {
        NotificationMessage message = new NotificationMessage();
        message.id = 100001;
        message.packageName = "com.android.phone";
        message.title = "Alice";
        message.message = "13800138000";
        message.type = 1;
        return message;
    }

    /** Get Notification Attributes: command 0, uid, app id, title (max 3 bytes), message (max 64). */
    private static byte[] getAttributes(int uid) {
        return new byte[]{0, (byte) uid, 0, 0, 0, 0, 1, 3, 0, 3, 64, 0};
    }

    @Test
    public void aPostedCallIsAnnouncedAndItsAttributesAreServed() {
        NotificationBroadcaster.broadcastNotification(call(), "posted");

        assertEquals(1, events.size());
        AncsEvent event = events.get(0);
        assertEquals(GattServiceImpl.EVENT_ADDED, event.flag);
        assertEquals(GattServiceImpl.CATEGORY_INCOMING_CALL, event.content.category);
        assertArrayEquals(new byte[]{0, 0, 1, 1, (byte) event.content.uid, 0, 0, 0},
                GattServiceImpl.encodeNotificationSource(event.flag, event.content));

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(0);
        expected.write(event.content.uid);
        expected.write(0);
        expected.write(0);
        expected.write(0);
        byte[] app = "com.android.phone".getBytes(StandardCharsets.UTF_8);
        expected.write(0);
        expected.write(app.length);
        expected.write(0);
        expected.write(app, 0, app.length);
        expected.write(1);
        expected.write(3);
        expected.write(0);
        expected.write("Ali".getBytes(StandardCharsets.UTF_8), 0, 3);
        byte[] number = "13800138000".getBytes(StandardCharsets.UTF_8);
        expected.write(3);
        expected.write(number.length);
        expected.write(0);
        expected.write(number, 0, number.length);
        assertArrayEquals(expected.toByteArray(), service.answerControlPoint(getAttributes(event.content.uid)));
    }

    @Test
    public void aRemovedNotificationIsAnnouncedAndCanNoLongerBeRead() {
        NotificationBroadcaster.broadcastNotification(call(), "posted");
        int uid = events.get(0).content.uid;

        NotificationBroadcaster.broadcastNotification(call(), "removed");

        assertEquals(2, events.size());
        assertEquals(GattServiceImpl.EVENT_REMOVED, events.get(1).flag);
        assertEquals(uid, events.get(1).content.uid);
        assertNull(service.answerControlPoint(getAttributes(uid)));
    }

    @Test
    public void aRepostedNotificationKeepsItsUidAndIsAnnouncedAsModified() {
        NotificationBroadcaster.broadcastNotification(call(), "posted");
        NotificationMessage again = call();
        again.title = "Bob";
        NotificationBroadcaster.broadcastNotification(again, "posted");

        assertEquals(2, events.size());
        assertEquals(GattServiceImpl.EVENT_MODIFIED, events.get(1).flag);
        assertEquals(events.get(0).content.uid, events.get(1).content.uid);
        NotificationBroadcaster.broadcastNotification(call(), "removed");
        assertEquals(GattServiceImpl.EVENT_REMOVED, events.get(2).flag);
        assertNull(service.answerControlPoint(getAttributes(events.get(0).content.uid)));
    }

    @Test
    public void removingANotificationThatWasNeverPostedAnnouncesNothing() {
        NotificationBroadcaster.broadcastNotification(call(), "removed");

        assertEquals(0, events.size());
    }

    /** The phone's GATT server, which takes each notification it is given; they are kept in order. */
    @Implements(BluetoothGattServer.class)
    public static class RecordingGattServer extends ShadowBluetoothGattServer {
        static final List<byte[]> notified = new ArrayList<>();

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device,
                                                      BluetoothGattCharacteristic characteristic, boolean confirm) {
            notified.add(characteristic.getValue());
            return true;
        }
    }

    @Test
    @Config(shadows = RecordingGattServer.class)
    public void aLongAnswerGoesToTheWatchOneChunkAtATime() {
        RecordingGattServer.notified.clear();
        Application app = RuntimeEnvironment.getApplication();
        GattServerManager manager = new GattServerManager(false);
        manager.start(app, (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE));
        service.release();
        service = new GattServiceImpl(app, manager.getGattServer());
        manager.addService(service);
        BluetoothGattServerCallback callback =
                ((ShadowBluetoothGattServer) Shadow.extract(manager.getGattServer())).getGattServerCallback();
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        NotificationMessage message = call();
        message.message = "A message longer than one twenty-byte chunk";
        NotificationBroadcaster.broadcastNotification(message, "posted");
        byte[] command = getAttributes(events.get(0).content.uid);
        byte[] answer = service.answerControlPoint(command);

        callback.onCharacteristicWriteRequest(watch, 1,
                service.getService().getCharacteristic(GattServiceImpl.CONTROL_POINT_UUID), false, false, 0, command);

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int sent = 1; received.size() < answer.length; sent++) {
            assertEquals(sent, RecordingGattServer.notified.size());
            byte[] chunk = RecordingGattServer.notified.get(sent - 1);
            received.write(chunk, 0, chunk.length);
            callback.onNotificationSent(watch, BluetoothGatt.GATT_SUCCESS);
        }
        assertArrayEquals(answer, received.toByteArray());
    }
}

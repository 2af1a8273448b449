/*
 * Checks GattServiceImpl without Bluetooth: a NotificationMessage is broadcast, the AncsEvent the
 * service posts on the bus is collected, and the Notification Source bytes and the Control Point
 * reply are built by the package-private encoders and compared byte by byte. The service has a
 * null server, so nothing is sent, and each test starts with a new service and an empty event
 * list. The assertions right after each broadcast expect its event to be on the list already.
 */
package com.yf.gattlib.ancs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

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
import org.robolectric.RuntimeEnvironment;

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
    /**
     * Registered on the bus in setUp; keeps every AncsEvent in order, so index 0 belongs to the
     * first broadcast.
     */
    private final Object eventListener = new Object() {
        @Subscribe
        public void onAncsEvent(AncsEvent event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() {
        // With a null server, sendNotificationSource returns early, but the bus post still
        // happens.
        service = new GattServiceImpl(RuntimeEnvironment.getApplication(), null);
        BusProvider.getBus().register(eventListener);
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(eventListener);
        // Removes the service's broadcast observer; without it, a service from an earlier test
        // would also post an AncsEvent for later broadcasts, and events.size() would count it.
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
        // Only the uid's low byte is set, so this works for uids below 256; the trailing pairs are
        // the little-endian maximum lengths 3 and 64.
        return new byte[]{0, (byte) uid, 0, 0, 0, 0, 1, 3, 0, 3, 64, 0};
    }

    @Test
    public void aPostedCallIsAnnouncedAndItsAttributesAreServed() {
        NotificationBroadcaster.broadcastNotification(call(), "posted");

        assertEquals(1, events.size());
        AncsEvent event = events.get(0);
        assertEquals(GattServiceImpl.EVENT_ADDED, event.flag);
        assertEquals(GattServiceImpl.CATEGORY_INCOMING_CALL, event.content.category);
        // Added, no flags, incoming call, count 1, then the uid in little-endian order.
        assertArrayEquals(new byte[]{0, 0, 1, 1, (byte) event.content.uid, 0, 0, 0},
                GattServiceImpl.encodeNotificationSource(event.flag, event.content));

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(0);
        expected.write(event.content.uid);
        expected.write(0);
        expected.write(0);
        expected.write(0);
        byte[] app = "com.android.phone".getBytes(StandardCharsets.UTF_8);
        // App identifier: id 0, then its 17-byte length, low byte first; it is never cut.
        expected.write(0);
        expected.write(app.length);
        expected.write(0);
        expected.write(app, 0, app.length);
        expected.write(1);
        expected.write(3);
        expected.write(0);
        // The title is cut to its three-byte maximum, so Alice becomes Ali.
        expected.write("Ali".getBytes(StandardCharsets.UTF_8), 0, 3);
        byte[] number = "13800138000".getBytes(StandardCharsets.UTF_8);
        // The 11-digit message fits within 64 bytes, so it comes whole.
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
        // Once the content is removed, the same command is answered with null, which the write
        // callback turns into an error response.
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
        // The repost replaced the content under the same uid; removing it afterwards makes that
        // uid unreadable.
        assertEquals(events.get(0).content.uid, events.get(1).content.uid);
        NotificationBroadcaster.broadcastNotification(call(), "removed");
        assertEquals(GattServiceImpl.EVENT_REMOVED, events.get(2).flag);
        assertNull(service.answerControlPoint(getAttributes(events.get(0).content.uid)));
    }

    @Test
    public void removingANotificationThatWasNeverPostedAnnouncesNothing() {
        NotificationBroadcaster.broadcastNotification(call(), "removed");

        // The unknown key returns before either the bus post or the announcement.
        assertEquals(0, events.size());
    }
}

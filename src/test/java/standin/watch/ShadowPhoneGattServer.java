// Joins the phone's GATT server on Robolectric's Bluetooth shadows to the stand-in watches in range:
// each links to the notification service the app offers on it and gets what the app notifies.
// A test takes it with @Config(shadows = ShadowPhoneGattServer.class).
package standin.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(BluetoothGattServer.class)
public class ShadowPhoneGattServer extends ShadowBluetoothGattServer {

    private static final AtomicInteger requestIds = new AtomicInteger();
    /** The watches a notification is on its way to. */
    private final Set<String> sending = ConcurrentHashMap.newKeySet();

    /** Once the app offers the notification service, every watch in range links to it. */
    @Implementation
    @Override
    protected boolean addService(BluetoothGattService service) {
        boolean added = super.addService(service);
        if (WatchNotifications.SERVICE.equals(service.getUuid())) {
            for (StandInWatch watch : RobolectricWatchHost.placedWatches()) {
                watch.notifications().link(new Link(watch.getAddress()));
            }
        }
        return added;
    }

    /**
     * A notification or indication to a connected watch reaches it, and the server says so on
     * the main thread. Until then, as the Bluetooth stack does, it takes no other for that watch.
     */
    @Implementation
    protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                                  boolean confirm) {
        for (StandInWatch watch : RobolectricWatchHost.placedWatches()) {
            if (watch.getAddress().equalsIgnoreCase(device.getAddress())) {
                if (!sending.add(watch.getAddress())) {
                    return false;
                }
                watch.notifications().onNotified(characteristic.getUuid(), characteristic.getValue());
                new Handler(Looper.getMainLooper()).post(() -> {
                    sending.remove(watch.getAddress());
                    BluetoothGattServerCallback callback = getGattServerCallback();
                    if (callback != null) {
                        callback.onNotificationSent(device, BluetoothGatt.GATT_SUCCESS);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /** The watch's writes, as the server's callback gets them from a connected client. */
    private class Link implements WatchNotifications.PhoneLink {
        private final BluetoothDevice device;

        Link(String address) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }

        private BluetoothGattCharacteristic find(UUID uuid) {
            BluetoothGattService service = getService(WatchNotifications.SERVICE);
            return service == null ? null : service.getCharacteristic(uuid);
        }

        @Override
        public void writeDescriptor(UUID characteristic, UUID descriptor, byte[] value) {
            BluetoothGattCharacteristic c = find(characteristic);
            BluetoothGattServerCallback callback = getGattServerCallback();
            if (c == null || c.getDescriptor(descriptor) == null || callback == null) {
                return;
            }
            BluetoothGattDescriptor d = c.getDescriptor(descriptor);
            callback.onDescriptorWriteRequest(device, requestIds.incrementAndGet(), d, false, true, 0, value);
        }

        @Override
        public void writeCharacteristic(UUID characteristic, byte[] value) {
            BluetoothGattCharacteristic c = find(characteristic);
            BluetoothGattServerCallback callback = getGattServerCallback();
            if (c == null || callback == null) {
                return;
            }
            callback.onCharacteristicWriteRequest(device, requestIds.incrementAndGet(), c, false, true, 0, value);
        }
    }
}

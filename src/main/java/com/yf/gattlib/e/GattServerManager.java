/*
 * Owns one BluetoothGattServer and the GattServiceImpl instances offered on it. start opens the
 * server with a single callback that forwards each server event to every added service, in the
 * order they were added; each service filters by its own UUIDs. addService needs a successful
 * start, and stop releases and forgets the services before closing the server. Posting connection
 * changes on the bus is chosen once, in the constructor.
 */
package com.yf.gattlib.e;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.yf.gattlib.ancs.GattServiceImpl;
import com.yf.lib.bt.server.GattServerConnectEvent;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's GATT server, which the watch connects to for the services the phone offers it.
 * Server events go to each added service; connection changes are posted on the bus as
 * {@link GattServerConnectEvent} when the manager is made to post them.
 */
public class GattServerManager {

    private static final String TAG = "GattServerManager";

    private final boolean postConnectEvents;
    /**
     * Copy-on-write, so the callback's loops iterate a snapshot, and stop clearing the list during
     * a callback does not throw ConcurrentModificationException.
     */
    private final List<GattServiceImpl> services = new CopyOnWriteArrayList<>();
    /**
     * Volatile, and each method reads it once into a local, since stop can null it while another
     * thread is using it.
     */
    private volatile BluetoothGattServer gattServer;
    private volatile boolean running;

    public GattServerManager(boolean postConnectEvents) {
        this.postConnectEvents = postConnectEvents;
    }

    /**
     * Opens the server. The manager counts as running from here until {@link #stop()}, also when
     * the server could not be opened. Returns whether it was opened.
     */
    public boolean start(Context context, BluetoothManager bluetoothManager) {
        running = true;
        try {
            // callback is a field initializer, so it already exists when start runs, even though
            // it is declared further down.
            gattServer = bluetoothManager.openGattServer(context, callback);
        } catch (SecurityException e) {
            Logger.error(TAG, "open gatt server, " + e.getMessage());
            gattServer = null;
        }
        // A null from openGattServer and a caught SecurityException both return false.
        return gattServer != null;
    }

    public BluetoothGattServer getGattServer() {
        return gattServer;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Offers the service on the server.
     *
     * @throws IllegalStateException when the server is not open
     */
    public void addService(GattServiceImpl service) {
        BluetoothGattServer server = gattServer;
        if (server == null) {
            throw new IllegalStateException("GATT server is not open");
        }
        // The service joins the forwarding list before the server learns of it, so the server's
        // onServiceAdded callback for it is forwarded to it too.
        services.add(service);
        server.addService(service.getService());
    }

    /**
     * Drops every connection to the server.
     */
    public void disconnectAll() {
        BluetoothGattServer server = gattServer;
        if (server == null) {
            return;
        }
        try {
            // Any RuntimeException, SecurityException included, ends the loop, and the devices
            // after the failing one stay connected.
            for (BluetoothDevice device : server.getConnectedDevices()) {
                server.cancelConnection(device);
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "disconnect all, " + e.getMessage());
        }
    }

    public void stop() {
        // Services are released first so none keeps handing notifications on; the field is nulled
        // before closing, so addService and getGattServer then see no server.
        running = false;
        for (GattServiceImpl service : services) {
            service.release();
        }
        services.clear();
        BluetoothGattServer server = gattServer;
        gattServer = null;
        if (server != null) {
            try {
                server.clearServices();
                server.close();
            } catch (SecurityException e) {
                Logger.error(TAG, "close gatt server, " + e.getMessage());
            }
        }
    }

    private final BluetoothGattServerCallback callback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // Services update their per-device state before the event is posted on the bus.
            for (GattServiceImpl service : services) {
                service.onConnectionStateChange(device, status, newState);
            }
            if (postConnectEvents) {
                BusProvider.getBus().post(new GattServerConnectEvent(device, newState));
            }
            Logger.debug(TAG, "connection " + device + " " + (newState == BluetoothProfile.STATE_CONNECTED));
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            // GattServiceImpl does not override onServiceAdded, onCharacteristicReadRequest or
            // onDescriptorReadRequest, so these forwards reach the base callback's methods.
            for (GattServiceImpl s : services) {
                s.onServiceAdded(status, service);
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            for (GattServiceImpl s : services) {
                s.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                 boolean responseNeeded, int offset, byte[] value) {
            // Every service gets every write; GattServiceImpl acts only on its Control Point.
            for (GattServiceImpl s : services) {
                s.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            }
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattDescriptor descriptor) {
            for (GattServiceImpl s : services) {
                s.onDescriptorReadRequest(device, requestId, offset, descriptor);
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            for (GattServiceImpl s : services) {
                s.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            }
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            for (GattServiceImpl s : services) {
                s.onMtuChanged(device, mtu);
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            // Drives each service's one-chunk-at-a-time queue for the device.
            for (GattServiceImpl s : services) {
                s.onNotificationSent(device, status);
            }
        }
    };
}

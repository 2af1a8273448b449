// Places the stand-in watch on Robolectric's Bluetooth shadows: it shows up in LE scans and takes
// the GATT connections the app opens to its address.
package standin.watch;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * All state is static, so a placed watch keeps advertising into later tests until takeAway is
 * called for it.
 */
public final class RobolectricWatchHost {

    /** How often a watch that is not connected advertises. */
    private static final long ADVERTISING_INTERVAL_MS = 100;

    /**
     * Watches in range, each with its advertising thread. The test thread and
     * ShadowPhoneGattServer both reach this map, so every access holds its lock.
     */
    private static final Map<StandInWatch, Thread> advertisers = new HashMap<>();

    private RobolectricWatchHost() {
    }

    /**
     * Switches the phone's Bluetooth on with the app's Bluetooth permissions granted, and makes the
     * watch advertise: scans started before or after find it, and a GATT connection to its address
     * reaches it.
     */
    public static void place(Application app, final StandInWatch watch) {
        // Without these grants, the app's runtime permission checks fail before it scans or
        // connects.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        BluetoothDevice device = adapter.getRemoteDevice(watch.getAddress());
        shadowOf(device).setName(watch.getName());
        // Every connectGatt the app makes to this address runs connect, once per BluetoothGatt.
        shadowOf(device).setGattConnectionInterceptor(gatt -> connect(watch, gatt));

        // Built once, so every report carries RSSI -50 dBm and the timestamp taken at placing.
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement(watch.getName())),
                -50, SystemClock.elapsedRealtimeNanos());
        final ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Scans with no filter at all find it at once; every running scan hears it advertise.
        scanner.addScanResult(result);
        // Scans that the added result does not reach, such as ones started with filters, hear the
        // watch through this thread. Their callbacks run on this thread, not on the main looper.
        Thread advertiser = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    if (!watch.isConnected()) {
                        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                            if (scan.scanCallback() != null) {
                                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                            }
                        }
                    }
                    // The interrupt from takeAway usually lands in the sleep. One that lands
                    // between sleeps ends the loop at the while check.
                    Thread.sleep(ADVERTISING_INTERVAL_MS);
                }
            } catch (InterruptedException e) {
                // taken away
            }
        }, "stand-in watch advertising");
        // As a daemon, an advertiser that is never taken away cannot keep the test JVM from
        // exiting.
        advertiser.setDaemon(true);
        synchronized (advertisers) {
            advertisers.put(watch, advertiser);
        }
        advertiser.start();
    }

    /** The watches in range (placed and not taken away). */
    static List<StandInWatch> placedWatches() {
        synchronized (advertisers) {
            // A copy, so callers iterate without the lock while watches are placed or taken away.
            return new ArrayList<>(advertisers.keySet());
        }
    }

    /**
     * The watch goes out of range: it stops advertising and every open connection to it reports
     * the link dropped.
     */
    public static void takeAway(StandInWatch watch) {
        Thread advertiser;
        synchronized (advertisers) {
            advertiser = advertisers.remove(watch);
        }
        // Null for a watch that was never placed or is already taken away. Its open links are
        // still dropped below.
        if (advertiser != null) {
            advertiser.interrupt();
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.getAddress());
        // Only connected links get the drop. connect replaced each link's callback with the
        // watch's, so the drop reaches the watch first and the app through it.
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            if (shadow.isConnected()) {
                shadow.notifyDisconnection(watch.getAddress());
            }
        }
    }

    private static void connect(StandInWatch watch, BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        // Set up before any link comes up, so the app's service discovery and notification
        // switches find them.
        for (BluetoothGattService service : watch.getServices()) {
            shadow.addDiscoverableService(service);
        }
        for (BluetoothGattCharacteristic characteristic : watch.getNotifyingCharacteristics()) {
            shadow.allowCharacteristicNotification(characteristic);
        }
        // Read before it is replaced below. The watch gets it so it can pass events on to the app.
        BluetoothGattCallback app = shadow.getGattCallback();
        // The link comes up only once the watch's callback is in place: otherwise the app may hear
        // of the connection past the watch, which then never sees its link up and drops its answers.
        final CountDownLatch callbackSet = new CountDownLatch(1);
        // The watch must not run this on this thread inside attach. The latch opens only after
        // setGattCallback returns, so that would wait forever.
        shadow.setGattCallback(watch.attach(gatt, app, () -> {
            try {
                callbackSet.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadow.notifyConnection(watch.getAddress());
        }));
        callbackSet.countDown();
    }

    /** Flags (general discoverable, LE only) and the complete local name. */
    private static byte[] advertisement(String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        // 0x06 is LE General Discoverable (0x02) plus BR/EDR not supported (0x04). The 0x09 below
        // is the Complete Local Name type.
        out.write(0x06);
        out.write(text.length + 1);
        out.write(0x09);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}

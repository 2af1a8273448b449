/*
 * Bluetooth GATT callback that prepares a device's transfer characteristics and then carries data
 * both ways. setupCharacteristics must succeed first: it finds the rx characteristic in the
 * transfer service, then enables notifications on the notify characteristic and on the
 * battery-level characteristic. Each enable blocks on a shared lock until onDescriptorWrite or a
 * one-second timeout releases it. Incoming notify-characteristic values go to the ResultCallback
 * listener with the device address, while battery-level values become device commands through
 * dispatchEvent. writeRx sends outgoing bytes in chunks on the calling thread, pausing writeDelay
 * between chunks and retrying failed writes; writeDelay adapts and carries over from one call to
 * the next.
 */
package com.yf.lib.bluetooth.transaction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.YfBtRequest;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.GattUuids;
import com.yf.lib.bluetooth.protocol.exception.WrappedProtocolException;
import com.yf.lib.bluetooth.protocol2.ResultCallback;
import com.yf.lib.bluetooth.protocol2.SyncTimeouts;
import com.yf.lib.bluetooth.util.SleepUtil;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleWriteCallback extends BluetoothGattCallback {
    private final UUID transferServiceUuid;
    private final UUID rxUuid;
    private final UUID notifyUuid;
    /**
     * Set by setupCharacteristics; while it is null, writeRx throws instead of writing.
     */
    private BluetoothGattCharacteristic rxCharacteristic;
    private final DeviceContext device;
    private ResultCallback listener;

    /**
     * Captured during setup and passed to the listener with every notify payload.
     */
    private String deviceAddress;
    /**
     * Floor that writeDelay is never lowered past once it is above it; taken from the default sync
     * timeout.
     */
    private final int minDelay;

    /**
     * Monitor shared by enableNotificationSync, which waits on it, and onDescriptorWrite, which
     * notifies it; the empty array only serves as an object to lock on.
     */
    private final byte[] lock = new byte[0];
    /**
     * Pause passed to SleepUtil.sleepFor between chunks; the initializer is overwritten in the
     * constructor, and the value then rises or falls in steps of 5 across writeRx calls.
     */
    private int writeDelay = 60;

    public BleWriteCallback(@NonNull DeviceContext device,
            @NonNull UUID transferServiceUuid,
            @NonNull UUID rxUuid,
            @NonNull UUID notifyUuid) {
        this.device = device;
        this.transferServiceUuid = transferServiceUuid;
        this.rxUuid = rxUuid;
        this.notifyUuid = notifyUuid;
        minDelay = SyncTimeouts.getDefaultTimeout();
        writeDelay = SyncTimeouts.getShortTimeout();
    }

    public boolean accept(@NonNull DeviceContext device) {
        return true;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns false at the first missing piece (gatt, transfer service, rx characteristic, or
     * either notification), so a true result means every step succeeded; it blocks for up to one
     * second per notification.
     */
    public boolean setupCharacteristics(@NonNull DeviceContext device) {
        final BluetoothGatt gatt = device.getGatt();
        if (gatt == null) {
            return false;
        }

        Logger.debug("RxBleCallback", " onServicesDiscovered() transferServiceUuid = " + transferServiceUuid);
        final BluetoothGattService rxService = gatt.getService(transferServiceUuid);
        Logger.debug("RxBleCallback", " rxService = " + rxService);
        if (rxService == null) {
            return false;
        }

        rxCharacteristic = null;
        deviceAddress = gatt.getDevice().getAddress();
        rxCharacteristic = rxService.getCharacteristic(rxUuid);
        if (rxCharacteristic == null) {
            return false;
        }

        // Writes do not wait for the peripheral to acknowledge, so writeRx paces chunks itself
        // with writeDelay.
        rxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        Logger.debug("RxBleCallback", " address = " + deviceAddress + " rxUuid = " + rxCharacteristic.getUuid());

        // The transfer notification is enabled before the battery one; if it fails, the battery
        // notification is not attempted.
        if (!enableNotificationSync(gatt, transferServiceUuid, notifyUuid)) {
            return false;
        }

        if (!enableNotificationSync(gatt, GattUuids.BATTERY_SERVICE, GattUuids.BATTERY_LEVEL)) {
            return false;
        }

        return true;
    }

    /**
     * Enables a notification in two steps: the local setCharacteristicNotification call, then a
     * write of ENABLE_NOTIFICATION_VALUE to the client config descriptor. It returns false for a
     * missing service, characteristic or descriptor, a refused enable, a SecurityException or an
     * interrupt. Otherwise it returns true once the wait ends, whether onDescriptorWrite woke it
     * or the one second ran out.
     */
    private boolean enableNotificationSync(BluetoothGatt gatt, UUID serviceUuid, UUID notifyCharacteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        Logger.debug("RxBleCallback", "enableNotificationSync service= " + serviceUuid + ", ch = " + notifyCharacteristicUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic ch = service.getCharacteristic(notifyCharacteristicUuid);
        if (ch == null) {
            return false;
        }

        boolean enableNotification;

        try {
            enableNotification = gatt.setCharacteristicNotification(ch, true);
            Logger.debug("RxBleCallback", "enableNotificationSync enableNotification= " + enableNotification);
        } catch (SecurityException e) {
            return false;
        }

        if (!enableNotification) {
            return false;
        }

        BluetoothGattDescriptor clientConfig = ch.getDescriptor(GattUuids.CLIENT_CONFIG_DESCRIPTOR);

        // The monitor is taken before writeDescriptor, so onDescriptorWrite cannot call notify
        // until wait has released the lock; without this, a fast callback could notify before the
        // wait and leave it to time out.
        synchronized (lock) {
            if (null != clientConfig) {
                try {
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(clientConfig);
                    // released by onDescriptorWrite, or after one second
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    Logger.error("RxBleCallback", "enableNotificationSync " + notifyCharacteristicUuid + ", exception: " + e.getMessage());
                    return false;
                } catch (SecurityException e) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
            BluetoothGattDescriptor descriptor,
            int status) {
        Logger.debug("RxBleCallback", "onDescriptorWrite " + status);
        // Wakes the waiting thread for any descriptor and any status; the status is only logged.
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Byte 1 of the value selects the event; for example, [x, 3] sends onRunning. A null value or
     * one shorter than 2 bytes gives action 0, and that action, like any value outside 1 to 6,
     * sends nothing.
     */
    private void dispatchEvent(byte[] value) {
        Logger.warn("RxBleCallback", "设备的电量值 =   " + Arrays.toString(value));
        byte action = 0;
        if (value != null && value.length >= 2) {
            action = value[1];
        }

        switch (action) {
            case 1:
                device.sendCommand(new YfBtRequest(CommandType.onIosWakeUp, null, null));
                break;

            case 2:
                device.sendCommand(new YfBtRequest(CommandType.onBeginRunning, null, null));
                break;

            case 3:
                device.sendCommand(new YfBtRequest(CommandType.onRunning, null, null));
                break;

            case 4:
                device.sendCommand(new YfBtRequest(CommandType.onEndRunning, null, null));
                break;

            case 5:
                device.sendCommand(new YfBtRequest(CommandType.onRequestWeather, null, null));
                break;

            case 6:
                device.sendCommand(new YfBtRequest(CommandType.onAutoSync, null, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic,
            int status) {
        Logger.debug("RxBleCallback", " onCharacteristicRead() onReceive characteristic.getValue = " + BytesUtil.toHex(characteristic.getValue()));
        // Only battery-level reads are acted on; other reads are just logged.
        if (characteristic.getUuid().equals(GattUuids.BATTERY_LEVEL)) {
            dispatchEvent(characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic) {
        String value = BytesUtil.toHex(characteristic.getValue());
        Logger.debug("RxBleCallback", " onCharacteristicChanged() onReceive characteristic.getValue = " + value);
        Log.e("RxBleCallback", " ----> onCharacteristicChanged() onReceive characteristic.getValue = " + value);

        Logger.writeToSdCard("RxBleCallback", "receive value<" + BytesUtil.toHex(characteristic.getValue()) + ">");
        Logger.writeToSdCard("RxBleCallback", "device id<" + device.getDeviceId() + ">");

        UUID currentUuid = characteristic.getUuid();
        // If no listener is set, a notify-characteristic value falls through to the battery check
        // and is dropped, unless the notify UUID is the battery level itself.
        if (currentUuid.equals(notifyUuid) && listener != null) {
            listener.onData(characteristic.getValue(), deviceAddress);
        } else if (currentUuid.equals(GattUuids.BATTERY_LEVEL)) {
            dispatchEvent(characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only logs; writeRx does not wait for this callback between chunks.
        super.onCharacteristicWrite(gatt, characteristic, status);

        Logger.debug("RxBleCallback", " onCharacteristicWrite() status = " + status +
                ", value = " + BytesUtil.toHex(characteristic.getValue()));
    }

    /**
     * Precondition: setupCharacteristics has succeeded and the device is connected. The value is
     * cut into pieces by BytesUtil.split with the given chunk size, and each piece is written in
     * order while the caller's thread sleeps between them. It throws WrappedProtocolException for
     * a missing characteristic, a disconnect, a null gatt, a chunk that still fails after retries,
     * or a SecurityException; chunks sent before the throw stay sent.
     */
    public void writeRx(byte[] value, int chunk) throws WrappedProtocolException {
        if (rxCharacteristic == null) {
            throw new WrappedProtocolException("No rx characteristic");
        }

        if (!device.isConnected()) {
            throw new WrappedProtocolException("Disconnected!!!");
        }

        List<byte[]> values = BytesUtil.split(value, chunk);

        Logger.info("RxBleCallback", "writeRx, values.size = " + values.size());

        BluetoothGatt gatt = device.getGatt();
        if (gatt == null) {
            throw new WrappedProtocolException("gatt is null");
        }

        try {
            boolean first = true;

            int failTimes = 0;
            int okTimes = 0;

            for (byte[] bytes : values) {
                Logger.writeToSdCard("RxBleCallback", "send value<" + BytesUtil.toHex(bytes) + ">");

                // The first chunk goes out at once, and every later chunk waits writeDelay first.
                if (first) {
                    first = false;
                } else {
                    SleepUtil.sleepFor(writeDelay);
                }

                // The same characteristic object keeps these bytes, so each retry below resends
                // the same chunk.
                rxCharacteristic.setValue(bytes);

                // write
                boolean status = gatt.writeCharacteristic(rxCharacteristic);

                if (status) {
                    okTimes++;
                    // An immediate success clears the count of failed retries carried over from
                    // earlier chunks.
                    failTimes = 0;
                } else {
                    okTimes = 0;

                    // Retries pause at least 160: a writeDelay of 60 gives 160, and 200 stays 200.
                    int delay = writeDelay > 160 ? writeDelay : 160;
                    int n = 5;
                    // Up to 5 retries follow the failed first write, for at most 6 attempts per
                    // chunk.
                    for (int retry = 0; !status && retry < n; retry++) {
                        failTimes++;
                        SleepUtil.sleepFor(delay);
                        status = gatt.writeCharacteristic(rxCharacteristic);
                        Logger.debug("RxBleCallback", " retry " + retry + " send status= " + status + " , value= " + BytesUtil.toHex(bytes));
                    }
                    // Only retries add to failTimes. If the first retry succeeds, failTimes is 1
                    // and nothing changes; if a second retry is needed, it reaches 2 and
                    // writeDelay grows by 5. Counts also add up across chunks until one chunk
                    // succeeds without a retry.
                    if (failTimes >= 2) {
                        writeDelay += 5;
                    }
                    if (!status) {
                        throw new WrappedProtocolException("Send error, status is false!");
                    }
                }

                // after four writes in a row succeed, shorten the delay again
                if (okTimes >= 4) {
                    // Only first-try successes count here, since any retry reset okTimes to 0.
                    okTimes = 0;

                    // A delay already at or below minDelay is left as it is. For example, with
                    // minDelay 67, a delay of 70 drops to 65 and is then clamped to 67.
                    if (writeDelay > minDelay) {
                        writeDelay = writeDelay - 5;
                        if (writeDelay < minDelay) {
                            writeDelay = minDelay;
                        }
                    }
                }
            } // end of for
        } catch (SecurityException e) {
            // Permission errors from the write calls reach callers as a protocol exception.
            throw new WrappedProtocolException(e);
        }

        if (device != null) {
            Logger.writeToSdCard("RxBleCallback", "device id:<" + device.getDeviceId() + ">");
        }
    }
}

/*
 * Connects the transaction layer to one BLE GATT connection. discoverChannels finds a command
 * service, a data service and an optional alternate service by UUID, enableChannels turns on
 * notifications, and sendPacket or sendData split payloads into packets of at most 20 bytes that
 * are written without response. Incoming notifications on the command or data notify
 * characteristic are passed to the TransactionContext given to setListener. Calls must run in this
 * order: discoverChannels returning true, then enableChannels, then the send methods;
 * disableChannels clears the device context, so later sends throw. The packet interval adapts
 * during writes and carries over between sends until enableChannels resets it.
 */
package com.yf.lib.bluetooth.dialcmd;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.GattUuids;
import com.yf.lib.bluetooth.transaction.exception.WrappedTransactionException;
import com.yf.lib.bluetooth.transaction2.ReceiveMode;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.bluetooth.util.SleepUtil;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 新版本的GattCallback，负责查找命令通道和数据通道并收发数据包
 */
public class GattCallback extends BluetoothGattCallback {

    private static final String TAG = Logger.join(new String[]{"YFBT", "GattCallbackV2"});

    private static final UUID CMD_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-77656C6F6F70");
    private static final UUID CMD_WRITE_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-77656C6F6F70");
    private static final UUID CMD_NOTIFY_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-77656C6F6F70");

    /**
     * Optional service; in Notification receive mode its characteristic is the one written to.
     */
    private static final UUID ALT_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-77757C7F7F70");
    private static final UUID ALT_NOTIFY_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-77757C7F7F70");

    private static final UUID DATA_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID DATA_WRITE_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID DATA_NOTIFY_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * Monitor shared by enableNotificationSync2, which waits on it, and onDescriptorWrite, which
     * notifies it.
     */
    private final byte[] lock = new byte[]{};
    /**
     * Receives incoming packets; while it is null, notifications are logged and dropped.
     */
    private TransactionContext listener;

    private BluetoothGattCharacteristic dataNotifyCharacteristic;
    private BluetoothGattCharacteristic dataWriteCharacteristic;

    private BluetoothGattCharacteristic cmdNotifyCharacteristic;
    private BluetoothGattCharacteristic cmdWriteCharacteristic;
    private BluetoothGattCharacteristic altNotifyCharacteristic;

    /**
     * Upper bound for every written packet, headers included.
     */
    private final int packetSize = 20;
    /**
     * Starts at -1 so the first buildDataPackets call uses sequence 0; it advances once per call.
     */
    private byte sequence = -1;
    /**
     * Defaults that enableChannels replaces with values for the connected device type;
     * writePackets then adjusts packetIntervalInMs in place.
     */
    private int packetIntervalInMs = PhoneAdapter.getPacketInterval(null);
    private int minPacketIntervalInMs = PhoneAdapter.getConnectInterval(null);
    /**
     * Set by enableChannels and cleared by disableChannels; getGattOrThrow requires it to be
     * non-null and connected.
     */
    private DeviceContext deviceContext;

    public void setListener(TransactionContext callback) {
        this.listener = callback;
    }

    public boolean discoverChannels(@NonNull DeviceContext deviceContext) {
        Logger.debugAndRecord(TAG, "\u8fde\u63a5\u8bbe\u5907\uff1a13. onTryLoad() \u76ee\u7684\u4e3a\u4e86\u67e5\u627e\u6570\u636e\u901a\u9053\u548c\u547d\u4ee4\u901a\u9053deviceContext =  " + deviceContext);

        boolean keepConnected = false;
        List<BluetoothGattService> services = deviceContext.getServices();
        // Without a service list the result is false and the characteristic fields stay as they
        // were.
        if (services == null) {
            return false;
        }

        boolean isCmdDiscovered = false;
        boolean isDataDiscovered = false;
        boolean isCmdAltNotifyDiscovered = false;
        for (BluetoothGattService service : services) {
            // The command and data checks are exclusive for each service, and each keeps its first
            // complete match. A service missing one of the two characteristics leaves its flag
            // false, so a later service with the same UUID is still tried.
            if (!isCmdDiscovered && service.getUuid().equals(CMD_SERVICE_UUID)) {
                cmdWriteCharacteristic = service.getCharacteristic(CMD_WRITE_UUID);
                cmdNotifyCharacteristic = service.getCharacteristic(CMD_NOTIFY_UUID);
                if (cmdWriteCharacteristic != null && cmdNotifyCharacteristic != null) {
                    isCmdDiscovered = true;
                    Logger.info(TAG, " \u53d1\u73b0\u547d\u4ee4\u901a\u9053 ");
                }
            } else if (!isDataDiscovered && service.getUuid().equals(DATA_SERVICE_UUID)) {
                dataWriteCharacteristic = service.getCharacteristic(DATA_WRITE_UUID);
                dataNotifyCharacteristic = service.getCharacteristic(DATA_NOTIFY_UUID);
                if (dataWriteCharacteristic != null && dataNotifyCharacteristic != null) {
                    isDataDiscovered = true;
                    Logger.info(TAG, " \u53d1\u73b0\u6570\u636e\u901a\u9053");
                }
            }

            // Checked independently of the two checks above, so it is optional and never affects
            // the return value.
            if (!isCmdAltNotifyDiscovered && service.getUuid().equals(ALT_SERVICE_UUID)) {
                altNotifyCharacteristic = service.getCharacteristic(ALT_NOTIFY_UUID);
                if (altNotifyCharacteristic != null) {
                    isCmdAltNotifyDiscovered = true;
                    Logger.info(TAG, " discover cmd channel to Notification");
                }
            }

            // Scanning stops once both required channels are found, so an alternate service listed
            // after that point is not picked up.
            if (isCmdDiscovered && isDataDiscovered) {
                keepConnected = true;
                break;
            }
        }

        return keepConnected;
    }

    /**
     * Requires discoverChannels to have returned true, because the command and data write
     * characteristics are used without null checks.
     */
    public boolean enableChannels(@NonNull DeviceContext deviceContext) {
        this.deviceContext = deviceContext;
        if (this.deviceContext != null) {
            this.packetIntervalInMs = PhoneAdapter.getPacketInterval(this.deviceContext.getDeviceType());
            this.minPacketIntervalInMs = PhoneAdapter.getConnectInterval(this.deviceContext.getDeviceType());
        } else {
            this.packetIntervalInMs = PhoneAdapter.getPacketInterval(null);
            this.minPacketIntervalInMs = PhoneAdapter.getConnectInterval(null);
        }
        Logger.debugAndRecord(TAG, "packetIntervalInMs:" + packetIntervalInMs + ",minPacketIntervalInMs:" + minPacketIntervalInMs);
        // Write without response lets writePackets do its own pacing.
        cmdWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (altNotifyCharacteristic != null) {
            altNotifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        BluetoothGatt gatt = deviceContext.getGatt();
        if (gatt == null) {
            return false;
        }
        dataWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        // Command notifications are enabled first, and a failure returns false before the data
        // channel is touched. The result of the second call is only logged.
        boolean isOk = enableNotificationSync2(gatt, cmdNotifyCharacteristic);
        boolean altNotifyOk = enableNotificationSync2(gatt, cmdNotifyCharacteristic);
        if (!altNotifyOk) {
            Logger.infoAndRecordAlt(TAG, "not discover Notification service");
        }
        if (!isOk) {
            return false;
        }

        // The final result depends only on the data notify channel.
        isOk = enableNotificationSync2(gatt, dataNotifyCharacteristic);
        return isOk;
    }

    public boolean disableChannels(@NonNull DeviceContext deviceContext) {
        // Characteristics are kept and only the context is dropped, which makes getGattOrThrow
        // throw until enableChannels runs again.
        this.deviceContext = null;
        return true;
    }

    /**
     * Enables local notification, writes the client configuration descriptor, then blocks the
     * calling thread until onDescriptorWrite notifies the lock or one second passes. It returns
     * true once the wait ends either way. It returns false if local enabling fails, the descriptor
     * is missing or the wait is interrupted.
     */
    private boolean enableNotificationSync2(BluetoothGatt gatt, BluetoothGattCharacteristic channel) {
        boolean canEnableNotification = gatt.setCharacteristicNotification(channel, true);
        Logger.debug(TAG, "enableNotificationSync() \u80fd\u591f\u901a\u77e5\u540c\u6b65\uff1f  enableNotification= " + canEnableNotification);
        if (!canEnableNotification) {
            return false;
        }

        BluetoothGattDescriptor descriptor = channel.getDescriptor(GattUuids.CLIENT_CONFIG_DESCRIPTOR);
        if (descriptor == null) {
            return false;
        }

        try {
            // The descriptor is written while the lock is held, so onDescriptorWrite cannot notify
            // before wait has released the monitor.
            synchronized (lock) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                // 等待onDescriptorWrite回调，最多1秒
                lock.wait(1000);
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "enableNotificationSync " + channel.getUuid() + ", exception: " + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Logger.debug(TAG, "onDescriptorWrite " + status);
        // Wakes the waiting enableNotificationSync2 call whatever the write status was.
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Logger.debug(TAG, "onCharacteristicChanged " + characteristic.getUuid() + ", " + BytesUtil.toHex(characteristic.getValue()));
        Logger.writeToSdCard(TAG, "receive value<" + BytesUtil.toHex(characteristic.getValue()) + ">");
        // Reads deviceContext once, since disableChannels may clear it while notifications
        // still arrive.
        DeviceContext context = deviceContext;
        if (context != null) {
            Logger.writeToSdCard(TAG, "device id<" + context.getDeviceId() + ">");
        }
        if (listener == null) {
            return;
        }
        // Routing is by UUID, so values from the alternate characteristic reach neither dispatch
        // method.
        if (CMD_NOTIFY_UUID.equals(characteristic.getUuid())) {
            listener.dispatchCommand(characteristic.getValue());
        } else if (DATA_NOTIFY_UUID.equals(characteristic.getUuid())) {
            listener.dispatchData(characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    private BluetoothGattCharacteristic selectCharacteristic(ReceiveMode receiveMode) {
        // Notification mode picks the alternate characteristic and every other mode picks the
        // command write characteristic. A null alternate makes getGattOrThrow throw.
        return receiveMode == ReceiveMode.Notification ? altNotifyCharacteristic : cmdWriteCharacteristic;
    }

    public void sendPacket(int commandId, byte[] cmdData, ReceiveMode receiveMode)
            throws WrappedTransactionException {

        BluetoothGattCharacteristic characteristic = selectCharacteristic(receiveMode);
        BluetoothGatt gatt = getGattOrThrow(characteristic);

        List<byte[]> packets = new ArrayList<>();
        // The packet format follows the characteristic actually chosen: a 3-byte header for the
        // alternate one, a 2-byte header for commands.
        boolean isAltNotify = characteristic == altNotifyCharacteristic;
        if (isAltNotify) {
            packets = buildDataPackets(commandId, cmdData);
        } else {
            packets = buildCommandPackets(commandId, cmdData);
        }

        writePackets(gatt, characteristic, packets);
    }

    /**
     * Splits the payload into packets that each start with the command id and the number of
     * packets still to follow. Example: 40 bytes give a count of 3, producing [id,2] with bytes
     * 0-17, [id,1] with bytes 18-35, then a 6-byte [id,0] with bytes 36-39.
     */
    private List<byte[]> buildCommandPackets(int commandId, byte[] cmdData) {
        List<byte[]> packets = new ArrayList<>();

        // 没有数据的时候只发送命令号
        if (cmdData == null || cmdData.length == 0) {
            cmdData = new byte[]{(byte) commandId, 0};
            packets.add(cmdData);
            return packets;
        }
        // 每包2字节头部：命令号和剩余包数
        int cmdBodyLen = packetSize - 2;
        // Ceiling division, so a payload of exactly 18 bytes yields one 20-byte packet with header
        // [id,0].
        int count = (cmdData.length + cmdBodyLen - 1) / cmdBodyLen;
        int offset = 0;

        while (count > 1) {
            --count;
            byte[] packet = new byte[packetSize];
            packet[0] = (byte) commandId;
            packet[1] = (byte) count;
            System.arraycopy(cmdData, offset, packet, 2, cmdBodyLen);
            packets.add(packet);
            offset += cmdBodyLen;
        }
        // Brings the counter to 0 for the last packet, which is sized to the remaining bytes
        // rather than padded.
        --count;
        byte[] cmd = new byte[2 + (cmdData.length - offset)];
        cmd[0] = (byte) commandId;
        cmd[1] = (byte) count;
        System.arraycopy(cmdData, offset, cmd, 2, cmdData.length - offset);
        packets.add(cmd);
        return packets;
    }

    /**
     * Same split as buildCommandPackets, plus a third header byte holding this call's sequence,
     * with the high bit set on the first packet and cleared on the rest. Example: 30 bytes with
     * sequence 5 give a count of 2, producing [id,1,0x85] with 17 bytes, then [id,0,0x05] with 13
     * bytes.
     */
    private List<byte[]> buildDataPackets(int commandId, byte[] cmdData) {
        sequence = (byte) (++sequence > 0x7F ? 0 : sequence);
        boolean first = true;
        List<byte[]> packets = new ArrayList<>();

        // 没有数据的时候只发送命令号
        if (cmdData == null || cmdData.length == 0) {
            // The sequence has already advanced, but this packet carries no sequence byte.
            cmdData = new byte[]{(byte) commandId, 0};
            packets.add(cmdData);
            return packets;
        }

        // 每包3字节头部：命令号、剩余包数和序号（首包最高位置1）
        int cmdBodyLen = packetSize - 3;
        int count = (cmdData.length + cmdBodyLen - 1) / cmdBodyLen;
        int offset = 0;

        while (count > 1) {
            --count;
            byte[] packet = new byte[packetSize];
            packet[0] = (byte) commandId;
            packet[1] = (byte) count;
            packet[2] = (byte) (first ? (0x80 | sequence) : (0x7F & sequence));
            first = false;
            System.arraycopy(cmdData, offset, packet, 3, cmdBodyLen);
            packets.add(packet);
            offset += cmdBodyLen;
        }
        --count;
        byte[] cmd = new byte[3 + (cmdData.length - offset)];
        cmd[0] = (byte) commandId;
        cmd[1] = (byte) count;
        // For a one-packet payload first is still true, so that single packet is marked as the
        // first.
        cmd[2] = (byte) (first ? (0x80 | sequence) : (0x7F & sequence));
        System.arraycopy(cmdData, offset, cmd, 3, cmdData.length - offset);
        packets.add(cmd);

        for (byte[] packet : packets) {
            Logger.infoAndRecordAlt(TAG, Logger.bytesToString(packet));
        }

        return packets;
    }

    /**
     * Raw data goes to the data write characteristic with no header, cut by BytesUtil.split at
     * packetSize.
     */
    public void sendData(byte[] data)
            throws WrappedTransactionException {
        BluetoothGatt gatt = getGattOrThrow(dataWriteCharacteristic);
        List<byte[]> packets = BytesUtil.split(data, packetSize);
        writePackets(gatt, dataWriteCharacteristic, packets);
    }

    @NonNull
    private BluetoothGatt getGattOrThrow(BluetoothGattCharacteristic characteristic)
            throws WrappedTransactionException {
        if (characteristic == null) {
            throw new WrappedTransactionException("Send error, characteristic is null!");
        }

        if (deviceContext == null || !deviceContext.isConnected()) {
            throw new WrappedTransactionException("Send error, device context is null or device is not connected!");
        }

        BluetoothGatt gatt = deviceContext.getGatt();
        if (gatt == null) {
            throw new WrappedTransactionException("Send cmd error, gatt is null!");
        }
        return gatt;
    }

    /**
     * Writes packets in order and sleeps packetIntervalInMs before every packet except the first.
     * Every 4 consecutive first-try successes lower the interval by 5 ms, down to the minimum:
     * with 30 and 20 it becomes 25 after 4 packets and 20 after 8. A failed write is retried up to
     * 5 times before the send is abandoned.
     */
    private void writePackets(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                              List<byte[]> packets)
            throws WrappedTransactionException {
        try {
            int successCount = 0;
            int retryCount = 0;
            boolean isFirstAttempt = true;
            for (byte[] packet : packets) {
                Logger.debug(TAG, "interval: " + packetIntervalInMs + ", send value = " + BytesUtil.toHex(packet));
                Logger.writeToSdCard(TAG, "\u53d1\u9001\u5230\u8bbe\u5907\u7684\u6570\u636e\uff1asend value<" + BytesUtil.toHex(packet) + ">");

                if (isFirstAttempt) {
                    isFirstAttempt = false;
                } else {
                    SleepUtil.sleepFor(packetIntervalInMs);
                }
                characteristic.setValue(packet);
                boolean status = gatt.writeCharacteristic(characteristic);
                if (status) {
                    successCount++;
                    retryCount = 0;
                    if (successCount >= 4) {
                        successCount = 0;
                        // 连续发送成功时缩短发包间隔，但不低于最小值
                        if (packetIntervalInMs > minPacketIntervalInMs) {
                            packetIntervalInMs -= 5;
                            if (packetIntervalInMs < minPacketIntervalInMs) {
                                packetIntervalInMs = minPacketIntervalInMs;
                            }
                        }
                    }
                } else {
                    successCount = 0;
                    // Waits at least 250 ms, growing by 50 ms per retry; with an interval of 30
                    // the waits are 250, 300, 350, 400 and 450 ms.
                    int retryWait = packetIntervalInMs <= 250 ? 250 : packetIntervalInMs;
                    for (int times = 0; !status && times < 5; ++times) {
                        ++retryCount;
                        SleepUtil.sleepFor(retryWait + (50 * times));
                        status = gatt.writeCharacteristic(characteristic);
                        String msg = " retry " + times + " send status= " + status + " , value= " + BytesUtil.toHex(packet);
                        Logger.info(TAG, msg);
                    }

                    // retryCount is reset only by a first-try success, so retries add up across
                    // consecutive failing packets. Two or more raise the interval by 5 ms.
                    if (retryCount >= 2) {
                        packetIntervalInMs += 5;
                    }

                    // After five failed retries the whole send aborts; packets already written
                    // stay sent.
                    if (!status) {
                        throw new WrappedTransactionException("Send error, status is false!");
                    }

                }
            }
            if (deviceContext != null) {
                Logger.writeToSdCard(TAG, "device id:<" + deviceContext.getDeviceId() + ">");
            }
        } catch (SecurityException e) {
            // Android can throw SecurityException when Bluetooth permissions are missing; it is
            // wrapped so callers deal with a single exception type.
            throw new WrappedTransactionException(e);
        }
    }
}

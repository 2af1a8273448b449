/*
 * Runs a firmware update over GATT as a chain of writes, each started by the completion or
 * notification of the one before. findDfuService must run first, because every write reads the
 * connection it stores. sendFile resets the transfer state and writes the notification descriptor.
 * gattCallback then writes start DFU, the file size, the packet-notification request and receive
 * image in turn, and a background thread streams the file in 20-byte packets, in bursts that pause
 * for the device's receipt notifications. The device's replies then trigger validate and activate,
 * and every outcome reaches the caller's TransferListener through listenerProxy.
 */
package com.yf.lib.bluetooth.protocol.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.command.Cancellable;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.GattUuids;
import com.yf.lib.bluetooth.exception.DataException;
import com.yf.lib.bluetooth.util.SleepUtil;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

public class DfuManager implements Cancellable {

    /**
     * Bytes per data write; calcPacketCount, lastPacketLength and nextPacket all split the file on
     * this size.
     */
    private final int packetSize = 20;
    /**
     * Opcodes go in the first byte of a control command. A reply from the device carries
     * opResponse in byte 0, the request's opcode in byte 1 and a status in byte 2.
     */
    private final int opStartDfu = 0x01;
    private final int opFileSize = 0x02;
    private final int opReceiveImage = 0x03;
    private final int opValidate = 0x04;
    private final int opActivate = 0x05;
    private final int opReset = 0x06;
    private final int opPing = 0x07;
    private final int opResponse = 0x10;
    private final int opNotifyPacket = 0x08;
    private final int opNotifyArg = 0x19;
    /**
     * Used two ways: as the format type in setValue(opcode, opcodePrefix, 0), where 0x11 is
     * FORMAT_UINT8 so the opcode is written as one byte at offset 0, and as the first byte that
     * marks a packet receipt notification.
     */
    private final int opcodePrefix = 0x11;
    private final int opResponseAlt = 0x10;

    private DeviceContext connection;
    private BluetoothGattCharacteristic controlCharacteristic;
    private BluetoothGattCharacteristic dataCharacteristic;

    /**
     * Set once the descriptor write is issued, and cleared after activate is written.
     * onDescriptorWrite starts the command sequence only while it is true.
     */
    private boolean notificationsEnabled = false;
    /**
     * onCharacteristicWrite tests fileSizeSent, receiveImageSent and fileTransferStarted in this
     * order, and each acknowledged control write advances the first one still false. writeStartDfu
     * resets fileSizeSent and sendFile resets the other two.
     */
    private boolean fileSizeSent = false;
    private boolean receiveImageSent = false;
    private boolean fileTransferStarted = false;
    /**
     * Polled by the transfer thread. A disconnect, a failed GATT write, a failed packet queue,
     * release or cancel sets it; findDfuService and enableNotifications clear it.
     */
    private boolean aborted = false;
    /**
     * True while the thread waits between bursts; a packet receipt notification clears it.
     */
    private boolean awaitingPacketAck;
    /**
     * Set by sendPacket on the final packet. It ends the send loop and lets the receive-image
     * reply count as the end of the transfer.
     */
    private boolean lastPacketSent = false;

    private long fileSize = 0;
    private long totalPackets = 0;
    /**
     * packetCount counts packets passed to sendPacket, bytesSent their bytes, and bytesReceived
     * the count the device reports in receipt notifications.
     */
    private long packetCount = 0;
    private long bytesSent = 0;
    private long bytesReceived = 0;

    private ByteBuffer fileBuffer;
    private TransferListener listener;

    /**
     * Set by the transfer thread itself so a receipt notification can interrupt its sleep; cleared
     * when the send loop exits.
     */
    private Thread transferThread;

    /**
     * Each acknowledged write and each control notification issues the next command from inside
     * these callbacks, so sendFile only starts the chain.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Logger.debug("DfuManager", "Device disconnected");
                // Only raises the abort flag; the transfer thread stops at its next check, and no
                // listener callback is made here.
                aborted = true;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.debug("DfuManager", "onCharacteristicWrite [" + characteristic.getUuid() + "] status: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // File size and packets are written in no-response mode, so acknowledgements on
                // the data characteristic carry no step and are ignored.
                if (characteristic.getUuid().equals(dataUuid)) {
                    return;
                } else if (characteristic.getUuid().equals(controlUuid)) {
                    if (!fileSizeSent) {
                        // write startDFU Request procedure is finished. Start writing file size
                        Logger.debug("DfuManager", "successfully written startDFU and now writing file size");
                        writeFileSize();
                        fileSizeSent = true;

                    } else if (!receiveImageSent) {
                        //packet notification request is finished. Start writing ReceiveFirmwareImage
                        Logger.debug("DfuManager", "successfully written Packet received notification and now writing receive firmware image");
                        writeReceiveImage();
                        receiveImageSent = true;

                    } else if (!fileTransferStarted) {
                        //ReceiveFirmwareImage Request procedure is finished. Start writing file
                        Logger.debug("DfuManager", "successfully written ReceiveFirmwareImage and now writing file");
                        // Set before the thread starts, so the acknowledgements of the later
                        // validate and activate writes match none of these branches.
                        fileTransferStarted = true;
                        startPacketTransfer();
                    }
                }
            } else {

                Logger.debug("DfuManager", " [" + characteristic.getUuid() + "] Error code: " + status);
                // A failed write on either characteristic aborts the transfer thread and reports
                // the GATT status as the error code.
                aborted = true;
                listenerProxy.onError(status);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Every notification is read as at least two bytes, and the response branches below
            // also read a status from byte 2.
            byte requestCode = characteristic.getValue()[0];
            byte responseCode = characteristic.getValue()[1];

            // Reply to start DFU, which is opcode 1. Status 1 means the device accepted the file
            // size, so packet receipt notifications are requested next; any other status goes to
            // onError.
            if (requestCode == opResponse && responseCode == 1) {
                Logger.debug("DfuManager", "Received notification for StartDFU");
                if (characteristic.getValue()[2] == 1) {
                    //Valid file size
                    Logger.debug("DfuManager", "File length is valid: " + characteristic.getValue()[2]);
                    enablePacketNotification();
                } else {
                    byte errorCode = characteristic.getValue()[2];
                    Logger.debug("DfuManager", " (" + errorCode + ")");
                    listenerProxy.onError(errorCode);
                }

            } else if (requestCode == opcodePrefix) {
                //Packet Received Notification Response

                long tempLong = (long) (characteristic.getValue()[1] & 0xFF);
                // With byte 1 above, bytes 1 to 4 form a little-endian count of received bytes,
                // e.g. 11 F4 01 00 00 gives 500.
                tempLong |= (characteristic.getValue()[2] & 0xFF) << 8;
                tempLong |= (characteristic.getValue()[3] & 0xFF) << 16;
                tempLong |= (characteristic.getValue()[4] & 0xFF) << 24;
                // The shift by 24 is done in int arithmetic and can come out negative, which
                // sign-extends into the long; the mask keeps the 32-bit unsigned value.
                tempLong = tempLong & 0xFFFFFFFFL;
                // A count lower than the stored total is added to it instead of replacing it, e.g.
                // 500 stored and 100 reported gives 600.
                if (tempLong < bytesReceived)
                    bytesReceived += tempLong;
                else
                    bytesReceived = tempLong;

                Logger.debug("DfuManager", "Bytes received in Packet: " + bytesReceived);

                // Releases the transfer thread for its next burst; the interrupt cuts its 32 ms
                // sleep short so it resumes at once.
                awaitingPacketAck = false;
                if (transferThread != null)
                    transferThread.interrupt();

            } else if (requestCode == opResponse && responseCode == opReceiveImage) {

                // The receive-image reply counts only after the final packet was queued; onSuccess
                // is reported before validation is requested.
                if (lastPacketSent) {
                    Logger.debug("DfuManager", "File has been transfered");
                    if (characteristic.getValue()[2] == 1) {
                        Logger.debug("DfuManager", "Successful File transfer!");
                        listenerProxy.onSuccess();
                        //start writing file validate
                        writeValidate();
                    } else {
                        byte errorCode = characteristic.getValue()[2];
                        Logger.debug("DfuManager", errorCode + "");
                        listenerProxy.onError(errorCode);
                    }
                } else {
                    Logger.debug("DfuManager", "RECEIVE_FIRMWARE_IMAGE, isLastPacket is false!");
                }

            } else if (requestCode == opResponse && responseCode == opValidate) {
                Logger.debug("DfuManager", "Transfered file has been validated");
                // After activate is written, the notification flag is cleared so a later
                // descriptor write does not restart the command sequence.
                if (characteristic.getValue()[2] == 1) {
                    Logger.debug("DfuManager", "Successful File Transfer Validation!");
                    listenerProxy.onValidated();
                    // write activate and reset
                    writeActivateReset();
                    notificationsEnabled = false;
                } else {
                    byte errorCode = characteristic.getValue()[2];
                    Logger.debug("DfuManager", errorCode + "");
                    listenerProxy.onError(errorCode);
                }

            } else {
                Logger.debug("DfuManager", "value:" + BytesUtil.toHex(characteristic.getValue()));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The descriptor write from enableNotifications lands here, and its success begins
                // the command sequence with start DFU.
                if (notificationsEnabled) {
                    writeStartDfu();
                } else {
                    Logger.debug("DfuManager", "Notification is disabled!");
                }
            } else {
                Logger.debug("DfuManager", " (" + status + ")");
                listenerProxy.onError(status);
            }
        }
    };

    /**
     * Forwards each event to the listener given to sendFile and drops it while none is set, so the
     * callbacks and the transfer thread need no null checks.
     */
    private final TransferListener listenerProxy = new TransferListener() {

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onProgress(long current) {
            if (listener != null) {
                listener.onProgress(current);
            }
        }

        @Override
        public void onValidated() {
            if (listener != null) {
                listener.onValidated();
            }
        }

        @Override
        public void onSuccess() {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onError(final int errorCode) {
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
    };
    private final UUID dfuServiceUuid;
    private final UUID controlUuid;
    private final UUID dataUuid;

    public DfuManager(@NonNull UUID dfuServiceUuid, @NonNull UUID controlUuid, @NonNull UUID dataUuid) {
        this.dfuServiceUuid = dfuServiceUuid;
        this.controlUuid = controlUuid;
        this.dataUuid = dataUuid;
    }

    /**
     * The service list must be non-null because it is iterated directly. The first matching
     * service wins, and true is returned even if a characteristic lookup gives null.
     */
    public boolean findDfuService(DeviceContext deviceContext) {
        this.connection = deviceContext;
        this.aborted = false;
        List<BluetoothGattService> services = deviceContext.getServices();
        for (BluetoothGattService service : services) {
            Logger.debug("DfuManager", "Found Service: " + service.getUuid());
            if (service.getUuid().equals(dfuServiceUuid)) {
                Logger.debug("DfuManager", "DFU Service found!");

                controlCharacteristic = service.getCharacteristic(controlUuid);
                dataCharacteristic = service.getCharacteristic(dataUuid);

                return true;
            }
        }
        return false;
    }

    public boolean release(DeviceContext deviceContext) {
        // Only flags the abort; nothing is written to the device and the connection is left open.
        this.setAborted();
        return true;
    }

    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    private void enableNotifications() {
        Logger.debug("DfuManager", "Enable Notification");
        BluetoothGatt gatt = connection.getGatt();
        // Without a GATT handle or control characteristic nothing is written, the update never
        // starts and no error is reported.
        if (gatt != null && controlCharacteristic != null) {
            aborted = false;
            gatt.setCharacteristicNotification(controlCharacteristic, true);
            // The device sends notifications only after this client configuration descriptor is
            // written; the write's completion arrives in onDescriptorWrite.
            BluetoothGattDescriptor descriptor = controlCharacteristic.getDescriptor(GattUuids.CLIENT_CONFIG_DESCRIPTOR);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            this.notificationsEnabled = true;
        }
    }

    private void writeStartDfu() {
        Logger.debug("DfuManager", "startDFU");
        controlCharacteristic.setValue(opStartDfu, opcodePrefix, 0x00);

        //writing start DFU Request
        Logger.debug("DfuManager", "writing start DFU value");

        BluetoothGatt gatt = connection.getGatt();
        // Each writer returns without error when the connection has no GATT handle, and the chain
        // then gets no further callback.
        if (gatt == null)
            return;

        gatt.writeCharacteristic(controlCharacteristic);
        // Cleared so the acknowledgement of this write is read as the start-DFU step and leads to
        // writeFileSize.
        fileSizeSent = false;
    }

    // write File size
    private void writeFileSize() {
        Logger.debug("DfuManager", "writeFileSize");

        BluetoothGatt gatt = connection.getGatt();
        if (gatt == null)
            return;

        // The size is written without response, so the next step waits for the device's start-DFU
        // reply instead of a write acknowledgement.
        dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // Format type 20 is FORMAT_UINT32, so the size goes out as four little-endian bytes, e.g.
        // 45 gives 2D 00 00 00.
        dataCharacteristic.setValue((int) fileSize, 20, 0x00); //setValue(value, formatType, offset)
        Logger.debug("DfuManager", "writing File size " + fileSize);

        gatt.writeCharacteristic(dataCharacteristic);
    }

    private void enablePacketNotification() {
        Logger.debug("DfuManager", "Enable Packet Notification");

        BluetoothGatt gatt = connection.getGatt();
        if (gatt == null)
            return;

        // The bytes equal opNotifyPacket, opNotifyArg and a zero byte. The acknowledgement of this
        // control write triggers writeReceiveImage.
        controlCharacteristic.setValue(new byte[]{8, 25, 0});
        gatt.writeCharacteristic(controlCharacteristic);
    }

    // write receive firmware image
    private void writeReceiveImage() {
        //write ReceiveFirmwareImage Request
        Logger.debug("DfuManager", "sending Receive Firmware Image message");

        BluetoothGatt gatt = connection.getGatt();
        if (gatt == null)
            return;

        controlCharacteristic.setValue(opReceiveImage, opcodePrefix, 0x00);
        gatt.writeCharacteristic(controlCharacteristic);
    }

    private void startPacketTransfer() {
        // Packets go out from their own thread because it sleeps between writes and blocks while
        // waiting for receipt notifications.
        Thread thread = new Thread() {
            @Override
            public void run() {
                transferThread = this;
                awaitingPacketAck = false;
                bytesReceived = 0;
                listenerProxy.onStart();
                // Each round sends a burst of up to 25 packets, then waits for a receipt
                // notification before the next burst.
                while (!lastPacketSent && !aborted) {
                    long start = System.currentTimeMillis();

                    // wait for the packet receipt notification, at most 8 seconds
                    while (!aborted && awaitingPacketAck) {
                        try {
                            Thread.sleep(32);
                        } catch (InterruptedException e) {
                            Logger.error("DfuManager", "InterruptedException" + e.getMessage());
                        }

                        // The 8000 ms limit counts from the start of this round.
                        if (System.currentTimeMillis() - start > 8000) {
                            listenerProxy.onError(0);
                            return;
                        }
                    }

                    int numPackets = 25;
                    while (numPackets > 0 && !lastPacketSent) {
                        try {
                            Thread.sleep(7);
                        } catch (InterruptedException e) {
                            Logger.debug("DfuManager", "InterruptedException");
                        }
                        // Checked after every 7 ms sleep so a disconnect or cancel stops sending
                        // within one packet.
                        if (aborted) {
                            return;
                        }
                        try {
                            sendPacket();
                        } catch (DataException e) {
                            Logger.error("DfuManager", e.getMessage());
                            listenerProxy.onError(0);
                            return;
                        }

                        numPackets--;
                    }

                    // Set after every burst, so the next round waits for the device; after the
                    // final packet the outer loop ends instead.
                    awaitingPacketAck = true;
                }

                transferThread = null;
            }
        };
        thread.start();
    }

    private void writeValidate() {
        BluetoothGatt gatt = connection.getGatt();
        if (gatt == null)
            return;

        controlCharacteristic.setValue(opValidate, opcodePrefix, 0x00);
        Logger.debug("DfuManager", "writing validate Firmware value");
        gatt.writeCharacteristic(controlCharacteristic);
    }

    private void writeActivateReset() {
        BluetoothGatt gatt = connection.getGatt();
        if (gatt == null)
            return;

        controlCharacteristic.setValue(opActivate, opcodePrefix, 0x00);
        Logger.debug("DfuManager", "writing activate and reset value");
        gatt.writeCharacteristic(controlCharacteristic);
    }

    private int calcPacketCount() {
        // Rounds up: a 45-byte file gives 2 full packets plus 1 for the remainder, so 3.
        int packets = (int) (fileSize / packetSize);
        if (fileSize % packetSize > 0)
            packets++;
        return packets;
    }

    private int lastPacketLength() {
        // Size of the final packet: a 45-byte file gives 5, while an exact multiple such as 40
        // gives a full 20.
        if (fileSize % packetSize > 0)
            return (int) (fileSize % packetSize);
        return packetSize;
    }

    public void sendFile(@NonNull byte[] fileBytes, @NonNull TransferListener listener) {

        // Resets the counters and flags of an earlier transfer so the step chain and the packet
        // count start over.
        this.packetCount = 0;
        this.bytesSent = 0;
        this.bytesReceived = 0;
        this.receiveImageSent = false;
        this.fileTransferStarted = false;
        this.lastPacketSent = false;
        // wrap does not copy, so the caller's array backs the buffer and must stay unchanged while
        // packets are read from it.
        this.fileBuffer = ByteBuffer.wrap(fileBytes);
        this.fileSize = fileBytes.length;
        this.totalPackets = calcPacketCount();
        Logger.debug("DfuManager", "File Size: " + this.fileSize);

        this.listener = listener;
        // Returns right after starting the descriptor write; the rest of the update runs from the
        // GATT callbacks and the transfer thread.
        enableNotifications();
    }

    private byte[] nextPacket() {
        // Takes up to packetSize bytes and advances the buffer position, so successive calls walk
        // the file in order.
        int remaining = this.fileBuffer.remaining() < packetSize ? this.fileBuffer.remaining() : packetSize;
        byte[] bytes = new byte[remaining];
        this.fileBuffer.get(bytes);
        return bytes;
    }

    private void sendPacket() throws DataException {
        byte[] bytes;

        this.packetCount++;
        // The packet whose number equals totalPackets from calcPacketCount is the last one.
        if (this.packetCount == this.totalPackets) {
            Logger.debug("DfuManager", "This is last packet");
            Logger.debug("DfuManager", "sendPacket: " + this.packetCount);
            this.lastPacketSent = true;
            bytes = nextPacket();
            // The copy keeps lastPacketLength bytes; for a 45-byte file both nextPacket and this
            // length give 5.
            byte[] temp = new byte[lastPacketLength()];
            for (int i = 0; i < lastPacketLength(); i++)
                temp[i] = bytes[i];
            bytes = temp;
            Logger.debug("DfuManager", "sent last packet");
        } else {
            bytes = nextPacket();
        }

        // This running total is what onProgress reports, e.g. 20, 40, then 45 for a 45-byte file.
        this.bytesSent += bytes.length;

        this.dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        this.dataCharacteristic.setValue(bytes);

        BluetoothGatt gatt = connection.getGatt();
        if (gatt == null)
            return;

        boolean result = gatt.writeCharacteristic(this.dataCharacteristic);

        // A failed queue attempt is retried up to 3 times, 30 ms apart; a final failure stops the
        // transfer and is reported as an error.
        int tries = 3;
        while (!result && (tries > 0)) {
            SleepUtil.sleepFor(30);
            result = gatt.writeCharacteristic(this.dataCharacteristic);
            tries--;
        }

        Logger.debug("DfuManager", result + ", send packet[" + packetCount + "] mTransferredBytes=" + bytesSent);
        if (!result) {
            this.aborted = true;
            this.listenerProxy.onError(0);
            return;
        }

        this.listenerProxy.onProgress(this.bytesSent);
    }

    private void setAborted() {
        this.aborted = true;
    }

    /**
     * Writes the single byte opReset to the control characteristic, or only logs when there is no
     * GATT handle or characteristic.
     */
    private void systemReset() {
        BluetoothGatt gatt = connection.getGatt();
        if (controlCharacteristic != null && gatt != null) {
            byte[] message = new byte[]{opReset};
            controlCharacteristic.setValue(message);
            gatt.writeCharacteristic(controlCharacteristic);
        } else Logger.debug("DfuManager", "null, systemReset");
    }

    private void requestAbort() {
        this.aborted = true;
    }

    @Override
    public boolean cancel() {
        // The abort flag is raised first so the transfer thread stops sending before the reset
        // command is written; always reports true.
        requestAbort();
        systemReset();
        return true;
    }
}

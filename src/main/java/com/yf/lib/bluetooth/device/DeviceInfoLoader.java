/*
 * Reads a device's identity strings and its software and hardware revisions over GATT, one
 * characteristic at a time, and stores each value in the DeviceContext before calling onFinished.
 * start builds a queue of ReadCallbacks and readNext takes the head and asks the context to read
 * it. Each callback's completion then calls readNext, so the reads run strictly one after another.
 * A failed read clears the queue and finishes early. readBattery is a separate single read whose
 * result goes to a TransactionListener. Both paths share the deviceContext field, which the most
 * recent start or readBattery call sets.
 */
package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transaction2.TransactionResult;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class DeviceInfoLoader {

    private String logTag = "YfBtDeviceInfoLoader";

    private DeviceContext deviceContext;

    /**
     * Listener from the latest readBattery call; each call replaces it, and it is told the result
     * of the battery read.
     */
    private TransactionListener batteryCallback;

    /**
     * FIFO queue of reads still to run: readNext removes the head, and a failed read clears it.
     */
    private ArrayList<ReadCallback> pendingReads;

    private final ReadCallback deviceNameReader = new StringCallback(GattUuids.GENERIC_ACCESS_SERVICE, GattUuids.DEVICE_NAME) {

        @Override
        protected void onString(String name) {
            Logger.info(logTag, " Device name reader  = " + name);
            deviceContext.setDeviceName(name);
        }
    };

    private final ReadCallback modelReader = new StringCallback(GattUuids.DEVICE_INFO_SERVICE, GattUuids.MODEL_NUMBER) {

        @Override
        protected void onString(String name) {
            Logger.info(logTag, " Model number\u7684 reader value  = " + name);
            deviceContext.setModelNumber(name);
        }
    };

    private final ReadCallback serialReader = new StringCallback(GattUuids.DEVICE_INFO_SERVICE, GattUuids.SERIAL_NUMBER) {

        @Override
        protected void onString(String name) {
            Logger.info(logTag, " Serial number \u7684 reader  value = " + name);
            deviceContext.setSerialNumber(name);
        }
    };

    /**
     * The software string is split on single spaces. For "V1.2 build 345", the algorithm version
     * is "345" and the software version is "V1.2 build". For "V1.2" alone, the whole string
     * becomes the software version and no algorithm version is set. A null value (decoding failed)
     * or an empty one changes neither field.
     */
    private final ReadCallback softwareReader = new StringCallback(GattUuids.DEVICE_INFO_SERVICE, GattUuids.SOFTWARE_REVISION) {

        @Override
        protected void onString(String name) {
            Logger.info(logTag, " Soft ware version \u7684 reader value  = " + name);
            if (!TextUtils.isEmpty(name)) {
                String[] tokens = name.split(" ");
                if (tokens.length >= 3) {
                    deviceContext.setAlgorithmVersion(tokens[2]);
                }
                if (tokens.length >= 2) {
                    deviceContext.setSoftwareVersion(tokens[0] + " " + tokens[1]);
                } else {
                    deviceContext.setSoftwareVersion(name);
                }
            }
        }
    };

    private final ReadCallback hardwareReader = new StringCallback(GattUuids.DEVICE_INFO_SERVICE, GattUuids.HARDWARE_REVISION) {

        @Override
        protected void onString(String name) {
            Logger.infoAndRecordAlt(logTag, " Read device  hardware version  = " + name);
            deviceContext.setHardwareVersion(name);
        }

        @Override
        public void onUnavailable() {
            // Clears the function codes before moving on, so a missing hardware revision does not
            // leave codes from a previous device.
            deviceContext.setSupportedFunctionCodes((List) null);
            super.onUnavailable();
        }
    };


    /**
     * Battery reads are not queued. This override of onCharacteristic does not call readNext, so
     * it never advances or finishes the info sequence. It returns true on success, and on failure
     * it reports errorFail to batteryCallback. onUnavailable is empty, so batteryCallback gets no
     * result when the characteristic is missing.
     */
    private final ReadCallback batteryReader = new ReadCallback(GattUuids.BATTERY_SERVICE, GattUuids.BATTERY_LEVEL) {

        @Override
        protected void onData(byte[] data) {
            // Only the first byte of the value is used as the battery level.
            byte battery = data[0];
            Logger.info(logTag, " Read battery power value = " + battery);
            deviceContext.setBatteryPower(battery);
            if (batteryCallback != null) {
                batteryCallback.onResult(TransactionResult.success, (int) battery);
            }
        }

        @Override
        public boolean onCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onData(characteristic.getValue());
                return true;
            }
            if (batteryCallback != null) {
                batteryCallback.onResult(TransactionResult.errorFail, null);
            }
            return false;
        }

        @Override
        public void onUnavailable() {
        }

    };

    /**
     * Resets the queue and reads in this order: name, serial, model, software, hardware. Name,
     * serial and model are queued only when the context has no value for them yet.
     */
    void start(DeviceContext deviceContext) {
        this.deviceContext = deviceContext;
        pendingReads = new ArrayList<>();
        if (TextUtils.isEmpty(deviceContext.getDeviceName())) {
            pendingReads.add(deviceNameReader);
        }
        if (TextUtils.isEmpty(deviceContext.getSerialNumber())) {
            pendingReads.add(serialReader);
        }
        if (TextUtils.isEmpty(deviceContext.getModelNumber())) {
            pendingReads.add(modelReader);
        }
        // Software and hardware revisions are read on every start, overwriting earlier values.
        pendingReads.add(softwareReader);
        pendingReads.add(hardwareReader);
        readNext();
    }


    /**
     * Also replaces the shared deviceContext, so any info reads still pending store into this
     * context from now on.
     */
    void readBattery(DeviceContext deviceContext, TransactionListener callback) {
        batteryCallback = callback;
        this.deviceContext = deviceContext;

        Logger.infoAndRecord(logTag, "Run start read battery power ");

        deviceContext.readCharacteristic(batteryReader.serviceUuid, batteryReader.characteristicUuid, batteryReader);
    }


    /**
     * Decodes as UTF-8, and returns null for null or empty data or when decoding throws. onString
     * then receives null.
     */
    private String decodeString(byte[] data) {
        if (data != null && data.length != 0) {
            try {
                return new String(data, "UTF-8");
            } catch (Throwable e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * When the queue is empty, onFinished runs once for the sequence; otherwise the next read is
     * issued and its callback continues the chain.
     */
    private void readNext() {
        if (pendingReads.isEmpty()) {
            Logger.info(logTag, " Will call back  \u52a0\u8f7d\u8bbe\u5907\u4fe1\u606f");
            onFinished();
        } else {
            ReadCallback nextRead = pendingReads.remove(0);
            deviceContext.readCharacteristic(nextRead.serviceUuid, nextRead.characteristicUuid, nextRead);
        }
    }

    /**
     * Called once the queue drains, or right after the first failed read.
     */
    abstract void onFinished();

    private abstract class ReadCallback implements CharacteristicCallback {

        protected final UUID serviceUuid;

        protected final UUID characteristicUuid;

        ReadCallback(UUID serviceUuid, UUID characteristicUuid) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }

        protected abstract void onData(byte[] data);

        @Override
        public boolean onCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read abandons the remaining reads and finishes at once, so later fields
            // keep their previous values.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                pendingReads.clear();
                onFinished();
                Logger.error(logTag, " status != BluetoothGatt.GATT_SUCCESS");
                return false;
            }
            onData(characteristic.getValue());
            readNext();
            return false;
        }

        /**
         * A characteristic that is not available is skipped and the sequence moves on to the next
         * read.
         */
        @Override
        public void onUnavailable() {
            readNext();
        }
    }

    /**
     * A read whose raw bytes are decoded with decodeString before being handed to onString.
     */
    private abstract class StringCallback extends ReadCallback {

        public StringCallback(UUID serviceUuid, UUID characteristicUuid) {
            super(serviceUuid, characteristicUuid);
        }

        @Override
        protected void onData(byte[] data) {
            onString(decodeString(data));
        }

        protected abstract void onString(String message);
    }

}

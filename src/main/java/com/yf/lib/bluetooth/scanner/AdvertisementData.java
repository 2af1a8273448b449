/*
 * Decodes a raw BLE advertisement record into its service UUIDs and complete local name, and
 * carries it across processes as a Parcelable. parse walks the bytes as length-type-value
 * structures. The Parcel holds only the raw bytes, and CREATOR rebuilds the rest by parsing them
 * again.
 */
package com.yf.lib.bluetooth.scanner;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 广播内容
 */
@SuppressWarnings("unused")
public class AdvertisementData implements Parcelable {

    private List<UUID> serviceUuids;
    private String localName;
    private byte[] rawData;

    public AdvertisementData(List<UUID> serviceUuids, String localName, byte[] data) {
        this.serviceUuids = serviceUuids;
        this.localName = localName;
        // A null record becomes an empty array, so writeToParcel can always read its length.
        this.rawData = data == null ? new byte[0] : data;
    }

    public String getLocalName() {
        return localName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The length goes first so createFromParcel can allocate an array of exactly that size
        // before readByteArray fills it.
        dest.writeInt(this.rawData.length);
        dest.writeByteArray(this.rawData);
    }

    public static final Creator<AdvertisementData> CREATOR = new Creator<AdvertisementData>() {
        @Override
        public AdvertisementData createFromParcel(Parcel in) {
            int len = in.readInt();
            byte[] rawData = new byte[len];
            in.readByteArray(rawData);
            return AdvertisementData.parse(rawData);
        }

        @Override
        public AdvertisementData[] newArray(int size) {
            return new AdvertisementData[size];
        }
    };

    @SuppressLint("DefaultLocale")
    public static AdvertisementData parse(final byte[] data) {
        List<UUID> serviceUuids = new ArrayList<>();
        String localName = null;

        if (data == null) {
            return new AdvertisementData(serviceUuids, localName, data);
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Check if there is enough data to read
        while (buffer.remaining() > 2) {
            // Read property length
            byte len = buffer.get();

            // Check if we reached the end of the data
            if (len == 0) break;

            // Read property type
            byte type = buffer.get();

            // len counts the type byte plus the payload, so the payload is len - 1 bytes. A new
            // structure is started only while more than two bytes remain.
            switch (type) {
                case 0x02:     // Partial list of 16-bit UUIDs
                case 0x03: {   // Complete list of 16-bit UUIDs
                    // For len 5 (the type plus two UUIDs), two shorts are read and len stops at 1.
                    // Each little-endian short is set into the Bluetooth base UUID: bytes 0F 18
                    // read as 0x180F and give 0000180f-0000-1000-8000-00805f9b34fb.
                    while (len >= 2 && buffer.remaining() >= 2) {
                        serviceUuids.add(
                                UUID.fromString(String.format(
                                        "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        len -= 2;
                    }
                    break;
                }
                case 0x06:    // Partial list of 128-bit UUIDs
                case 0x07: {  // Complete list of 128-bit UUIDs
                    // Little-endian order puts the low 64 bits first, so lsb is read before msb. A
                    // len of 17 yields one UUID.
                    while (len >= 16 && buffer.remaining() >= 16) {
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        serviceUuids.add(new UUID(msb, lsb));
                        len -= 16;
                    }
                    break;
                }
                case 0x09: {  // Complete local name
                    int nameLen = len - 1;
                    if (nameLen <= 0) break;
                    // The name is clipped to the bytes left, so a truncated record gives a shorter
                    // name instead of an exception.
                    byte[] name = new byte[nameLen < buffer.remaining() ? nameLen : buffer.remaining()];
                    buffer.get(name);
                    try {
                        localName = new String(name, "utf-8");
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                default: {
                    // Other types skip their len - 1 payload bytes, but only when the new position
                    // lies inside the buffer and ahead of the current one.
                    int newPos = buffer.position() + len - 1;
                    if (newPos < buffer.limit() && newPos > buffer.position()) {
                        buffer.position(newPos);
                    }
                    break;
                }
            }
        }

        return new AdvertisementData(serviceUuids, localName, data);
    }

}

/*
 * Converts a GPS fix to and from a fixed 24-byte record of six 32-bit integers: seconds relative
 * to a base epoch, then latitude and longitude scaled by 10^7, then altitude, angel and speed
 * scaled by 10^4. The ByteBuffer constructor reads in whatever byte order the buffer already has,
 * while toByteArray and both list helpers switch to little-endian first. The list helpers pack or
 * unpack consecutive records with no separators between them.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4Location {
    public static final int BYTE_COUNT = 24;
    public int seconds;
    public double latitude;
    public double longitude;
    public double altitude;
    public double angel;
    public double speed;

    public static final double FACTOR_1=10000000;
    public static final double FACTOR_2 =10000;
    public static final int timestamp =1420041600;

    public W4Location() {
    }

    public W4Location(ByteBuffer buffer){
        // The stored value is an offset from timestamp, so a raw 3600 gives seconds = 1420045200.
        seconds = buffer.getInt() + timestamp;
        latitude = buffer.getInt() /FACTOR_1;
        longitude = buffer.getInt() /FACTOR_1;
        altitude = buffer.getInt() / FACTOR_2;
        angel = buffer.getInt() /FACTOR_2;
        speed = buffer.getInt() /FACTOR_2;
    }

    public byte[] toByteArray(){
        byte[] data = new byte[24];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        compressToBuffer(buffer);
        return data;
    }

    public  void compressToBuffer(ByteBuffer buffer){
        buffer.putInt(seconds - timestamp);
        // The cast truncates toward zero, so 31.23045678 is written as 312304567 and decodes to
        // 31.2304567.
        buffer.putInt((int) (latitude * FACTOR_1));
        buffer.putInt((int) (longitude * FACTOR_1));
        buffer.putInt((int) (altitude * FACTOR_2));
        buffer.putInt((int) (angel * FACTOR_2));
        buffer.putInt((int) (speed * FACTOR_2));
    }

    @Deprecated
    public static List<W4Location> uncompressList(byte[] data,int offset,int length){
        ByteBuffer buffer = ByteBuffer.wrap(data,offset,length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        List<W4Location> locations = new ArrayList<>();
        // Trailing bytes too few for a whole 24-byte record are ignored, and an empty range yields
        // an empty list.
        while (buffer.remaining() >= BYTE_COUNT){
            locations.add(new W4Location(buffer));
        }
        return locations;
    }

    @Deprecated
    public static byte[] compressList(List<W4Location> locations){
        // The buffer is sized exactly, so the returned backing array is completely filled with no
        // unused tail.
        ByteBuffer buffer = ByteBuffer.allocate(BYTE_COUNT * locations.size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for(W4Location location:locations){
            location.compressToBuffer(buffer);
        }
        return buffer.array();
    }

}

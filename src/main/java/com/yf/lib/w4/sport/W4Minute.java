/*
 * Holds one minute of activity data and converts it between two layouts: a 30-byte record read
 * from a ByteBuffer in that buffer's byte order, and a packed 10-byte form. The packed form keeps
 * only step, calorieInSmall, distanceInCm and a minute-resolution timestamp; energe, the day,
 * timezone and offset fields are not written and stay zero after unpacking. compressList and
 * uncompressList lay packed records back to back at a stride of 10 bytes.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * sport and calories
 */
public class W4Minute  implements Serializable{

    public long timestampInSecond;
    public int step;
    public int energe;
    public int calorieInSmall;
    public int distanceInCm;

    /**
     * weloop day yyyymmdd
     * 20160101
     */
    public int weloopDayInYyyyMmDd;

    public byte timezoneIn15Minutes;

    /**
     *start timezone
     */
    public short timeOffsetIn30Minutes;
    public W4Minute(){}

    /**
     * Reads 30 bytes in the buffer's order: an 8-byte timestamp, five ints and two single bytes.
     */
    public W4Minute(ByteBuffer buffer) {
        timestampInSecond = buffer.getLong();
        step = buffer.getInt();
        energe = buffer.getInt();
        calorieInSmall = buffer.getInt();
        distanceInCm = buffer.getInt();
        weloopDayInYyyyMmDd = buffer.getInt();
        timezoneIn15Minutes = buffer.get();
        timeOffsetIn30Minutes = buffer.get();
        // Masking turns the signed byte into 0..255, so a raw 0xFF gives 255 rather than -1.
        timeOffsetIn30Minutes = (short) (timeOffsetIn30Minutes & 0xff);
    }

    public static final long BEGIN_SECONDS = 1420041600; // 2015-01-01 00:00:00 UTC+8

    /**
     * Writes 10 bytes into the caller's array at offset and returns that same array, so data must
     * hold at least offset + 10 bytes.
     */
    public byte[] toCompressBytes(byte[] data,int offset){
        data[offset +0] = (byte) (step & 0xff);
        data[offset +1] = (byte) (calorieInSmall & 0xff);
        data[offset +2] = (byte) ((calorieInSmall >> 8) & 0xff);
        data[offset +3] = (byte) ((calorieInSmall >> 16) & 0x3f);
        // Bits 8 and 9 of step shift into the top two bits of byte 3; for example, step 1000
        // (0x3E8) gives byte 0 = 0xE8, top bits 11 in byte 3 and top bits 00 in byte 6.
        data[offset +3] |= ((step >> 2) & 0xc0);

        data[offset +4] = (byte) (distanceInCm & 0xff);
        data[offset +5] = (byte) ((distanceInCm >> 8) & 0xff);
        data[offset +6] = (byte) ((distanceInCm >> 16) & 0xff);
        data[offset +6] |= ((step >> 4) & 0xc0);

        // The cast applies to the difference before dividing, and integer division drops leftover
        // seconds, so BEGIN_SECONDS + 125 packs as 2 minutes and unpacks as BEGIN_SECONDS + 120.
        int minutesTime = (int) (timestampInSecond - BEGIN_SECONDS) / 60;
        data[offset +7] = (byte) (minutesTime & 0xff);
        data[offset +8] = (byte) ((minutesTime >> 8) & 0xff);
        data[offset +9] = (byte) ((minutesTime >> 16) & 0xff);

        return data;
    }

    /**
     * 10-byte compressed layout:
     *   step 12bit: byte 0, high 2 bits of byte 3, high 2 bits of byte 6
     *   calories 22bit: bytes 1,2 and low 6 bits of byte 3
     *   distance 22bit: bytes 4,5 and low 6 bits of byte 6
     *   minutes since BEGIN_SECONDS 24bit: bytes 7,8,9
     */

    public W4Minute(byte[] compressData,int offset) {
        step = compressData[offset +0] & 0xff;
        // Reverses the split made in toCompressBytes: 0xC0 shifted left by 2 restores bits 8 and 9
        // (0x300), and the top bits of byte 6 shifted left by 4 restore bits 10 and 11.
        step |=  ((compressData[offset +3] & 0xc0) << 2);
        step |=  ((compressData[offset +6] & 0xc0) << 4);

        calorieInSmall = compressData[offset +3] & 0x3f;
        calorieInSmall = (calorieInSmall << 8) | (compressData[offset +2] & 0xff);
        calorieInSmall = (calorieInSmall << 8) | (compressData[offset +1] & 0xff);

        distanceInCm = compressData[offset +6] & 0x3f;
        distanceInCm = (distanceInCm << 8) | (compressData[offset +5] & 0xff);
        distanceInCm = (distanceInCm << 8) | (compressData[offset +4] & 0xff);

        int minutesTime = (compressData[offset +9] & 0xff);
        minutesTime = (minutesTime << 8) | (compressData[offset +8] & 0xff);
        minutesTime = (minutesTime << 8) | (compressData[offset +7] & 0xff);
        timestampInSecond = BEGIN_SECONDS + (minutesTime * 60);
    }

    public static byte[] compressList(List<W4Minute> minutes){
        byte[] bytes = new byte[minutes.size() * 10];
        for(int i=0;i<minutes.size();i++)
            minutes.get(i).toCompressBytes(bytes,i * 10);
        return bytes;
    }

    public static List<W4Minute> uncompressList(byte[] minutesData){
        List<W4Minute> minutes = new ArrayList<>();
        int start = 0;
        // A trailing fragment shorter than 10 bytes is skipped.
        while (start + 10 <= minutesData.length){
            W4Minute minute = new W4Minute(minutesData,start);
            minutes.add(minute);
            start += 10;
        }
        return minutes;
    }

}

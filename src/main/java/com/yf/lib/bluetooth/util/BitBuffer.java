/*
 * Packs and unpacks values in a fixed-size byte array at bit level, filling each byte from its
 * least significant bit upward; aligned 16-bit and 32-bit fields are stored little-endian. One
 * cursor, bitPos, serves both writing and reading, so puts and gets on the same instance advance
 * the same position. Bit-level calls work straight from the cursor, while the aligned calls first
 * round it up to the next byte boundary. Capacity is fixed at construction and never grows, and
 * going past it throws BufferOverflowException.
 */
package com.yf.lib.bluetooth.util;

import java.nio.BufferOverflowException;
import java.util.Arrays;

public final class BitBuffer {
    final private int byteLength;
    /**
     * Capacity in bits, eight per byte of data; the cursor may reach it but not exceed it.
     */
    final private int bitCapacity;
    final private byte[] data;
    /**
     * Cursor counted in bits from the start of data: the byte index is bitPos >> 3 and the bit
     * within that byte is bitPos % 8.
     */
    private int bitPos;

    public static BitBuffer allocate(int len) {
        if(len <= 0) throw new IllegalArgumentException();
        return new BitBuffer(len);
    }

    /**
     * Returns null rather than throwing for a null or empty array; otherwise the given array
     * itself becomes the storage, so writes land in the caller's array.
     */
    public static BitBuffer wrap(byte[] data) {
        if(data == null || data.length == 0) return null;
        return new BitBuffer(data);
    }

    protected BitBuffer(int length) {
        byteLength = length;
        bitCapacity = byteLength * 8;
        this.data = new byte[length];
        bitPos = 0;
    }

    protected BitBuffer(byte[] buffer) {
        byteLength = buffer.length;
        bitCapacity = byteLength * 8;
        this.data = buffer;
        bitPos = 0;
    }

    private void checkOverflow(){
        // Checked after the cursor has moved, so a reservation ending exactly at capacity passes,
        // and on overflow bitPos is left past the end.
        if(bitPos > bitCapacity){
            throw new BufferOverflowException();
        }
    }

    private int reserveBits(int number){
        final int p = bitPos;
        bitPos += number;
        checkOverflow();
        return p;
    }

    // if necessary, jump to next byte
    private int reserveBytes(int number){
        if(bitPos % 8 != 0){
            // Rounds up to a multiple of 8: bitPos 13 gives 21 & ~7 = 16, which is byte 2; an
            // already aligned cursor is left as it is.
            bitPos = (bitPos + 8) & ~7;
        }
        final int p = bitPos / 8;
        bitPos += number*8;
        checkOverflow();
        return p;
    }

    public BitBuffer putByte(byte bit){
        return putBits(1, bit);
    }

    public BitBuffer putBits(int number, int value) {
        if(number < 0 || number > 31){
            throw new IllegalArgumentException();
        }
        // Writing zero bits leaves both the data and the cursor unchanged.
        if(number != 0){
            final int startMarker = reserveBits(number);

            int _byte = startMarker >> 3; // startMarker / 8
            int _bitPosition = startMarker % 8;

            // Fast path for when the whole field fits in the current byte; only the low number
            // bits of value are kept.
            if(number <= (8 - _bitPosition)){
                final int len = 1 << number; // len = 2^number
                final int mask = len - 1;
                final int sourceBits = mask & value;

                // Bits are OR-ed in, so they combine with whatever data already holds; a freshly
                // allocated buffer starts all zero, while a wrapped one keeps its contents.
                data[_byte] |= sourceBits << _bitPosition;
            }
            else {
                int _remainingBitsToWrite = number;
                int srcStartMarker = 0;
                // Splits a field across bytes, lowest bits first. For putBits(3, 5) at bitPos 6,
                // two bits (5 & 3 = 1) go to bits 6–7 of byte 0, then the last bit (5 >> 2 = 1)
                // goes to bit 0 of byte 1.
                while (_remainingBitsToWrite > 0) {
                    final int boundary = 8 - _bitPosition;
                    final int remainingBitsInCurrentByte = Math.min(_remainingBitsToWrite, boundary);

                    final int len = 1 << remainingBitsInCurrentByte;
                    final int mask = len - 1;

                    int _value = value >> srcStartMarker;
                    int _sourceBits = mask & _value;
                    data[_byte] |= (_sourceBits << _bitPosition);

                    srcStartMarker += remainingBitsInCurrentByte;
                    _remainingBitsToWrite -= remainingBitsInCurrentByte;
                    _byte += 1;
                    _bitPosition = 0;
                }
            }
        }
        return this;
    }

    public BitBuffer putAlignedByte(byte b){
        final int startMarker = reserveBytes(1);
        data[startMarker] = b;
        return this;
    }

    public BitBuffer putAlignedBytes(byte[] bytes){
        final int startMarker = reserveBytes(bytes.length);
        System.arraycopy(bytes, 0, data, startMarker, bytes.length);
        return this;
    }

    public BitBuffer putShort(short b){
        final int startMarker = reserveBytes(2);
        // Low byte first, then high byte.
        data[startMarker] = (byte) b;
        data[startMarker + 1] = (byte) (b >> 8);
        return this;
    }

    public BitBuffer putInt(int b){
        int startMarker = reserveBytes(4);
        data[startMarker++] = (byte) b;
        data[startMarker++] = (byte) (b >> 8);
        data[startMarker++] = (byte) (b >> 16);
        data[startMarker++] = (byte) (b >> 24);
        return this;
    }

    public byte[] toByteArray(){
        // Rounds a partial last byte up: bitPos 13 becomes 21, and 21 >> 3 copies 2 bytes; bitPos
        // 16 copies exactly 2.
        int bits = bitPos % 8 == 0 ? bitPos : bitPos + 8;
        return Arrays.copyOf(data, bits >> 3);
    }

    private int reserveBitsForRead(int number){
        final int p = bitPos;
        bitPos += number;
        checkOverflow();
        return p;
    }

    // if necessary, jump to next byte
    private int reserveBytesForRead(int number){
        if(bitPos % 8 != 0){
            bitPos = (bitPos + 8) & ~7;
        }
        final int p = bitPos / 8;
        bitPos += number*8;
        checkOverflow();
        return p;
    }

    public byte getByte(){
        return (byte) getBits(1);
    }

    public int getBits(int number){

        if(number < 0 || number > 31){
            throw new IllegalArgumentException();
        }

        if(number == 0){
            return 0;
        }

        final int startMarker = reserveBitsForRead(number);

        int _byte = startMarker >> 3; // startMarker / 8
        int _bitPosition = startMarker %8;

        if(number <= (8 - _bitPosition)){
            // Masking with 0xFF keeps the byte's sign from spreading into the shifted value.
            final int _value = (data[_byte] & 0xFF) >> _bitPosition;
            final int len = 1 << number; // len = 2^number
            final int mask = len - 1;
            return _value & mask;
        }
        else {

            int _remainingBitsToRead = number;
            int srcStartMarker = 0;
            int result =0;
            // Mirrors the multi-byte write: each chunk is shifted left by the count of bits
            // already read, and the chunks cover disjoint bits, so adding them equals OR-ing them.
            // With at most 31 bits the result stays non-negative.
            while (_remainingBitsToRead > 0) {
                final int boundary = 8 - _bitPosition;
                final int remainingBitsInCurrentByte = Math.min(_remainingBitsToRead, boundary);

                final int _value = ((data[_byte] & 0xFF) >> _bitPosition);
                final int len = 1 << remainingBitsInCurrentByte;
                final int mask = len - 1;
                final int bits = (_value & mask) << srcStartMarker;
                result += bits;

                srcStartMarker += remainingBitsInCurrentByte;
                _remainingBitsToRead -= remainingBitsInCurrentByte;
                _byte += 1;
                _bitPosition = 0;
            }
            return result;
        }
    }

    public byte getAlignedByte(){
        int startMarker = reserveBytesForRead(1);
        return data[startMarker];
    }

    public void getAlignedBytes(byte[] bytes){
        int startMarker = reserveBytesForRead(bytes.length);

        System.arraycopy(data, startMarker, bytes, 0, bytes.length);
    }

    public short getShort(){
        int startMarker = reserveBytesForRead(2);
        // The low byte is masked to 0–255 while the high byte keeps its sign, which gives the
        // signed little-endian 16-bit value.
        return (short) (((data[startMarker + 1] << 8) | (data[startMarker] & 0xFF)));
    }
}

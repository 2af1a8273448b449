/*
 * Computes a 16-bit checksum over a byte range, starting from a seed the caller supplies; crc16 is
 * the shortcut for ranges that begin at index 0.
 */
package com.yf.lib.util;

public class Crc16 {

    /**
     * 从数据开头计算有种子的crc校验
     */
    public static short crc16(byte[] buffer, int length, int seed) {
        return crc16WithSeed(buffer, 0, length, seed);
    }

    /**
     * 有种子的crc校验
     * @param buffer  二进制数据
     * @param start   开始计算校验和的位置
     * @param length  要计算校验和的长度
     * @param seed 种子值
     * @return 校验和
     */
    public static short crc16WithSeed(byte[] buffer, int start, int length, int seed) {
        int crc = seed & 0x0FFFF;
        // From here on length is the exclusive end index: start 4 and length 10 stop before index
        // 14.
        length += start;
        for (int i = start; i < length; i++) {
            int val = (((crc & 0x0FF) << 8) | ((0x0FF00 & crc) >> 8)) ^ (buffer[i] & 0xFF);
            val ^= ((val & 0x0FF) >> 4);
            val ^= ((val << 8) << 4) & 0x0FFFF;
            val ^= (((val & 0x0FF) << 4) << 1);
            crc = val;
        }
        return (short) (0x0FFFF & crc);
    }
}

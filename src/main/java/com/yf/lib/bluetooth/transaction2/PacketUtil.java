/*
 * Helpers for raw device packets: the first three bytes read as unsigned header fields, a 16-bit
 * CRC over a byte range, and the current time as device seconds.
 */
package com.yf.lib.bluetooth.transaction2;

import java.util.Calendar;

public class PacketUtil {
	public static int getType(byte[] value) {
		return value[0] & 0xff;
	}

	/**
	 * Null-safe check: packets shorter than two bytes never match.
	 */
	public static boolean matchesType(byte[] value, int type) {
		return value != null && value.length >= 2 && type == getType(value);
	}

	public static int getSubtype(byte[] value) {
		return value[1] & 0xff;
	}

	public static int getOpcode(byte[] value) {
		return value[2] & 0xff;
	}

	/**
	 * CRC计算
	 *
	 * @param buf 需要计算CRC的byte数组
	 * @param len 需要计算CRC的byte数组长度
	 * @return 计算出的CRC
	 */

	public static short crc16(byte[] buf, int len, int crc) {
		return crc16(buf, 0, len, crc);
	}

	/**
	 * Starts from crc masked to 16 bits and folds in each byte of buf[offset, offset+len). The
	 * value is re-masked mid-loop so the left shifts cannot push bits past 16.
	 */
	public static short crc16(byte[] buf, int offset, int len, int crc) {
		crc &= 0xffff;
		int max = offset + len;
		for (int i = offset; i < max; i++) {
			crc = ((crc & 0x00ff) << 8 | (crc & 0xff00) >> 8) ^ (buf[i] & 0x00ff);
			crc ^= ((crc & 0x00ff) >> 4);
			crc ^= (crc << 8) << 4;
			crc &= 0xffff;
			crc ^= (((crc & 0x00ff) << 4) << 1);
		}
		return (short) (crc & 0xffff);
	}

	public static long getTimestamp() {
		Calendar now = Calendar.getInstance();
		// 电子手表报文所需时间是基于2014年1月1的。
		return (now.getTimeInMillis() / 1000) - 1388534400L;
	}
}

/*
 * Reads one eight-byte record in the buffer's current byte order: an int start time, a byte
 * interval, a short mean and a byte step count.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4AccInfo {
	int start_time;// 一分钟的起始时间
	byte inc_time; // 采样点间隔时间 单位s
	short ampMean;// 1分钟均值
	byte total_steps;  // 总步数

	public W4AccInfo(ByteBuffer bbBuffer) {
		start_time = bbBuffer.getInt();
		inc_time = bbBuffer.get();
		ampMean = bbBuffer.getShort();
		total_steps = bbBuffer.get();
	}
}

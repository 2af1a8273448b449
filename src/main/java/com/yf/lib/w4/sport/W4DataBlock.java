/*
 * Holds one type-length-CRC block of sport data and splits a byte array into such blocks. For
 * writing, makeData sizes the payload and wraps it in a little-endian ByteBuffer. makeCrc must run
 * after the payload is filled, because it checksums the array as it stands at that moment. parse
 * reads 7-byte headers (type, length, CRC) and keeps only the blocks whose payload CRC matches.
 */
package com.yf.lib.w4.sport;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4DataBlock {
	private static final String TAG = "W4DataBlock";

	public int itemType;
	public int dataLength;
	public short dataCrc;
	public byte[] data;
	public ByteBuffer byteBuffer;

	public W4DataBlock makeData(int itemType, int length) {
		this.itemType = itemType;
		this.dataLength = length;
		this.data = new byte[dataLength];
		byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		return this;
	}

	public W4DataBlock makeCrc() {
		dataCrc = SecureUtil.crc16(data, dataLength, 0xFFFF);
		return this;
	}

	public static List<W4DataBlock> parse(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data, 0, data.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		List<W4DataBlock> items = new ArrayList<W4DataBlock>();
		while (buffer.remaining() > ITEM_HEAD_SIZE) {
			W4DataBlock block = new W4DataBlock();

			// Read as a signed byte, so type codes of 0x80 and above come back negative.
			block.itemType = ((int) buffer.get());
			block.dataLength = (buffer.getInt());
			block.dataCrc = buffer.getShort();

			// A negative or overlong length aborts the whole parse with BufferUnderflowException,
			// and the blocks already read are discarded.
			if (block.dataLength < 0 || block.dataLength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}

			block.data = new byte[block.dataLength];
			buffer.get(block.data);
			// A block that fails the CRC is skipped without notice, and parsing goes on with the
			// next header.
			if(SecureUtil.crc16(block.data, block.dataLength, 0xFFFF) == block.dataCrc) {
				items.add(block);
			}
		}

		return items;
	}

	private static final int ITEM_HEAD_SIZE = 7;
}

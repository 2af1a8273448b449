/*
 * Uploads a file to the device in blocks of up to 4096 bytes over command 0x78. For each block it
 * first sends a 13-byte header with index, offset, size, bytes left and CRC. The device either
 * reports that it has the block, which is then skipped, or asks for it. A requested block goes out
 * through sendData in acknowledged frames of up to 1200 bytes. The command reply after the last
 * frame accepts the block or reports a CRC error, which resends the block up to three times.
 * Timeouts and retries stop or restart this cycle.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.lib.bluetooth.transaction.exception.WrappedTransactionException;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class SendFileTransaction extends DataTransaction {
	private static final String TAG3 = Logger.join(new String[]{"YFBT", "Transmission", "SendFileTransaction"});

	private final ByteBuffer fileBuffer;

	/**
	 * Written as the first header byte. The factories pass a fixed code per file kind;
	 * createResourceTransaction passes the caller's own.
	 */
	private final int dataIndex;

	/**
	 * Factories differ only in index, priority, name and flags. Weather and EPO skip
	 * setNotifyEnabled, my-card uses setCommandFlag, and only EPO adds extra data to the first
	 * header.
	 */
	public static SendFileTransaction createFirmwareTransaction(byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(0x07, data, pos);
		transaction.setNotifyEnabled(true)
				.setPriority(1)
				.setName("firmware");
		return transaction;
	}

	public static SendFileTransaction createFontTransaction(byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(0x00, data, pos);
		transaction.setNotifyEnabled(true)
				.setPriority(1)
				.setName("font_bin");
		return transaction;
	}

	public static SendFileTransaction createUnicodeTransaction(byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(0x01, data, pos);
		transaction.setNotifyEnabled(true)
				.setPriority(1)
				.setName("unicode_bin");
		return transaction;
	}

	public static SendFileTransaction createMyCardTransaction(byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(0x03, data, pos);
		transaction.setCommandFlag(true)
				.setPriority(1)
				.setName("my_card");
		return transaction;
	}

	public static SendFileTransaction createWeatherTransaction(byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(0x50, data, pos);
		transaction.setPriority(5)
				.setName("weather");
		return transaction;
	}

	public static SendFileTransaction createWatchFaceOneTransaction(byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(0x08, data, pos);
		transaction.setNotifyEnabled(true)
				.setPriority(1)
				.setName("watch_face_one");
		return transaction;
	}

	public static SendFileTransaction createWatchFaceTwoTransaction(byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(0x09, data, pos);
		transaction.setNotifyEnabled(true)
				.setPriority(1)
				.setName("watch_face_two");
		return transaction;
	}

	public static SendFileTransaction createWatchFaceThreeTransaction(byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(0x0a, data, pos);
		transaction.setNotifyEnabled(true)
				.setPriority(1)
				.setName("watch_face_three");
		return transaction;
	}

	public static SendFileTransaction createEpoTransaction(byte[] data, int pos, byte[] extra) {
		SendFileTransaction transaction = new SendFileTransaction(0x0d, data, pos);
		transaction.setPriority(4)
				.setName("epo");
		transaction.setExtraData(extra);
		return transaction;
	}

	//资源文件
	public static SendFileTransaction createResourceTransaction(int dataIndex, byte[] data, int pos) {
		SendFileTransaction transaction = new SendFileTransaction(dataIndex, data, pos);
		transaction.setPriority(1)
				.setName("resourceIndex");
		return transaction;
	}

	private SendFileTransaction(int dataIndex, byte[] data, int pos) {
		this.dataIndex = dataIndex;
		// The start offset is rounded down to a block boundary; for example, 10000 becomes 8192,
		// so a resume always begins at a whole block.
		pos = (pos / 4096) * 4096;

		fileBuffer = wrapLittleEndian(data);
		((Buffer) fileBuffer).limit(data.length);
		((Buffer) fileBuffer).position(pos);
		setName(TAG3 + "_" + dataIndex);
		((Buffer) fileBuffer).mark();
		Logger.infoAndRecord(TAG3, "dataIndex:" + dataIndex);
	}

	private final byte typeFirst = 0;
	private final byte typeSecond = 1;
	private final byte typeThird = 2;
	private ByteBuffer blockBuffer;
	/**
	 * True until the first block's command reply has been dealt with; that reply goes through the
	 * delayed first-response and retry logic.
	 */
	private boolean firstBlock;
	private int firstBlockRetryCount;
	private byte[] extraData;
	private byte[] firstBlockCmd;
	private byte[] firstCmdResponse;
	/**
	 * Set while a header awaits its answer, so handleCmdResponse2 reads opcode 0 as a request for
	 * the data. Once frames start it is cleared, and opcode 0 then means a CRC error.
	 */
	private boolean detectingCrc;
	/**
	 * Set while a frame is out and cleared on any command reply; handleSendError retries only
	 * while it is set.
	 */
	private boolean frameInFlight;
	private int blockRetryCount = 0;

	private void setExtraData(byte[] buf) {
		if (buf != null) {
			// Buffers of 128 bytes or more are dropped, which caps the first header at 13 + 127 =
			// 140 bytes.
			if (buf.length < 128) {
				extraData = buf;
			} else {
				extraData = null;
				Logger.infoAndRecord(TAG3, "extraBuffer is overflow. length:" + buf.length);
			}
		} else {
			extraData = null;
		}
	}

	public SendFileTransaction rewind() {
		((Buffer) fileBuffer).reset();
		return this;
	}

	@Override void onStart2() {
		Logger.infoAndRecord(TAG3, "onStart");
		// Reports the starting offset, for example 8192 of a 20000-byte file when resuming.
		notifyProgress(fileBuffer.limit(), fileBuffer.position());
		firstBlock = true;
		// sendNextBlock spends one of these five on the first header, leaving four for retries.
		firstBlockRetryCount = 5;
		blockRetryCount = 0;
		sendNextBlock();
	}

	@Override protected void onReceiveCmd2(@NonNull byte[] value) {
		Logger.infoAndRecord(TAG3, "onReceiveCmd value:" + BytesUtil.toHex(value));
		frameInFlight = false;
		removeTimeout(timeoutRunnable);
		// Any command that is not a 0x78 reply of this shape ends the transfer.
		if (!matchesHeader(value, 0x78, 3)) {
			stop(TransactionResult.errorDataFormat);
			Logger.errorAndRecord(TAG3, " Is not valid cmd");
			return;
		}

		if (firstBlock) {
			firstCmdResponse = value;
			// A reply with no status byte is handled after a 20 s wait instead of at once.
			if (value.length < 4) {
				firstBlock = false;
				addTimeout(20000, handleFirstResponseRunnable);
			} else if (((value[3] != 1) && (fileBuffer.limit() >= 200) && (value[3] != 2))) {
				//重试
				Logger.infoAndRecord(TAG3, "onReceiveCmd firstBlockCmdRetryCount:" + firstBlockRetryCount);
				// For files of 200 bytes or more, a status other than 1 or 2 resends the first
				// header after 3 s while retries remain. Once they run out, the stored reply is
				// handled normally after 3 s.
				if (firstBlockRetryCount > 0) {
					addTimeout(3000, retryFirstCmdRunnable);
				} else {
					firstBlock = false;
					addTimeout(3000, handleFirstResponseRunnable);
				}
			} else {
				firstBlock = false;
				// Status 1 or 2, or a file under 200 bytes, is handled immediately.
				handleFirstResponseRunnable.run();
			}
		} else {
			handleCmdResponse2(value);
		}
	}

	private void handleCmdResponse2(byte[] value) {
		Logger.infoAndRecord(TAG3, " handleCmdResponse() value:" + Arrays.toString(value) + ",isDetectingCrc:" + detectingCrc);
		if (detectingCrc) {
			detectingCrc = false;
			if (PacketUtil.getOpcode(value) == 0) { // crc ok
				sendNextFrame();
			} else { // crc wrong, skip one block
				Logger.infoAndRecord(TAG3, "skip one block, file remaining:" + fileBuffer.remaining());
				// None of the block was sent, so remaining equals its size and the reported
				// progress is the block's start offset.
				notifyProgress(fileBuffer.limit(), fileBuffer.position() - blockBuffer.remaining());
				if (fileBuffer.hasRemaining()) {
					blockRetryCount = 0;
					sendNextBlock();
				} else {
					stop(TransactionResult.success);
				}
			}
		} else {
			if (PacketUtil.getOpcode(value) == 0) { // crc error, retransmit
				Logger.infoAndRecord(TAG3, "crc error, blockRetryCount:" + blockRetryCount);
				if (blockRetryCount < 3) {
					blockRetryCount++;
					((Buffer) fileBuffer).position(fileBuffer.position() - blockBuffer.limit());
					sendNextBlock();
				} else {
					// The fourth CRC error on one block, after three resends, ends the transfer.
					stop(TransactionResult.errorCrc);
				}
			} else { // skip one block
				Logger.infoAndRecord(TAG3, "skip one block, file remaining:" + fileBuffer.remaining());
				if (fileBuffer.hasRemaining()) {
					blockRetryCount = 0;
					sendNextBlock();
				} else {
					stop(TransactionResult.success);
				}
			}
		}
	}

	//处理第一条下发的回复
	private final Runnable handleFirstResponseRunnable = new Runnable() {
		// Replays the stored first reply through the normal path; firstBlock is already false by
		// then.
		@Override public void run() {
			Logger.infoAndRecord(TAG3, "handleFirstCmdResponseRunnable");
			handleCmdResponse2(firstCmdResponse);
		}
	};

	//第一条数据下发重试
	private final Runnable retryFirstCmdRunnable = new Runnable() {
		// Resends the saved first header, extra data included, without re-reading the file.
		@Override public void run() {
			Logger.infoAndRecord(TAG3, "retryFirstCmdRunnable firstBlockCmd:" + BytesUtil.toHex(firstBlockCmd));
			firstBlockRetryCount--;
			addTimeout(5000, timeoutRunnable);
			sendCommand(0x78, firstBlockCmd);
		}
	};

	//当前数据包下发重试
	private final Runnable retryFrameRunnable = new Runnable() {
		@Override public void run() {
			Logger.infoAndRecord(TAG3, "retryCurrentFrameRunnable");
			// Counted against the same limit of three as CRC-error resends.
			blockRetryCount++;
			((Buffer) fileBuffer).position(fileBuffer.position() - blockBuffer.limit());
			sendNextBlock();
		}
	};

	@Override
	protected void onReceiveData(@NonNull byte[] value) {
		// Each data acknowledgement on 0x78 releases the next frame. After the last frame nothing
		// is sent here, and the device's command reply decides the block's fate.
		removeTimeout(timeoutRunnable);
		if (matchesCmd(value, 0x78)) {
			Logger.infoAndRecord(TAG3, "on receive data, file position=" + fileBuffer.position() + ", file limit=" + fileBuffer.limit() + ", block position=" + blockBuffer.remaining() + ", block limit=" + blockBuffer.limit());
			// Progress counts bytes actually sent. For example, position 8192 with 2896 of a
			// 4096-byte block unsent gives 5296.
			notifyProgress(fileBuffer.limit(), fileBuffer.position() - blockBuffer.remaining());
			if (blockBuffer.hasRemaining()) {
				sendNextFrame();
			}
		} else {
			stop(TransactionResult.errorDataFormat);
			//值错误
		}
	}

	private void sendNextBlock() {
		removeTimeout(timeoutRunnable);
		detectingCrc = false;
		byte[] tmp;
		// The last block is whatever remains, for example 2000 bytes of a 10192-byte file read
		// from offset 8192.
		if (fileBuffer.remaining() >= 0x1000) {
			tmp = new byte[0x1000];
		} else {
			tmp = new byte[fileBuffer.remaining()];
		}
		Logger.infoAndRecord(TAG3, "send next block, remaining " + fileBuffer.remaining());
		fileBuffer.get(tmp);

		ByteBuffer buf = allocateLittleEndian(13);
		buf.put((byte) dataIndex);

		// Offset of the block just read; length counts the bytes from it to the end of the file,
		// this block included.
		int pos = fileBuffer.position() - tmp.length;
		buf.putInt(pos);
		int size = tmp.length;
		buf.putShort((short) size);
		int length = (fileBuffer.limit() - pos);
		buf.putInt(length);
		// CRC covers only this block's bytes, seeded with 0xffff.
		short crcValue = PacketUtil.crc16(tmp, tmp.length, 0xffff);
		Logger.infoAndRecord(TAG3, "crcValue = " + crcValue);
		buf.putShort(crcValue);

		blockBuffer = wrapLittleEndian(tmp);
		((Buffer) blockBuffer).limit(tmp.length);
		((Buffer) blockBuffer).position(0);
		((Buffer) blockBuffer).mark();
		detectingCrc = true;

		if (firstBlock) {
			if (extraData != null && extraData.length != 0) {
				// Extra data is appended after the 13-byte header only on the first block, and the
				// result is kept for resends.
				firstBlockCmd = new byte[buf.limit() + extraData.length];
				System.arraycopy(buf.array(), 0, firstBlockCmd, 0, buf.limit());
				System.arraycopy(extraData, 0, firstBlockCmd, buf.limit(), extraData.length);
			} else {
				firstBlockCmd = buf.array();
			}

			firstBlockRetryCount--;
			Logger.infoAndRecord(TAG3, "crcValue:" + crcValue + ",firstBlockCmd:" + BytesUtil.toHex(firstBlockCmd));
			addTimeout(5000, timeoutRunnable);
			sendCommand(0x78, firstBlockCmd);
		} else {
			Logger.infoAndRecord(TAG3, "crcValue:" + crcValue + ",buf:" + BytesUtil.toHex(buf.array()));
			addTimeout(5000, timeoutRunnable);
			sendCommand(0x78, buf.array());
		}
	}

	private void sendNextFrame() {
		byte[] frame;
		// A full block goes out as three 1200-byte frames and one of 496.
		if (blockBuffer.remaining() >= 1200) {
			frame = new byte[1200];
		} else {
			frame = new byte[blockBuffer.remaining()];
		}
		Logger.infoAndRecord(TAG3, "send next frame, remaining " + blockBuffer.remaining());
		blockBuffer.get(frame);
		removeTimeout(timeoutRunnable);
		// Each frame gets a 20 s wait, versus 5 s for a header.
		addTimeout(20000, timeoutRunnable);
		frameInFlight = true;
		sendData(frame);
	}

	@Override protected int[] getCmdCodes() {
		return new int[]{0x78};
	}

	@Override
	public boolean handleSendError(WrappedTransactionException e) {
		Logger.infoAndRecord(TAG3, "blockRetry = " + blockRetryCount + "onSendError " + Log.getStackTraceString(e));
		// Only send errors during a frame are retried here: after 5 s the whole block is resent
		// from its header. Other errors go to the parent class.
		if (frameInFlight && blockRetryCount < 3) {
			removeTimeout(timeoutRunnable);
			removeCallback(retryFrameRunnable);
			postDelayed(5000, retryFrameRunnable);
			return true;
		}
		return super.handleSendError(e);
	}

	@Override void onStopped(@NonNull TransactionResult result) {
		Logger.infoAndRecord(TAG3, "onStop dataIndex:" + dataIndex);
		// Cancels these two pending waits so neither fires after the transaction has stopped.
		removeTimeout(handleFirstResponseRunnable);
		removeTimeout(timeoutRunnable);
		removeCallback((Runnable) null);
		super.onStopped(result);
	}

	/**
	 * Any expired wait ends the transfer with errorTimeout.
	 */
	private final Runnable timeoutRunnable = new Runnable() {
		@Override public void run() {
			Logger.infoAndRecord(TAG3, "send data timeout");
			stop(TransactionResult.errorTimeout);
		}
	};
}

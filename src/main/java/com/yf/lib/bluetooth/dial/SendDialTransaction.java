/*
 * Pushes a dial image to a device through a response-driven state machine. start sends command
 * 152, and each reply advances state in handleResponse. A 152 reply leads to the metadata packet
 * (state 2). The next 152 reply leads to a 153 announcement with the sub-packet count (state 3). A
 * 153 reply leads to the frame body (state 5). After the following reply the frame index advances
 * and either the next frame is announced or the transfer finishes. Callback2 reports start,
 * progress and outcome, and the fail and timeout paths null the listener after notifying it.
 */
package com.yf.lib.bluetooth.dial;

import android.annotation.SuppressLint;

import com.yf.lib.bluetooth.protocol2.Checksum;
import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.bluetooth.protocol.exception.ProtocolParseException;
import com.yf.lib.bluetooth.protocol.exception.WrappedProtocolException;
import com.yf.lib.bluetooth.transaction.DeviceTransaction;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("HandlerLeak")
public class SendDialTransaction extends DeviceTransaction {
    private DialDataSource dialData;
    /**
     * Takes the values 1 to 5 during the transfer, and -1 after failure, which sends any later
     * reply to the default branch.
     */
    private int state;
    private int dialType = 0x00;
    private final int processCode = 0x1902D;
    private Callback2 listener2;
    /**
     * The transaction's own frame position, copied into dialData before each announcement so the
     * data source computes offsets from it.
     */
    private int frameIndex;
    private final int maxWaitMillis = 40000;

    public SendDialTransaction(DialDataSource dial, int dialType, Callback2 listener) {
        this.dialData = dial;
        this.dialType = dialType;
        this.listener2 = listener;
    }

    @Override
    public void start() {
        Logger.debug("SendDialTransaction", "1. onStart");
        // Command 152 opens the transfer; the first reply must carry the same code.
        byte[] cmd = PacketUtils.buildPacket("H2DR", 152, 14, 0);
        if (null != listener2)
            this.listener2.onStart();
        Logger.debug("SendDialTransaction", "1.1 cmd = " + BytesUtil.toHex(cmd));
        // The timer runs before the send, so a reply that never arrives ends in onTimeout.
        startLongTimer();
        sendPacket(cmd);
        this.state = 1;
    }

    @Override
    public void handleResponse(byte[] value, Object... extra) throws WrappedProtocolException {
        Logger.debug("SendDialTransaction", "onGetValue value = " + BytesUtil.toHex(value));
        // Every reply stops the timer; only start and sendFrame start it again.
        this.cancelTimeout();
        switch (this.state) {
            case 1:
                int ret = PacketUtils.getCommandCode(value);
                Logger.debug("SendDialTransaction", "2. SEND_WATCH_PANEL_META");
                if (152 == ret) {
                    try {
                        // A null data source throws here and goes to the catch, which fails and
                        // rethrows the error wrapped.
                        this.checkDialReady();
                        this.sendDialMeta();
                        this.state = 2;
                    } catch (Exception e) {
                        this.fail();
                        throw new WrappedProtocolException(e);
                    }
                } else {
                    this.fail();
                    this.state = -1;
                    this.complete();
                }
                break;
            case 2:
                ret = PacketUtils.getCommandCode(value);
                Logger.debug("SendDialTransaction", "4. STATE_AFTER_SENDING_FRAME_META ");
                // A second 152 reply acknowledges the metadata, so the first frame after the
                // resume point is announced.
                if (152 == ret) {
                    try {
                        this.sendNextFrame();
                        this.state = 3;
                    } catch (WrappedProtocolException e) {
                        this.fail();
                        throw e;
                    }
                } else {
                    Logger.error("SendDialTransaction", "4.1 STATE_AFTER_SENDING_FRAME_META code = " + ret);
                    this.fail();
                    this.state = -1;
                    this.complete();
                }
                break;
            case 3:
                ret = PacketUtils.getCommandCode(value);
                Logger.debug("SendDialTransaction", "5. STATE_WAITING_SENDING_FRAME_DATA code = " + ret);
                // A 153 reply acknowledges the announcement. State 4 marks the frame body as being
                // sent until sendFrame returns.
                if (153 == ret) {
                    this.state = 4;
                    try {
                        Logger.debug("SendDialTransaction", "5.1 TotalNumFrame = " + dialData.getFrameCount() + ", curIndexFrame = " + this.dialData.getFrameIndex());
                        this.sendFrame();
                        this.state = 5;
                    } catch (WrappedProtocolException e) {
                        Logger.error("SendDialTransaction", "5.1 出错了 ");
                        this.fail();
                        throw e;
                    }
                } else {
                    this.fail();
                    this.complete();
                }
                break;
            case 5:
                Logger.debug("SendDialTransaction", "6. STATE_AFTER_SENDING_ONE_FREME");
                try {
                    // Any reply in this state counts as the frame's acknowledgment; its command
                    // code is not read. With 4 frames, the fourth acknowledgment makes frameIndex
                    // 4, which reaches the count and finishes.
                    this.frameIndex++;
                    if (this.frameIndex >= this.dialData.getFrameCount()) {
                        this.dialData.setLastFrame(true);
                        this.clearTimeout();
                        if (null != this.listener2) {
                            this.listener2.onFinished();
                        }
                        this.complete();
                    } else {
                        this.sendNextFrame();
                        this.state = 3;
                    }
                } catch (WrappedProtocolException e) {
                    this.fail();
                    throw e;
                }
                break;
            case 6:
                Logger.debug("SendDialTransaction", "7. STATE_SENDING_OVER");
                if (this.listener2 != null) {
                    this.listener2.onFinished();
                }

                this.complete();
                break;
            default:
                // Reached after fail has set state to -1, and for any state not listed, so the
                // transaction is ended.
                this.complete();
                break;
        }
    }

    @Override
    public void onTransactionEvent(int processId, int result, int errorCode, Object... args) {
        // Only process id 2 is handled: -2 reports failure, -3 reports a retry, and 4 reports
        // cancellation. Every event is still passed to the superclass.
        if (2 == processId) {
            switch (result) {
                case -2:
                    this.clearTimeout();
                    if (this.listener2 != null) {
                        this.listener2.onFailed();
                        this.clearListener();
                    }
                    break;
                case -3:
                    if (this.listener2 != null) {
                        this.cancelTimeout();
                        this.listener2.onRetry();
                        this.clearListener();
                    }
                    break;
                case 4:
                    Logger.debug("SendDialTransaction", "Change dail transaction on cancel " + listener2);
                    if (this.listener2 != null) {
                        this.listener2.onCancelled();
                        this.clearListener();
                    }

                    this.clearTimeout();
                    break;
                default:
                    break;
            }
        }

        super.onTransactionEvent(processId, result, errorCode, args);
    }

    private void checkDialReady() throws ProtocolParseException {
        if (this.dialData == null) {
            throw new ProtocolParseException("Dial is null");
        }
    }

    private void sendFrame() throws WrappedProtocolException {
        byte[] frameData = this.dialData.getFrameData();
        // The header size from the data source is passed along with the frame bytes.
        this.sendCommand(frameData, this.dialData.getHeaderSize());
        if (this.listener2 != null) {
            // Current is the frame's start offset plus its length, e.g. index 3 with 232 bytes
            // gives 768 + 232 = 1000 of 1000.
            this.listener2.onProgress(this.dialData.getTotalLength(), this.dialData.getFrameIndex() * this.dialData.getFrameSize() + frameData.length, this.dialType);
        }
        this.startLongTimer();
    }

    private void cancelTimeout() {
        this.stopLongTimer();
    }

    @Override
    protected void onTimeout(String processName, long timeout) {
        onTimeout();
    }

    private void onTimeout() {
        Logger.error("SendDialTransaction", "timeout被调用");
        if (this.listener2 != null) {
            this.listener2.onFailed();
            this.clearListener();
        }
        // Ends the transaction with code 4 after the listener has been told of the failure.
        this.exitWith(4);
    }

    /**
     * Reports onCancelled rather than onFailed, and always returns false.
     */
    private boolean fail() {
        this.state = -1;
        this.clearTimeout();
        if (this.listener2 != null) {
            this.listener2.onCancelled();
            this.clearListener();
        }
        return false;
    }

    private void clearTimeout() {
        this.cancelTimeout();
    }

    private void clearListener() {
        this.listener2 = null;
    }

    private void sendDialMeta() {
        // Resume from the first frame of the block the transfer had reached
        int maxFrameIndex = this.dialData.getFrameIndex() * this.dialData.getFrameSize() / this.dialData.getMaxTransferSize();
        this.frameIndex = maxFrameIndex * this.dialData.getMaxTransferSize() / this.dialData.getFrameSize();
        // Must come before the checksums below, so the prefix CRC covers exactly the bytes before
        // the resume frame.
        this.dialData.setFrameIndex(this.frameIndex);
        // Little-endian layout: 4-byte total length, 2-byte frame size, full CRC, prefix CRC, then
        // one byte each for block index, dial type and zero. That is 13 bytes written, and the
        // 14th stays zero before Checksum.setChecksum processes the array.
        ByteBuffer buffer = ByteBuffer.allocate(14);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(this.dialData.getTotalLength());
        buffer.putShort((short) this.dialData.getFrameSize());
        buffer.putShort(this.dialData.getChecksum());
        buffer.putShort(this.dialData.getFrameChecksum());
        // The byte cast keeps only the low 8 bits of the block index.
        buffer.put((byte) maxFrameIndex);
        buffer.put((byte) this.dialType);
        buffer.put((byte) 0);

        byte[] content = buffer.array();
        Checksum.setChecksum(content);

        Logger.debug("SendDialTransaction", "3. sendDialMeta meta = " + BytesUtil.toHex(content));
        this.sendPacket(content);
    }

    private boolean sendNextFrame() throws WrappedProtocolException {
        // Syncs the data source so getRemaining measures from this frame.
        this.dialData.setFrameIndex(this.frameIndex);

        if (this.dialData.getRemaining() <= 0) {
            return false;
        } else {
            int frameSize;
            if (this.dialData.getRemaining() >= this.dialData.getFrameSize()) {
                frameSize = this.dialData.getFrameSize();
            } else {
                frameSize = this.dialData.getRemaining();
            }

            // Sub-packets per frame, rounded up: a 256-byte frame gives 16; a 232-byte final frame
            // gives 14 with 8 left over, so 15.
            int subPacketSize = frameSize / this.dialData.getHeaderSize();
            short subPacketCount;
            if (frameSize % this.dialData.getHeaderSize() != 0) {
                subPacketCount = (short) (subPacketSize + 1);
            } else {
                subPacketCount = (short) subPacketSize;
            }

            // Announces the frame with command 153, carrying the sub-packet count.
            byte[] cmd = PacketUtils.buildPacket("H2DR", 153, subPacketCount, 0);
            this.sendPacket(cmd);
            return true;
        }
    }

    @Override
    public long getTimeoutMs() {
        // Overall limit of 360000 ms, separate from the per-reply long timer.
        return 360000;
    }

    public interface Callback2 {
        void onCancelled();

        void onFailed();

        void onFinished();

        /**
         * Total and current are byte counts; type is the dial type given to the constructor.
         */
        void onProgress(int total, int current, int type);

        void onRetry();

        void onStart();
    }
}

/*
 * Pulls one data stream, chosen by an index, from the device block by block, checks each block by
 * CRC16 and stores verified blocks in the device's sync cache. Each round sends command 124 with
 * the index. The device answers with a 124 header describing the block, raw packets then fill a
 * block buffer, and a full block is acknowledged with command 125 carrying the CRC verdict. The
 * device's 125 reply either ends the run or triggers the next request. A 20-second timeout is
 * re-armed on each request and every 60 packets, and on stop the cached bytes become the result.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.transmission.cache.SyncDataCache;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.nio.ByteBuffer;

public class SyncDataTransaction extends DataTransaction {
    private static final String TAG5 = Logger.join(new String[]{"YFBT", "Transmission", "SyncDataTransaction"});
    private final byte[] cmdData = {0x7c};
    private SyncDataCache syncDataCache;
    private SyncDataCache.CacheKey request;
    private ByteBuffer blockBuffer;
    /**
     * Set once from the first header's remaining size and then kept, so progress is measured
     * against that first report.
     */
    private int totalSize = -1;           // 数据总大小
    private int remainingSize = -1;       // 剩余数据大小
    private short curBlockCrc;        // 当前数据块的 CRC16 校验码
    private int blockStatus;          // 当前块的校验结果，1 表示通过
    private int packetCount = 0;             // 当前块已收到的包数
    private int dataAddress;        // 当前块的数据地址
    private int dataIndex;              // 要拉取的数据的 index
    /**
     * Kept across headers: a header without the trailing status byte reuses the previous value.
     */
    private byte curStatus = 0x00;          // 设备当前状态
    private int outputSize;
    private boolean hasResult;
    /**
     * When false, onFinish leaves the cache entry and the active key in place.
     */
    private boolean finishOnStop;

    private SyncDataTransaction(int dataIndex) {
        this.dataIndex = dataIndex;
        this.outputSize = 0;
        finishOnStop = true;

        setName(TAG5 + "_" + dataIndex);
        Logger.debugAndRecord(TAG5, "dataIndex:" + dataIndex);
    }

    /**
     * Notify enabled sets both the command and data flags; createDynamicHeart and createGps differ
     * only in index and name.
     */
    public static SyncDataTransaction createSport() {
        SyncDataTransaction t = new SyncDataTransaction(5);
        t.setNotifyEnabled(true).setPriority(1).setName("sport");
        return t;
    }

    public static SyncDataTransaction createDynamicHeart() {
        SyncDataTransaction t = new SyncDataTransaction(6);
        t.setNotifyEnabled(true).setPriority(1).setName("dynamic_heart");
        return t;
    }

    public static SyncDataTransaction createGps() {
        SyncDataTransaction t = new SyncDataTransaction(14);
        t.setNotifyEnabled(true).setPriority(1).setName("gps");
        return t;
    }

    public static SyncDataTransaction createDeviceLog() {
        SyncDataTransaction t = new SyncDataTransaction(12);
        t.setPriority(2).setName("device_log");
        return t;
    }

    @Override
    protected int[] getCmdCodes() {
        return new int[]{124, 125};
    }

    @Override
    public void onStart2() {
        Logger.debugAndRecord(TAG5, "onStart");

        DeviceContext device = context.getDevice();
        String address = null;
        if (device != null || !TextUtils.isEmpty((String) device.getDeviceId())) {
            address = (String) device.getDeviceId();
        }

        request = new SyncDataCache.CacheKey(address, String.valueOf(dataIndex));
        syncDataCache = device.getSyncDataCache();
        syncDataCache.addActiveKey(request);
        requestBlock();
    }

    @Override
    protected void onReceiveCmd2(@NonNull byte[] data) {
        Logger.debugAndRecord(TAG5, "onReceiveCmd value:" + BytesUtil.toHex(data));

        if (matchesCmd(data, 124)) {
            ByteBuffer buffer = wrapLittleEndian(data);
            // Skips two header bytes; the little-endian body is a 4-byte address, a 2-byte block
            // size, a 4-byte remaining size, a 2-byte CRC and an optional status byte.
            buffer.position(2);

            dataAddress = buffer.getInt();
            // Masked to unsigned: bytes FF FF give 65535, not -1.
            int curBlockSize = buffer.getShort() & 65535;
            remainingSize = buffer.getInt();
            if (totalSize == -1) {
                totalSize = remainingSize;
            }
            curBlockCrc = buffer.getShort();

            StringBuilder builder = new StringBuilder();
            builder.append("curBlockSize=" + curBlockSize
                    + ", dataAddress=" + String.format("%08x", dataAddress)
                    + ", remainingDataSize=" + remainingSize
                    + ", curBlockCrc=" + curBlockCrc);

            if (buffer.hasRemaining()) {
                curStatus = buffer.get();
                builder.append(", curStatus=" + curStatus);
            }

            Logger.infoAndRecord(TAG5, builder.toString());

            // A nonzero status ends the run instead of reading a block: 1 or 3 gives
            // runningTraining, 2 gives ridingMode and any other value strengthTraining.
            if (curStatus != 0) {
                if (curStatus == 1 || curStatus == 3) {
                    stop(TransactionResult.runningTraining);
                } else {
                    if (curStatus == 2) {
                        stop(TransactionResult.ridingMode);
                    } else {
                        stop(TransactionResult.strengthTraining);
                    }
                }
            } else if (curBlockSize == 0) {
                stop(TransactionResult.success);
            } else {
                blockBuffer = allocateLittleEndian(curBlockSize);
                blockBuffer.limit(curBlockSize);
                blockBuffer.position(0);
            }
        } else if (matchesHeader(data, 125, 3)) {
            removeTimeout(timeoutTask);
            // Opcode 0 ends with errorCrc; otherwise the run ends after the final block or asks
            // for the next one.
            if (PacketUtil.getOpcode(data) == 0) {
                stop(TransactionResult.errorCrc);
            } else {
                if (isBlockComplete()) {
                    stop(TransactionResult.success);
                } else {
                    requestBlock();
                }
            }
        } else {
            stop(TransactionResult.errorFail);
        }
    }

    @Override
    protected void onReceiveData(@NonNull byte[] data) {
        // Needs a prior 124 header to allocate blockBuffer; put throws BufferOverflowException if
        // a packet exceeds the space left in the block.
        blockBuffer.put(data);
        packetCount++;
        // Counting restarts with each request, so packets 60, 120 and 180 of a block each re-arm
        // the timeout.
        if (packetCount % 60 == 0) {
            Logger.debugAndRecord(TAG5, "outputStream.size:" + outputSize
                    + ",curBlockSize:" + blockBuffer.limit()
                    + ", curBlockReceivedSize:" + blockBuffer.position()
                    + ", packetCount:" + packetCount);
            retryBlock();
        }

        notifyProgress(totalSize, outputSize + blockBuffer.position());
        if (!blockBuffer.hasRemaining()) {
            short receivedCrc = PacketUtil.crc16(blockBuffer.array(), blockBuffer.limit(), 65535);
            Logger.debugAndRecord(TAG5, String.format("receivedCrc=%04x, curBlockCrc=%04x",
                    receivedCrc, curBlockCrc));

            // Only a matching block is counted and written to the cache; the ack is sent either
            // way and carries the verdict.
            if (receivedCrc == curBlockCrc) {
                blockStatus = 1;
                outputSize += blockBuffer.limit();
                syncDataCache.writeData(request, blockBuffer.array());
            } else {
                blockStatus = 0;
            }
            sendBlockAck();
        }
    }

    @Override
    void onStopped(@NonNull TransactionResult result) {
        Logger.debugAndRecord(TAG5, "onStop dataIndex:" + dataIndex);
        removeTimeout(timeoutTask);

        // Skips stops that come before onStart2 created the key, such as errorBusy or
        // errorEmptyCmd rejections.
        if (syncDataCache != null && request != null) {
            if (result == TransactionResult.success) {
                byte[] resultData = syncDataCache.getData(request);
                Logger.debugAndRecord(TAG5, "onStop resultSize:"
                        + (resultData != null ? String.valueOf(resultData.length) : "0"));

                setResult(resultData);
                hasResult = true;
            }
            // A cancel still yields the cached data when the final block arrived and passed its
            // CRC.
            if (result == TransactionResult.errorCancel) {
                if (isTransferOk()) {
                    byte[] resultData = syncDataCache.getData(request);
                    Logger.debugAndRecord(TAG5, "onStop resultSize:"
                            + (resultData != null ? String.valueOf(resultData.length) : "0"));

                    setResult(resultData);
                    hasResult = true;
                }
            }
        }
    }

    @Override
    public void onFinish() {
        // Clearing only when a result was taken keeps data that was never handed out; the active
        // key is removed whenever finishOnStop is true.
        if (syncDataCache != null && request != null) {
            if (finishOnStop) {
                if (hasResult) {
                    syncDataCache.clear(request);
                }
                syncDataCache.removeActiveKey(request);
            }
        }
    }

    public void setFinishOnStop(boolean finishOnStop) {
        this.finishOnStop = finishOnStop;
    }

    private void requestBlock() {
        Logger.debugAndRecord(TAG5, "requestOneBlockOfData");
        try {
            blockStatus = 0;
            // Payload is the index byte followed by a 4-byte zero, 5 bytes little-endian.
            ByteBuffer buffer = allocateLittleEndian(5);
            buffer.put((byte) dataIndex);
            buffer.putInt(0);
            packetCount = 0;
            removeTimeout(timeoutTask);
            addTimeout(20000, timeoutTask);
            sendCommand(124, buffer.array());
        } catch (Exception e) {
            Logger.errorAndRecord(TAG5, Log.getStackTraceString(e));
        }
    }

    private void resetTimeout() {
        removeTimeout(timeoutTask);
        addTimeout(20000, timeoutTask);
    }

    // 每收到 60 个包时重置超时并向设备发送 0x7c
    private void retryBlock() {
        resetTimeout();
        sendData(cmdData);
    }

    private void sendBlockAck() {
        // Payload is the block's 4-byte address followed by the status byte, 1 for a matching CRC
        // and 0 otherwise.
        ByteBuffer buffer = allocateLittleEndian(5);
        buffer.putInt(dataAddress);
        buffer.put((byte) blockStatus);
        sendCommand(125, buffer.array());
    }

    private boolean isTransferOk() {
        return isBlockComplete() && blockStatus == 1;
    }

    /**
     * The block counts as final when its header's remaining size equals its size, e.g. remaining
     * 300 with a 300-byte block; before any block it compares with 0.
     */
    private boolean isBlockComplete() {
        return remainingSize == (blockBuffer != null ? blockBuffer.limit() : 0);
    }

    /**
     * Fires 20 seconds after the last arm; a verified final block still counts as success.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isTransferOk()) {
                stop(TransactionResult.success);
            } else {
                stop(TransactionResult.errorTimeout);
            }
        }
    };

}

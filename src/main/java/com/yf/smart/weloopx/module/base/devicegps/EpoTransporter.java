/*
 * Sends an EPO buffer to the connected device in fixed-size blocks over Bluetooth and reports the
 * outcome through a SendCallback. sendEpo checks the device and buffer length, wraps the buffer in
 * an EpoSendSession and schedules the first block 15 seconds later on the handler; each successful
 * block advances the session and schedules the next one 30 seconds later until all are sent.
 * cancel sets a volatile flag checked before every block. The entity and callback fields belong to
 * the latest sendEpo call.
 */
package com.yf.smart.weloopx.module.base.devicegps;

import android.content.Context;
import android.os.Handler;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.RawDataParam;
import com.yf.lib.log.Logger;
import com.yf.lib.util.DateUtils;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class EpoTransporter {
    private Context context;
    private EpoFragmentDataEntity entity;
    private Handler handler;
    private SendCallback callback;
    private volatile boolean stopped = false;
    private Runnable retryTask;
    /**
     * Scales both the block size and the count reported for a partly sent transfer; with 1 a block
     * is 0x900 (2304) bytes.
     */
    private final int blockMultiplier = 1;

    public EpoTransporter(Context context) {
        this.context = context;
        handler = new Handler();
    }

    private int getBlockSize() {
        return blockMultiplier * 0x900;
    }

    public void sendEpo(String deviceAddress, EpoFragmentDataEntity entity,
                        byte[] epoBuffer, SendCallback callback) {
        // Refused with code 3 unless the target is the device DeviceManager currently reports.
        if (!deviceAddress.equals(DeviceManager.getInstance().getDeviceAddress())) {
            callback.onSendFinished(3, null);
            return;
        }
        // The buffer must be whole blocks: 4608 bytes is two blocks, 5000 bytes is rejected with
        // code 4. An empty buffer passes and completes with code 0 at the first block step.
        if(epoBuffer.length % getBlockSize() != 0){
            callback.onSendFinished(4, null);
            return;
        }
        this.entity = entity;
        this.callback = callback;

        final EpoSendSession session = new EpoSendSession(getBlockSize(), epoBuffer);

        Logger.infoAndRecord("GpsDebug.EpoTransporter", "Start sending. param:" + session);

        // With API version 3 a copy of the buffer is written to app storage; a failure there is
        // logged and does not stop the send.
        if (AppConfig.getInstance().getApiVersion() == 3) {
            try {
                session.saveToFile(context);
            } catch (Exception e) {
                Logger.debugAndRecord("GpsDebug.EpoTransporter", "Serialize sending content for tester is fail.");
            }
        }

        // The first block waits 15 seconds; later blocks wait 30 seconds each.
        long delay = 15 * 1000;
        scheduleSend(session, delay);
    }

    public void cancel() {
        // Only the latest scheduled block task is removed; a block already in flight still
        // finishes, and on success the next sendNextBlock sees the flag and reports code 5.
        stopped = true;
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
    }

    private void scheduleSend(final EpoSendSession session, long delayMs) {
        // retryTask holds the most recent runnable so cancel can remove it.
        retryTask = new Runnable() {
            @Override
            public void run() {
                sendNextBlock(session);
            }
        };
        handler.postDelayed(retryTask, delayMs);
    }

    private void sendNextBlock(final EpoSendSession session) {
        if (stopped) {
            callback.onSendFinished(5, null);
            return;
        }

        // Also reached at once by an empty buffer, whose session has zero blocks.
        if (session.isDone()) {
            callback.onSendFinished(0, entity);
            return;
        }

        final long startTime = System.currentTimeMillis();

        final RawDataParam data = new RawDataParam();
        data.setData(session.getNextBlock());

        DeviceManager.getInstance().sendCommand(
                CommandType.sendEpoData, data, new TaskListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long progress, long max) {
                    }

                    @Override
                    public void onStop(StopCode s, TaskResult taskResult) {
                        Logger.infoAndRecord("GpsDebug.EpoTransporter", "Sending param:" + session
                                + " is finish. stopCode:" + s + " waste:"
                                + (System.currentTimeMillis() - startTime));
                        switch (s) {
                            case success:
                                // Advancing only after a confirmed block keeps sendingIndex equal
                                // to the number of blocks the device accepted.
                                session.advance();
                                if (session.isDone()) {
                                    callback.onSendFinished(0, entity);
                                } else {
                                    scheduleSend(session, 30000);
                                }
                                break;
                            default:
                                // Failure before any block: busy gives code 1 with no entity, any
                                // other stop code gives 2.
                                if (session.getSendingIndex() == 0) {
                                    if (s == StopCode.errorBusy) {
                                        callback.onSendFinished(1, null);
                                        return;
                                    }
                                    // No block was sent.
                                    callback.onSendFinished(2, null);
                                } else {
                                    // Failure after some blocks: code 1 with an entity for the
                                    // same six-hour GPS time covering the blocks sent, so a
                                    // failure on the fourth block (index 3) reports 3.
                                    EpoFragmentDataEntity sendEntity = new EpoFragmentDataEntity(
                                            entity.getGpsTimeInSixHour(), session.getSendingIndex()
                                            * blockMultiplier);
                                    callback.onSendFinished(1, sendEntity);
                                }
                        }

                    }
                });
    }

    public static class EpoSendSession {
        public int blockCount;
        public byte[] data;
        public int sendingIndex;
        private int blockSize;
        private byte[] currentBlock;

        public EpoSendSession(int blockSize, byte[] data) {
            // Integer division; sendEpo ensures the length is a multiple of blockSize, so no bytes
            // are dropped there.
            blockCount = data.length / blockSize;
            this.data = data;
            this.blockSize = blockSize;
            currentBlock = new byte[blockSize];
            sendingIndex = 0;
        }

        public byte[] getNextBlock() {
            // Copies block sendingIndex into one reused array, so each call overwrites what the
            // previous call returned.
            System.arraycopy(data, blockSize * sendingIndex, currentBlock, 0, blockSize);
            return currentBlock;
        }

        public int getSendingIndex() {
            return sendingIndex;
        }

        public void advance() {
            sendingIndex++;
        }

        public boolean isDone() {
            return sendingIndex >= blockCount;
        }

        @Override
        public String toString() {
            return "{" + "sendNumber:" + blockCount + ",sendingIndex:"
                    + sendingIndex + "}";

        }

        public void saveToFile(Context context) {
            if (data == null || data.length == 0) {
                return;
            }
            File epoFile = new File(context.getFilesDir(), "epos");
            File sendFile = new File(epoFile, "send");
            if (!sendFile.exists()) {
                sendFile.mkdirs();
            }
            // Sorted newest first so every entry past the first 20 is deleted before the new file
            // is written; after writing, up to 21 files remain.
            File[] files = sendFile.listFiles();
            Arrays.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {
                    File f1 = (File) o1;
                    File f2 = (File) o2;
                    return Long.compare(f2.lastModified(), f1.lastModified()); //最新的排前面
                }
            });

            final int keepNum = 20;
            for (int i = keepNum; i < files.length; i++) {
                FileUtils.deleteRecursively(files[i]);
            }

            // The file name is the current time to the second.
            File targetFile = new File(sendFile, DateUtils.formatNow("yyyyMMdd_HHmmss"));
            FileUtils.writeBytes(targetFile, data);
        }
    }

    public interface SendCallback {
        // 0: all sent. 1: busy or partly sent. 2: nothing sent. 3: device
        // mismatch. 4: invalid buffer length. 5: cancelled.
        void onSendFinished(int i, Object obj);
    }
}

/*
 * Sends one watch-face binary to the device as a single file transaction, picking one of three
 * transaction kinds by the param's index, and maps the outcome onto the listener's StopCodes. The
 * constructor registers the object as the listener's canceller, sendWatchFile starts the transfer,
 * and cancel stops the transaction kept in the transaction field. Start and progress callbacks are
 * passed through to the listener unchanged.
 */
package com.yf.lib.bluetooth.dialcmd;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.command.Cancellable;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.param.RawDataIndexedParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.transaction2.SendFileTransaction;
import com.yf.lib.bluetooth.transaction2.Transaction;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transaction2.TransactionResult;
import com.yf.lib.log.Logger;

class WatchFaceHelper implements Cancellable {

    private String tag = "WatchFaceHelper";
    private final TransactionContext transport;
    private final YfBtTask listener;
    private final RawDataIndexedParam watchFile;
    private Transaction transaction;
    private boolean cancelled;

    /**
     * Because registration happens here, a cancel can arrive before sendWatchFile runs; the flag
     * it sets makes sendWatchFile stop with errorCancel instead of sending.
     */
    WatchFaceHelper(DeviceContext connection, TransactionContext transport, YfBtTask listener, @NonNull RawDataIndexedParam watchFile) {
        this.transport = transport;
        this.listener = listener;
        this.watchFile = watchFile;
        listener.setCancellable(this);
    }

    public void sendWatchFile() {
        int index = watchFile.getIndex();
        byte[] data = watchFile.getData();
        // Missing or empty data ends the task with errorParam before any transaction is made. This
        // check comes before the cancel check, so a cancelled task with no data still reports
        // errorParam.
        if (data == null || data.length == 0) {
            Logger.error(tag, " send() watch bin error");
            listener.stop(StopCode.errorParam);
            return;
        }
        if (cancelled) {
            Logger.warn(tag, " send() is cancel ");
            listener.stop(StopCode.errorCancel);
            return;
        }
        // Index 1 and 2 pick the second and third kinds, while 0, negatives and anything above 2
        // fall to the first kind. Every kind starts at offset 0, so there is no resume.
        switch (index) {
            case 1:
                transaction = SendFileTransaction.createWatchFaceTwoTransaction(data, 0);
                break;
            case 2:
                transaction = SendFileTransaction.createWatchFaceThreeTransaction(data, 0);
                break;
            default:
                transaction = SendFileTransaction.createWatchFaceOneTransaction(data, 0);
                break;
        }
        transaction.attach(transport)
                .setListener(new TransactionListener() {
                    @Override
                    public void onStart() {
                        Logger.error(tag, " sendWatchTransaction start() ");
                        listener.onStart();
                    }

                    @Override
                    public void onProgress(long totalSize, long sentSize) {
                        Logger.info(tag, " sendWatchTransaction size = " +
                                totalSize + ", sent = " + sentSize);
                        listener.onProgress(totalSize, sentSize);
                    }

                    @Override
                    public void onResult(TransactionResult result, Object object) {
                        Logger.error(tag, " sendWatchTransaction stopCode = " + result.name());
                        // Only success, timeout and busy keep their own codes. Any other result, a
                        // cancel included, is reported as errorUnknown.
                        switch (result) {
                            case success:
                                listener.stop(StopCode.success);
                                break;
                            case errorTimeout:
                                listener.stop(StopCode.errorTimeout);
                                break;
                            case errorBusy:
                                listener.stop(StopCode.errorBusy);
                                break;
                            default:
                                listener.stop(StopCode.errorUnknown);
                                break;
                        }
                    }
                });
        transaction.start();
    }

    @Override
    public boolean cancel() {
        // Returns false every time. Nulling the field means a second cancel only sets the flag
        // again.
        cancelled = true;
        if (transaction != null) {
            Logger.info(tag, " onYfBtTaskCancel() running.........");
            transaction.cancel();
            transaction = null;
        }
        return false;
    }
}

/*
 * Runs transactions for one device on a single worker. submit starts a transaction when its
 * command codes, and for data transactions the single data slot, are free; otherwise it queues or
 * rejects it. Incoming commands are routed by code to the transaction holding that code, and raw
 * packets go to the current data transaction. Stopping a transaction releases its codes and slot,
 * runs its stop hooks and callback, then retries the queue's head. init must precede any submit or
 * send, since it creates the worker and the thread whose looper backs each transaction's timeout
 * handler.
 */
package com.yf.lib.bluetooth.transaction2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.TaskQueue;
import com.yf.lib.bluetooth.dialcmd.GattCallback;
import com.yf.lib.bluetooth.transaction.exception.WrappedTransactionException;
import com.yf.lib.bluetooth.util.WorkerHandler;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TransactionContext {
    private static final String TAG = Logger.join(new String[]{"YFBT", "Transmission", "TransactionContext"});
    /**
     * Maps each command code to the transaction holding it; a transaction appears once per code it
     * claims.
     */
    private final SparseArray<Transaction> runningTransactions = new SparseArray<>();
    private final TaskQueue<Transaction> taskQueue = new TaskQueue<>();
    private GattCallback transport;
    private DeviceContext device;
    /**
     * The one data slot: only this transaction receives raw packets and may call sendData.
     */
    private Transaction curDataTransaction;
    /**
     * Its looper backs the per-transaction handlers from createHandler, separate from the executor
     * that runs submit, finish and sends.
     */
    private HandlerThread handlerThread;
    private WorkerHandler executor;

    public void submit(@NonNull final Transaction transaction) {
        executor.post(new Runnable() {
            @Override
            public void run() {
               int[] cmds = transaction.getCmdCodes();
               // A transaction with no codes could never be routed a reply, so it is stopped with
               // errorEmptyCmd instead of started.
               if(cmds == null || cmds.length == 0){
                   transaction.stop(TransactionResult.errorEmptyCmd);
                   Logger.debugAndRecord(TAG, "transaction:"+ transaction + " is empty cmd.");
                   return;
               }

               int code = tryStart(transaction);
               if(code != 0){
                   // When busy, a real-time transaction is rejected with errorBusy if the queue
                   // reports pending entries for it; otherwise it waits in the queue like any
                   // other.
                   if(code == 1){
                       if(transaction.isRealTime()){
                           List<Transaction> pendings = taskQueue.getPending(transaction);
                           if(pendings != null && !pendings.isEmpty()){
                               transaction.stop(TransactionResult.errorBusy);
                           }else{
                               taskQueue.offer(transaction);
                           }
                       }else{
                           taskQueue.offer(transaction);
                       }
                   }
               }
               Logger.debugAndRecord(TAG, "execute transaction:"+ transaction +", code:" + code);
            }
        });
    }

    /**
     * Returns 0 after claiming and starting, 1 when busy; e.g. codes {124,125} while another holds
     * 125 gives 1 and claims nothing. onStart2 runs after the claims, so replies to its first
     * command find it registered.
     */
    int tryStart(@NonNull Transaction transaction){
        if(transaction.isDataTransaction()){
            if(curDataTransaction != null){
                Logger.debugAndRecord(TAG, "curDataTransaction:"+ curDataTransaction + "is busy.");
                return 1;
            }
        }

        int[] cmds = transaction.getCmdCodes();
        for(int cmd: cmds){
            if(runningTransactions.get(cmd)!= null){
                Logger.debugAndRecord(TAG, "cmd:" + cmd + " is busy.");
                return 1;
            }
        }
        // The data slot and the codes are claimed only after all of them are known to be free.
        if(transaction.isDataTransaction()){
            curDataTransaction = transaction;
        }
        for(int cmd: cmds){
            runningTransactions.put(cmd,transaction);
        }
        transaction.onStart2();
        return 0;
    }

    void finish(@NonNull final Transaction transaction, @NonNull final TransactionResult result, final TransactionCallback callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                // Codes are released only where still mapped to this transaction, so a later
                // holder of the same code is not evicted.
                if(curDataTransaction == transaction){
                    curDataTransaction = null;
                }
                int[] cmds = transaction.getCmdCodes();
               for(int cmd: cmds){
                   if(runningTransactions.get(cmd) == transaction){
                       runningTransactions.remove(cmd);
                   }
               }

               // onStopped runs first so any result it sets is what the callback receives;
               // onFinish runs after, then the queue is retried because codes were freed.
               transaction.onStopped(result);
               if (callback != null) {
                   callback.onResult(result, transaction.getResult());
               } else {
                   Logger.error(TAG, "callback is null");
               }

               transaction.onFinish();

               pollTaskQueue();
            }
        });
    }

    private void pollTaskQueue(){
        Logger.debugAndRecord(TAG, "pollTaskQueue taskQueue isEmpty:" + taskQueue.isEmpty());
        // Starts at most one queued transaction per call and stops at the first busy head; the 5
        // ms sleep is reached only after dropping a null head.
        while(!taskQueue.isEmpty()){
            Transaction transaction = taskQueue.peek();
            if(transaction == null){
                taskQueue.poll();
            }else{
                int code = tryStart(transaction);
                Logger.debugAndRecord(TAG, "pollTaskQueue transaction:"+ transaction +",code:" + code);
                if(code == 0){
                    taskQueue.poll();
                    break;
                }else if(code == 1){
                    break;
                }
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Logger.debugAndRecord(TAG,e.getMessage());
            }
        }
    }

    void sendCommand(@NonNull final Transaction transaction, final int i, @NonNull final byte[] pack1) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker after earlier posted work; a failed write stops the
                    // transaction with errorWrite.
                    transport.sendPacket(i, pack1, ReceiveMode.Default);
                } catch (WrappedTransactionException e) {
                    Logger.debug(TAG, "Send value error: " + e.getMessage());
                    transaction.stop(TransactionResult.errorWrite);
                }
            }
        });
    }

    void sendNotification(@NonNull final Transaction transaction, final int i, @NonNull final byte[] pack1) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.sendPacket(i, pack1, ReceiveMode.Notification);
                } catch (WrappedTransactionException e) {
                    Logger.debug(TAG, "Send notificationValue error: " + e.getMessage());
                    transaction.stop(TransactionResult.errorWrite);
                }
            }
        });
    }

    void sendData(@NonNull final Transaction transaction, @NonNull final byte[] data) {
        // The slot check runs on the caller's thread before posting, so data from a transaction
        // outside the data slot is dropped with a log line.
        if (transaction != curDataTransaction) {
            Logger.info(TAG, "Only curDataTransaction can send data!");
            return;
        }

        executor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.sendData(data);
                } catch (WrappedTransactionException e) {
                    Logger.info(TAG, "Send value error: " + e.getMessage());
                    // handleSendError returning true keeps the transaction running after a failed
                    // write.
                    if (!transaction.handleSendError(e)) {
                        transaction.stop(TransactionResult.errorWrite);
                    }else{
                        Logger.debugAndRecord(TAG, "Send value error, transcation handle error: " + e.getMessage());
                    }
                }
            }
        });
    }

    public void dispatchCommand(@NonNull byte[] value) {
        int cmdId = PacketUtil.getType(value);
        // Type 19 is routed as code 161, so the transaction registered for 161 receives it.
        if (cmdId == 19) {
            cmdId = 161;
        }

        Transaction transaction = runningTransactions.get(cmdId);
        if (transaction != null) {
            // While a data transaction runs, passive transactions are not given commands.
            if (isDataBusy() && transaction instanceof PassiveTransaction) {
                Logger.debugAndRecord(TAG, " PassiveTransaction and return");
                return;
            }
            transaction.onReceiveCmd2(value);
        } else {
            Logger.errorAndRecord(TAG, "No transaction receive cmd " + Integer.toHexString(cmdId) + " : " + BytesUtil.toHex(value));
        }
    }

    public void dispatchData(@NonNull byte[] value){
        if(curDataTransaction != null){
            Logger.info(TAG, " onReceiveData() = "+ BytesUtil.toHex(value));
            // Runs on the caller's thread rather than being posted to the worker.
            curDataTransaction.onReceiveData(value);
        }else{
            Logger.error(TAG, "curDataTransaction is null: "+ BytesUtil.toHex(value));
        }
    }

    public void init(@NonNull DeviceContext deviceContext, @NonNull GattCallback gattCallback){
        this.device = deviceContext;
        handlerThread = new HandlerThread("time."+System.currentTimeMillis());
        handlerThread.start();
        executor = WorkerHandler.create("execute");
        gattCallback.setListener(this);
        transport = gattCallback;
    }

    public void release(@NonNull DeviceContext deviceContext){
        Set<Transaction> stopSet = new HashSet<>();
        // A set collapses duplicates, since a transaction holding two codes appears twice in the
        // map.
        for(int i = runningTransactions.size() -1; i>= 0; i--){
            stopSet.add(runningTransactions.valueAt(i));
        }

        try{
            for(Transaction stoped: stopSet){
                stoped.stop(TransactionResult.errorCancel);
            }
        }catch (Exception e){
            Logger.debugAndRecord(TAG,Log.getStackTraceString(e));
        }

        // Queued transactions are cancelled in a task posted after the running ones' stop
        // requests.
        executor.post(new Runnable() {
            @Override
            public void run() {
                while(!taskQueue.isEmpty()){
                    Transaction transaction = taskQueue.poll();
                    if(transaction != null){
                        transaction.stop(TransactionResult.errorCancel);
                    }
                }
                taskQueue.clear();
            }
        });

        executor.quit();
        if(handlerThread != null){
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    public boolean isDataBusy(){
        return curDataTransaction != null;
    }

    public DeviceContext getDevice(){
        return device;
    }

    /**
     * Returns null before init or after release; HandlerThread.getLooper waits until the started
     * thread's looper exists.
     */
    public Handler createHandler(){
        Handler handler = null;
        if(handlerThread != null){
            Looper looper = handlerThread.getLooper();
            if(looper != null){
                handler = new Handler(looper);
            }
        }
        return handler;
    }
}

/*
 * Base for a device transaction. attach binds it to a TransactionContext and a timeout handler,
 * setListener sets the callback, and start reports onStart and then hands it to the context. The
 * context calls onStart2 once the transaction's command codes are free, routes replies to
 * onReceiveCmd2 and raw packets to onReceiveData. After stop, the context runs onStopped, the
 * listener's onResult and onFinish in that order. The flag, priority and name fields set by the
 * fluent setters are inherited from TaskQueue.Task.
 */
package com.yf.lib.bluetooth.transaction2;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.command.Cancellable;
import com.yf.lib.bluetooth.device.TaskQueue;
import com.yf.lib.log.Logger;
import com.yf.lib.bluetooth.transaction.exception.WrappedTransactionException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Transaction extends TaskQueue.Task implements Cancellable {
    private static final String TAG = Logger.join(new String[]{"YFBT", "Transmission", "Transaction"});

    private TransactionListener listener;
    private Object result;
    protected TransactionContext context;
    protected Handler handler;

    protected Transaction() {
    }

    /**
     * Must run before start or stop, which call the context directly; a null context leaves the
     * handler null, so timeouts are only logged.
     */
    public final Transaction attach(@NonNull TransactionContext context) {
        this.context = context;
        handler = context != null ? context.createHandler() : null;
        return this;
    }

    public final Transaction setListener(TransactionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onStart fires before the context decides, so a listener can see onStart followed by
     * errorBusy or errorEmptyCmd.
     */
    public final void start() {
        if (listener != null) {
            listener.onStart();
        }
        context.submit(this);
    }

    void onStopped(@NonNull TransactionResult result) {

    }

    /**
     * finish is posted to the context's worker, so stop returns before onStopped and the callbacks
     * run.
     */
    protected final void stop(@NonNull TransactionResult result) {
        Logger.debugAndRecord(TAG, "class:" + getClass().getSimpleName() + ",stop:" + result.name());
        context.finish(this, result, listener);
    }

    protected final void notifyProgress(long total, long curr) {
        if (listener != null) {
            listener.onProgress(total, curr);
        }
    }

    protected final void setResult(Object result) {
        this.result = result;
    }

    public final Object getResult() {
        return result;
    }

    abstract void onReceiveCmd2(byte[] value);

    /**
     * Consulted only when sendData fails; returning true keeps the transaction running instead of
     * stopping it with errorWrite.
     */
    public boolean handleSendError(WrappedTransactionException e) {
        return false;
    }

    protected void sendCommand(int cmd, @NonNull byte[] pack1) {
        context.sendCommand(this, cmd, pack1);
    }

    protected void sendEmptyCommand(int cmd) {
        context.sendCommand(this, cmd, null);
    }

    protected void sendEmptyNotification(int cmd) {
        context.sendNotification(this, cmd, null);
    }

    protected void sendNotification(int cmd, @NonNull byte[] pack1) {
        context.sendNotification(this, cmd, pack1);
    }

    protected void sendData(@NonNull byte[] data) {
        context.sendData(this, data);
    }

    protected void postDelayed(long ms, @NonNull Runnable runnable){
        if(handler != null){
            handler.postDelayed(runnable, ms);
        }else{
            Logger.errorAndRecord(TAG, "removeCallback handle is null");
        }
    }

    /**
     * A null runnable removes every callback and message posted through this transaction's
     * handler, not just one task.
     */
    protected void removeCallback(Runnable runnable){
        if(handler != null){
            if(runnable == null){
                handler.removeCallbacksAndMessages(null);
            }else{
                handler.removeCallbacks(runnable);
            }
        }else{
            Logger.errorAndRecord(TAG, "removeCallback handle is null");
        }
    }

    /**
     * Delay is in milliseconds as for Handler.postDelayed; posting the same runnable twice
     * schedules it twice, so callers remove it first.
     */
    protected final void addTimeout(long timeout, @NonNull Runnable runnable){
        if(handler != null){
            handler.postDelayed(runnable,timeout);
        }else{
            Logger.errorAndRecord(TAG, "addTimeout handle is null");
        }
    }

    protected final void removeTimeout(@NonNull Runnable runnable){
        if(handler != null){
            handler.removeCallbacks(runnable);
        }else{
            Logger.errorAndRecord(TAG, "removeTimeout handle is null");
        }
    }

    /**
     * The buffer shares the array, so reads see the caller's bytes without copying.
     */
    protected static ByteBuffer wrapLittleEndian(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf;
    }

    protected static ByteBuffer allocateLittleEndian(int size) {
        ByteBuffer buf = ByteBuffer.allocate(size);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf;
    }

    protected static boolean matchesHeader(byte[] cmdBuf, int opcode, int size) {
        return PacketUtil.matchesType(cmdBuf, opcode);
    }

    protected static boolean matchesCmd(byte[] cmdBuf, int cmd) {
        return PacketUtil.matchesType(cmdBuf, cmd);
    }

    abstract void onReceiveData(byte[] value);

    abstract void onStart2();

    void onFinish() {

    }

    /**
     * The context lets at most one data transaction run at a time and sends raw incoming packets
     * only to it.
     */
    abstract boolean isDataTransaction();

    /**
     * Stops it with errorCancel, on every call.
     */
    @Override
    public boolean cancel() {
        stop(TransactionResult.errorCancel);
        return true;
    }

    abstract int[] getCmdCodes();

    // 同时设置命令传输标志与数据传输标志
    public Transaction setNotifyEnabled(boolean enableNotify) {
        realTime = enableNotify;
        bigData = enableNotify;
        return this;
    }

    /**
     * Unlike setNotifyEnabled, this changes only the data flag.
     */
    public Transaction setDataFlag(boolean isBigData) {
        bigData = isBigData;
        return this;
    }

    public Transaction setCommandFlag(boolean isRealTime) {
        this.realTime = isRealTime;
        return this;
    }

    // 命令的优先级
    public Transaction setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    // 事务名称
    public Transaction setName(String name) {
        this.name = name;
        return this;
    }

}

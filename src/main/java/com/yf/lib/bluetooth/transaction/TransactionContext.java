/*
 * Runs device transactions one at a time for one attached device context. submit and dispatch post
 * each request to the execute thread with a 300 ms delay. Under the lock, checkAndStart either
 * starts the request or reports it busy, and busy requests wait in taskQueue. onData sends each
 * incoming packet to the current transaction. When nothing is running, it first starts the
 * registered transaction whose command code the packet carries. A shared timeout on the time
 * thread aborts the current transaction with -2. Every abort notifies the transaction on the
 * execute thread and then polls the queue. attach must run before anything else, because it
 * creates both handlers.
 */
package com.yf.lib.bluetooth.transaction;

import android.util.SparseArray;

import com.yf.lib.bluetooth.model.SportType;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.TaskQueue;
import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.bluetooth.protocol2.ResultCallback;
import com.yf.lib.bluetooth.protocol.exception.WrappedProtocolException;
import com.yf.lib.bluetooth.util.WorkerHandler;
import com.yf.lib.log.Logger;

import java.util.List;

/**
 * 事务中控，每个Gatt对象一个，负责事务互斥执行，持久化数据响应等
 */
public class TransactionContext implements ResultCallback {
    /**
     * dispatch's runnable, abortCurrent's runnable and onData all hold this monitor while they
     * read or change the current transaction and the queue.
     */
    private final byte[] lock = new byte[0];
    /**
     * Null when idle. startTransaction sets it only after start() succeeds, and abortCurrent
     * clears it.
     */
    private DeviceTransaction currentTransaction;
    private DeviceContext gatt;
    private WorkerHandler timeHandler;
    private WorkerHandler executeHandler;
    private BleWriteCallback transport;
    /**
     * Keyed by command code. Registering a second transaction under the same code replaces the
     * first, because SparseArray.append falls back to put.
     */
    private SparseArray<DeviceTransaction> transactionsById = new SparseArray<>();
    private SparseArray<DeviceTransaction> persistentTransactions = new SparseArray<>();
    private boolean running;
    private final TaskQueue<DeviceTransaction> taskQueue = new TaskQueue<>();

    /**
     * A Runnable that carries a tag and a delay. reset lets one instance be rescheduled for a new
     * transaction without allocating a new one.
     */
    public static abstract class DelayedTask implements Runnable {
        private String tag;
        private long timeoutMs;

        public DelayedTask(String tag, long timeoutMs) {
            this.tag = tag;
            this.timeoutMs = timeoutMs;
        }

        public void reset(String tag, long timeoutMs) {
            this.tag = tag;
            this.timeoutMs = timeoutMs;
        }

        public long getTimeoutMs() {
            return timeoutMs;
        }

        @Override
        public final void run() {
            onExpired(tag, timeoutMs);
        }

        protected abstract void onExpired(String tag, long timeoutMs);
    }

    /**
     * The one timeout shared by all transactions. startTransaction reschedules it and abortCurrent
     * cancels it.
     */
    private final DelayedTask timeoutTask = new DelayedTask("", 0) {
        @Override
        protected void onExpired(String tag, long timeoutMs) {
            abortCurrent(null, -2);
        }
    };

    /**
     * Registers this object as the listener for packets from the transport. The running flag
     * starts false here.
     */
    public final void attach(DeviceContext gatt, BleWriteCallback transport) {
        this.gatt = gatt;
        this.transport = transport;
        this.transport.setListener(this);
        this.timeHandler = WorkerHandler.create("time");
        this.executeHandler = WorkerHandler.create("execute");
        this.running = false;
    }

    /**
     * With gatt and transport nulled, later starts exit with -5 and later sends abort with -4. The
     * current transaction and each queued one get end event 2 with code 4.
     */
    public final void release() {
        running = false;
        gatt = null;
        transport = null;

        abortCurrent(null, 4);
        executeHandler.post(new Runnable() {
            @Override
            public void run() {
                while (!taskQueue.isEmpty()) {
                    final DeviceTransaction transaction = taskQueue.poll();
                    if (transaction != null) {
                        transaction.onTransactionEvent(2, 4, 0);
                    }
                }
                taskQueue.clear();
            }
        });
        executeHandler.quit();
        timeHandler.quit();
    }

    /**
     * Runs the task on the time thread after its own getTimeoutMs() delay.
     */
    public final void schedule(DelayedTask task) {
        timeHandler.postDelayed(task, task.getTimeoutMs());
    }

    public final void cancel(DelayedTask task) {
        timeHandler.removeCallbacks(task);
    }

    /**
     * Does nothing when there are no command codes. Persistent transactions are looked up by the
     * sub-command of valid-header packets, and the others by their plain command code.
     */
    public final void register(DeviceTransaction transaction) {
        int[] cmds = transaction.getCommandCodes();
        if (cmds == null || cmds.length <= 0) {
            return;
        }
        if (transaction.isPersistent()) {
            for (int cmd : cmds) {
                persistentTransactions.append(cmd, transaction);
            }
        } else {
            for (int cmd : cmds) {
                transactionsById.append(cmd, transaction);
            }
        }
    }

    public final void submit(final DeviceTransaction transaction) {
        dispatch(transaction, true);
    }

    /**
     * Result codes: 0 started, 1 busy, 2 refused during a sport status, 3 no gatt, 4 start threw.
     * With queued false the request still runs through the same checks; only startTransaction
     * receives the flag.
     */
    public final void dispatch(final DeviceTransaction transaction, final boolean queued) {
        executeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    int code = checkAndStart(transaction, queued);
                    Logger.debugAndRecord("TransactionContext", "execute transaction:" + transaction + ",code:" + code);
                    if (code == 0) {
                        //started
                    } else if (code == 1) {
                        //busy
                        if (transaction.isUnique()) {
                            // rejected when already pending or the current one blocks
                            List<DeviceTransaction> taskList = taskQueue.getPending(transaction);
                            // getPending returns the queued entries that match this transaction. A
                            // unique request is queued only when no match exists and the current
                            // transaction, if any, is not blocking.
                            if (taskList == null || taskList.isEmpty()) {
                                if (currentTransaction == null || !currentTransaction.isBlocking()) {
                                    taskQueue.offer(transaction);
                                    return;
                                }
                            }
                            transaction.exitWith(-3);
                            return;
                        }
                        // A non-unique request is queued even when an identical one is already
                        // waiting.
                        taskQueue.offer(transaction);
                    } else {
                        // For codes 2, 3 and 4 the request has already been told it ended, so the
                        // queue gets a chance to start the next waiting request.
                        pollTaskQueue();
                    }
                }
            }
        }, 300);
    }

    /**
     * While a SportStatusTransaction runs, the newcomer is refused and dropped instead of queued.
     * It gets -18 if the sport is ride and -17 otherwise, and the result is 2, which pollTaskQueue
     * then removes.
     */
    protected int checkAndStart(final DeviceTransaction transaction, boolean queued) {
        if (currentTransaction != null) {
            if (currentTransaction instanceof SportStatusTransaction) {
                transaction.onTransactionEvent(2, ((SportStatusTransaction)currentTransaction).getSportStatus() == SportType.ride ? -18 : -17, 0);
                return 2;
            }
            return 1;
        } else {
            return startTransaction(transaction, queued);
        }
    }

    /**
     * With null or the current transaction, this clears current and notifies it. With any other
     * transaction, current is left as it is and only that one is notified. Either way the timeout
     * is cancelled first.
     */
    public final void abortCurrent(DeviceTransaction transaction, final int code) {
        cancel(timeoutTask);
        DeviceTransaction target = null;

        if (transaction == null || transaction == currentTransaction) {
            target = currentTransaction;
            currentTransaction = null;
        }

        final DeviceTransaction finalTarget = target;
        executeHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (transaction == null) {
                        if (finalTarget != null) {
                            finalTarget.onTransactionEvent(2, code, 0);
                        }
                    } else {
                        transaction.onTransactionEvent(2, code, 0);
                    }
                    // Under the lock, as in dispatch, so a packet's onData can't start a
                    // transaction beside the queued one; it runs once the ended one is notified.
                    pollTaskQueue();
                }
            }
        });
    }

    /**
     * Looks at the head of the queue. Code 0 removes it and stops. Code 1 leaves it and stops. Any
     * other code removes it and tries the next after 5 ms. Example: with a ride status running,
     * queued A and B each get -18 and both are removed.
     */
    public void pollTaskQueue() {
        Logger.debugAndRecord("TransactionContext", "pollTaskQueue taskQueue isEmpty:" + taskQueue.isEmpty());
        while (!taskQueue.isEmpty()) {
            final DeviceTransaction transaction = taskQueue.peek();
            if (transaction == null) {
                taskQueue.poll();
            } else {
                int code = checkAndStart(transaction, true);
                Logger.debugAndRecord("TransactionContext", "pollTaskQueue transaction:" + transaction + ",code:" + code);
                if (code == 0) {
                    taskQueue.poll();
                    break;
                } else if (code == 1) {
                    break;
                } else {
                    taskQueue.poll();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Logger.debugAndRecord("TransactionContext", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Receive devives' message and dispatch to corresponding transaction
     *
     * @param msg message from devices
     */
    @Override
    public synchronized final void onData(byte[] msg, Object... params) {
        // While idle, a valid-header packet looks up a persistent transaction by sub-command. Any
        // other packet looks up by command code when that code is positive. A matched packet whose
        // sequence number is 2 is ignored.
        synchronized (lock) {
            if (currentTransaction == null) {
                DeviceTransaction transaction = null;
                if (PacketUtils.isValidHeader(msg)) {
                    int cmd = PacketUtils.getSubCommand(msg);
                    transaction = persistentTransactions.get(cmd);
                } else {
                    int cmd = PacketUtils.getCommandCode(msg);
                    if (cmd > 0) {
                        transaction = transactionsById.get(cmd);
                        if (transaction != null
                                && PacketUtils.getSequenceNumber(msg) == 2) {
                            return;
                        }
                    }
                }
                if (transaction == null) {
                    return;
                }
                // If the start succeeds, this packet falls through to the delivery below, so the
                // new transaction handles the packet that triggered it. A failed start leaves
                // current null, and nothing is delivered.
                startTransaction(transaction, true);
            } else if (PacketUtils.isValidHeader(msg)) {
                int cmd = PacketUtils.getSubCommand(msg);
                ValidatingTransaction transaction = (ValidatingTransaction) persistentTransactions.get(cmd);
                if (transaction != null && transaction.isValid(msg)) {
                    return;
                }
            }

            if (currentTransaction != null) {
                DeviceTransaction copy = currentTransaction;
                try {
                    copy.handleResponse(msg, params);
                } catch (WrappedProtocolException e) {
                    // A protocol error while handling a response aborts that transaction with -1,
                    // which also polls the queue.
                    abortCurrent(copy, -1);
                }
            }
        }
    }

    /**
     * Sends start event 1 and arms the timeout with this transaction's own duration before start()
     * runs. If start() throws, the result is 4 and the transaction is aborted with -1 without ever
     * becoming current.
     */
    private int startTransaction(DeviceTransaction transaction, boolean queued) {
        int code = 0;
        try {
            Logger.debug("TransactionContext", " start " + transaction.getClass().getName());
            if (gatt == null) {
                Logger.debug("TransactionContext", " gatt == null");
                transaction.exitWith(-5);
                return 3;
            }

            //Start transaction
            Logger.debug("TransactionContext", " transaction.onTransactionEvent TransactionEvent.EVT_START");
            transaction.onTransactionEvent(1, 0, 0);

            cancel(timeoutTask);
            timeoutTask.reset("TransactionContext" + transaction.hashCode(), transaction.getTimeoutMs());
            schedule(timeoutTask);

            transaction.start();
            currentTransaction = transaction;
        } catch (WrappedProtocolException e) {
            code = 4;
            abortCurrent(transaction, -1);
        }

        return code;
    }

    /**
     * Writes run in order on the execute thread. A missing transport or a failed write aborts the
     * given transaction with -4.
     */
    public void sendPacket(final DeviceTransaction transaction, final byte[] data, final int offset) {
        executeHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == transport) {
                    abortCurrent(transaction, -4);
                } else {
                    try {
                        transport.writeRx(data, offset);
                    } catch (WrappedProtocolException e) {
                        abortCurrent(transaction, -4);
                    }
                }
            }
        });
    }
}

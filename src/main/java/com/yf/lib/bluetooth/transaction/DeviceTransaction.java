package com.yf.lib.bluetooth.transaction;

import com.yf.lib.bluetooth.command.Cancellable;
import com.yf.lib.bluetooth.protocol2.Checksum;
import com.yf.lib.bluetooth.protocol2.PacketUtils;
import com.yf.lib.bluetooth.protocol.callback.EventListener;
import com.yf.lib.bluetooth.protocol.exception.WrappedProtocolException;
import com.yf.lib.bluetooth.device.Task;
import com.yf.lib.log.Logger;

import java.util.Arrays;

/**
 * A transaction defines complete data exchanges.
 */
public abstract class DeviceTransaction extends Task implements Cancellable {
    private EventListener listener;
    private TransactionContext scheduler;
    /**
     * Timer delays are in milliseconds: long 16000, middle 8000, short 4000; onTimeout receives
     * them in seconds.
     */
    private TransactionContext.DelayedTask longTimer = new TransactionContext.DelayedTask("long", 4000 * 4) {
        @Override
        protected void onExpired(String tag, long delay) {
            onTimeout(tag, delay / 1000);
        }
    };
    private TransactionContext.DelayedTask middleTimer = new TransactionContext.DelayedTask("middle", 4000 * 2) {
        @Override
        protected void onExpired(String tag, long delay) {
            onTimeout(tag, delay / 1000);
        }
    };
    private TransactionContext.DelayedTask shortTimer = new TransactionContext.DelayedTask("short", 4000) {
        @Override
        protected void onExpired(String tag, long delay) {
            onTimeout(tag, delay / 1000);
        }
    };

    /**
     * Handles a packet received from the device.
     *
     * @throws WrappedProtocolException When the packet cannot be handled.
     * @param packet        A packet received from the device to which the transaction is submitted.
     * @param substitutions Additional arguments delivered with the packet.
     */
    public abstract void handleResponse(byte[] packet, Object... substitutions) throws WrappedProtocolException;

    /**
     * Gets the command codes this transaction handles.
     *
     * @return The command codes, or null.
     */
    public int[] getCommandCodes() {
        return null;
    }

    /**
     * Starts the transaction.
     *
     * @throws WrappedProtocolException When the transaction cannot be started.
     */
    public abstract void start() throws WrappedProtocolException;

    /**
     * Gets the maximum time this transaction is expected to take to complete.
     *
     * @return The maximum length of time, in milliseconds.
     */
    public long getTimeoutMs() {
        return 10000L;
    }

    /**
     * Defines whether the transaction is persistent.
     *
     * @return <code>True</code> if the transaction is persistent, <code>false</code> otherwise.
     */
    public boolean isPersistent() {
        return false;
    }

    /**
     * Cancels the transaction by exiting with code 4.
     *
     * @return Always <code>true</code>.
     */
    @Override
    public boolean cancel() {
        exitWith(4);
        return true;
    }

    /**
     * Called when a transaction event takes place.
     *
     * @param code           The event code.
     * @param result         A result value.
     * @param exception      A further value associated with the event.
     * @param additionalData Optional additional data associated with this transaction.
     */
    public void onTransactionEvent(int code, int result, int exception, Object... additionalData) {
        if (code == 1 || code == 2) {
            Logger.info("onTransactionEvent", this.getClass().getCanonicalName() + ":" + code + "," + result);
        }
        if (this.listener != null) {
            listener.onEvent(code, result, exception, additionalData);
        }
    }

    /**
     * Sends the supplied payload through the scheduler.
     *
     * @param payload         The payload to send to the device.
     * @param interPacketTime The interval handed to the scheduler.
     */
    public void sendCommand(byte[] payload, int interPacketTime) {
        scheduler.sendPacket(this, payload, interPacketTime);
    }

    /**
     * Sends the raw payload with an interval of 20. No wrapping occurs.
     *
     * @param fragment The raw data to be sent to the peer.
     */
    public void sendPacket(byte[] fragment) {
        sendCommand(fragment, 20);
    }

    /**
     * Copies the supplied command, writes the header and the checksum into the copy
     * and sends it.
     *
     * @param command The command array to send.
     * @return The encoded copy that was sent.
     */
    protected byte[] encodeAndSend(byte[] command) {
        byte[] encodedMessage = Arrays.copyOf(command, command.length);
        PacketUtils.setHeader(encodedMessage, "D2HP");
        Checksum.setChecksum(encodedMessage);
        sendPacket(encodedMessage);
        return encodedMessage;
    }

    /**
     * As <code>encodeAndSend</code> but also writes the supplied sequence number.
     *
     * @param command        The command array to send.
     * @param sequenceOffset The sequence number to write.
     * @return The encoded copy that was sent.
     */
    protected byte[] encodeAndSendWithOffset(byte[] command, int sequenceOffset) {
        byte[] encodedMessage = Arrays.copyOf(command, command.length);
        PacketUtils.setHeader(encodedMessage, "D2HP");
        PacketUtils.setSequenceNumber(encodedMessage, sequenceOffset);
        Checksum.setChecksum(encodedMessage);
        sendPacket(encodedMessage);
        return encodedMessage;
    }

    /**
     * Constructs a transaction.
     */
    protected DeviceTransaction() {
        setPriority(0);
        setFlag(true);
    }

    /**
     * Sets the associated scheduler for the transaction.
     *
     * @param scheduler A scheduler instance.
     * @return A reference to <code>this</code> for chained calls.
     */
    public DeviceTransaction setScheduler(TransactionContext scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    /**
     * Sets the transaction listener which will receive notification of events.
     *
     * @param listener The listener to set.
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }


    /**
     * Enqueues the transaction with the previously set scheduler.
     *
     * @return A reference to <code>this</code> for chained calls.
     */
    public final DeviceTransaction enqueue() {
        scheduler.submit(this);
        return this;
    }

    /**
     * Enqueues the transaction after setting the supplied listener.
     *
     * @param listener The listener to use for this transaction.
     * @return A reference to <code>this</code> for chained calls.
     */
    public final DeviceTransaction startWith(EventListener listener) {
        setListener(listener);
        enqueue();
        return this;
    }

    /**
     * Aborts this specific instance of a transaction.
     */
    public final void abort() {
        exitWith(4);
    }

    /**
     * Completes execution of this specific instance of a transaction.
     */
    public final void complete() {
        exitWith(0);
    }

    /**
     * Exits this transaction using the supplied exit code.
     *
     * @param exitCode The result code handed to the scheduler.
     */
    public final void exitWith(int exitCode) {
        Logger.debug("DeviceTransaction", "exitCode:" + exitCode);
        scheduler.abortCurrent(this, exitCode);
    }

    /**
     * Starts the specified delayed task.
     *
     * @param task The task to schedule.
     */
    protected void startTimer(TransactionContext.DelayedTask task) {
        scheduler.schedule(task);
    }

    /**
     * Cancels the specified delayed task.
     *
     * @param task The task to cancel.
     */
    protected void stopTimer(TransactionContext.DelayedTask task) {
        scheduler.cancel(task);
    }

    /**
     * Starts / restarts the long (16000 ms) timer task.
     */
    protected void startLongTimer() {
        startTimer(longTimer);
    }

    /**
     * Starts / restarts the middle (8000 ms) timer task.
     */
    protected void startMiddleTimer() {
        startTimer(middleTimer);
    }

    /**
     * Starts / restarts the short (4000 ms) timer task.
     */
    protected void startShortTimer() {
        startTimer(shortTimer);
    }

    /**
     * Stops the long timer.
     */
    protected void stopLongTimer() {
        stopTimer(longTimer);
    }

    /**
     * Stops the middle timer.
     */
    protected void stopMiddleTimer() {
        stopTimer(middleTimer);
    }

    /**
     * Stops the short timer.
     */
    protected void stopShortTimer() {
        stopTimer(shortTimer);
    }

    /**
     * Stops all timers associated with this transaction.
     */
    protected void stopAllTimers() {
        stopTimer(longTimer);
        stopTimer(middleTimer);
        stopTimer(shortTimer);
    }

    /**
     * Turning retry on sets both realTime and bigData, and turning it off clears both.
     */
    public DeviceTransaction enableRetry(boolean retry) {
        realTime = retry;
        bigData = retry;
        return this;
    }

    public DeviceTransaction setFlag(boolean flag) {
        realTime = flag;
        return this;
    }

    public DeviceTransaction setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public DeviceTransaction setTag(String tag) {
        this.name = tag;
        return this;
    }

    /**
     * Called when one of the delayed tasks expires.
     *
     * @param tag   The tag associated with the delayed task.
     * @param delay The delay of the task, in seconds.
     */
    protected void onTimeout(String tag, long delay) {

    }
}

/*
 * Runs setSedentaryRemind tasks through TaskExecutor against a TransactionContext attached to a
 * device context and a transport that only records writes. Each test submits a task and advances
 * Robolectric's clock until a write appears, then checks its bytes. It then feeds the watch's
 * reply through onData and waits on a latch for onStop. setUp builds a fresh device, transport and
 * context for each test, and tearDown releases the context and removes the device.
 */
package com.yf.lib.bluetooth.protocol2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.command.YfBtRequest;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.DeviceManager;
import com.yf.lib.bluetooth.param.ScheduleConfig;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.bluetooth.transaction.BleWriteCallback;
import com.yf.lib.bluetooth.transaction.TransactionContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Protocol V1 commands run through TaskExecutor and the transaction context the way ProtocolV1
 * joins them; the GATT write is caught at the transport and the watch's answer is handed to the
 * context as a notification would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskExecutorTest {

    private static final String ADDRESS = "C0:11:22:33:44:55";

    /** Takes what would be written to the watch's rx characteristic. */
    static class CapturingTransport extends BleWriteCallback {
        final LinkedBlockingQueue<byte[]> written = new LinkedBlockingQueue<>();

        CapturingTransport(DeviceContext device) {
            // writeRx below never uses these UUIDs.
            super(device, UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID());
        }

        @Override
        public void writeRx(byte[] value, int chunk) {
            // Keeps each value whole and ignores the chunk size; the blocking queue lets nextWrite
            // wait for a write made on another thread.
            written.add(value);
        }
    }

    static class Outcome extends TaskListenerAdapter {
        /**
         * Counted down once by onStop; tests either await it or read its count, where 1 means the
         * task has not stopped.
         */
        final CountDownLatch stopped = new CountDownLatch(1);
        volatile StopCode stopCode;
        volatile TaskResult result;

        @Override
        public void onStop(StopCode stopCode, TaskResult taskResult) {
            this.stopCode = stopCode;
            this.result = taskResult;
            stopped.countDown();
        }
    }

    private DeviceContext device;
    private TransactionContext transactions;
    private CapturingTransport transport;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        device = DeviceManager.getInstance().createContext(context, ADDRESS);
        transport = new CapturingTransport(device);
        transactions = new TransactionContext();
        transactions.attach(device, transport);
    }

    @After
    public void tearDown() {
        transactions.release();
        DeviceManager.getInstance().removeContext(ADDRESS);
    }

    /** The context starts a queued transaction 300 ms after it is submitted. */
    private byte[] nextWrite() throws InterruptedException {
        // Up to 50 rounds of 100 ms simulated time plus a 50 ms real wait. That gives 5 s of
        // clock, enough for the 300 ms start delay (three rounds), and at most about 2.5 s of real
        // time before giving up with null.
        for (int i = 0; i < 50; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            byte[] value = transport.written.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static ScheduleConfig sedentaryRemind() {
        ScheduleConfig config = new ScheduleConfig();
        SedentaryConfig sedentary = new SedentaryConfig();
        sedentary.setStartHour(9).setStartMinute(0).setEndHour(18).setEndMinute(30);
        sedentary.setSedentaryThreshold(60).setSedentaryInterval(10).setStepThreshold(200).setDurationThreshold(30);
        config.setSedentaryConfig(sedentary);
        config.setEnabled(true);
        return config;
    }

    @Test
    public void sedentaryReminderIsSentAndTheAcknowledgementEndsTheTask() throws Exception {
        Outcome outcome = new Outcome();
        YfBtTask task = new YfBtRequest(CommandType.setSedentaryRemind, sedentaryRemind(), outcome).createUnsentTask();

        new TaskExecutor().executeTask(device, transactions, task);

        byte[] sent = nextWrite();
        // The write must match byte for byte. After the two leading bytes and a 1 come 9, 0, 18,
        // 30 from the start and end times, then 60, 10, 200, 30 in the order the thresholds and
        // interval are set above. 200 needs the (byte) cast because Java bytes are signed.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x60, 1, 9, 0, 18, 30, 60, 10, (byte) 200, 30, 0}, sent);
        // Sent but not yet stopped: the task waits for the watch's answer.
        assertEquals(1, outcome.stopped.getCount());

        // A three-byte answer ending in 1; the next test sends the same bytes ending in 0, which
        // ends in errorUnknown instead.
        transactions.onData(new byte[]{(byte) 0xA5, 0x60, 0x01}, ADDRESS);

        // Waits in real time because onStop may be delivered on another thread.
        assertTrue(outcome.stopped.await(2, TimeUnit.SECONDS));
        assertEquals(StopCode.success, outcome.stopCode);
        // The answer carries no config fields, so the echoed values are those of the request's
        // config, returned as the task's result.
        SedentaryConfig echoed = (SedentaryConfig) outcome.result;
        assertTrue(echoed.isEnabled());
        assertEquals(9, echoed.getStartHour());
        assertEquals(30, echoed.getEndMinute());
        assertEquals(60, echoed.getSedentaryThreshold());
        assertEquals(200, echoed.getStepThreshold());
    }

    @Test
    public void aRefusingAnswerEndsTheTaskWithAnError() throws Exception {
        Outcome outcome = new Outcome();
        YfBtTask task = new YfBtRequest(CommandType.setSedentaryRemind, sedentaryRemind(), outcome).createUnsentTask();

        new TaskExecutor().executeTask(device, transactions, task);
        assertNotNull(nextWrite());
        transactions.onData(new byte[]{(byte) 0xA5, 0x60, 0x00}, ADDRESS);

        assertTrue(outcome.stopped.await(2, TimeUnit.SECONDS));
        assertEquals(StopCode.errorUnknown, outcome.stopCode);
        assertNull(outcome.result);
    }

    @Test
    public void aCommandWithoutItsParameterStopsWithErrorParamBeforeAnythingIsSent() throws Exception {
        Outcome outcome = new Outcome();
        YfBtTask task = new YfBtRequest(CommandType.setSedentaryRemind, null, outcome).createUnsentTask();

        new TaskExecutor().executeTask(device, transactions, task);

        // Checked with no wait: executeTask ends the task with errorParam before it returns.
        assertEquals(0, outcome.stopped.getCount());
        assertEquals(StopCode.errorParam, outcome.stopCode);
        // nextWrite runs its full 5 s of simulated time and finds nothing written.
        assertNull(nextWrite());
    }
}

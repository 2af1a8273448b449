/*
 * Maintains one Bluetooth LE GATT connection to a single device address, retrying until a retry
 * budget runs out or the caller stops it. The public calls connect, reconnect, disconnect and
 * close post work to one Handler, either the main looper or a dedicated WorkerHandler, so
 * connection attempts, timeouts and teardown run in the order they were queued. connectRunnable
 * opens a GATT with proxyGattCallback. That callback adopts the reported gatt, maps platform
 * states onto ConnectionState, schedules the next attempt through retryConnect and passes GATT
 * events to the protocol callback. retryCount, the cancelled and released flags and
 * continuousDisconnectedCount are shared by these paths and decide whether another attempt runs
 * and how long it waits. A partial wake lock is held while connecting; Builder validates the
 * configuration before construction.
 */
package com.yf.lib.bluetooth.connector;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import com.yf.lib.bluetooth.connector.gatt.GattReflector;
import com.yf.lib.bluetooth.scanner.ScanReference;
import com.yf.lib.bluetooth.util.BluetoothUtil;
import com.yf.lib.bluetooth.util.WorkerHandler;
import com.yf.lib.log.Logger;

import java.lang.reflect.Method;

/**
 * Inherits the listener field and setError from BaseConnection; every state change reaches that
 * listener through setConnectionState.
 */
public class BluetoothConnector extends BaseConnection {
    private static final String TAG = Logger.join("YFBT", "Connector", "YfBtConnector");

    /**
     * Passed back to the listener on every state change and used to name the worker thread when
     * useMainThread is false.
     */
    private final Object deviceId;
    /**
     * When true, reaching connected raises retryCount to Integer.MAX_VALUE, so later drops keep
     * retrying instead of spending the configured budget.
     */
    private final boolean autoConnectWhenDisconnected;
    private final Context context;
    /**
     * Every connection attempt, timeout and teardown is posted here, so removeCallbacks on it
     * reliably cancels queued work.
     */
    private final Handler threadHandler;
    private final boolean useMainThread;
    private BluetoothGattCallback protocolGattCallback;
    private String deviceAddress;
    /**
     * Decremented once per attempt in connectRunnable; a negative value stops further attempts.
     * close() sets Integer.MIN_VALUE from the caller's thread, hence volatile.
     */
    private volatile int retryCount;
    private int retryConnectIntervalInMs;
    private int longRetryConnectIntervalInMs;
    /**
     * Incremented by retryConnect and by failures that report clientIf 0, reset by connect() and
     * on STATE_CONNECTED; above 4 it switches to the long retry interval.
     */
    private int continuousDisconnectedCount;
    /**
     * Duration and gap are used only when retryConnect(true) opens a scan window through
     * triggerTimer before the next attempt.
     */
    private int triggerDurationInMs;
    private int triggerAndConnectGapInMs;
    /**
     * Resolved lazily from deviceAddress on the first attempt and reused afterwards.
     */
    private BluetoothDevice device;
    private volatile ConnectionState connectionState;
    private ScanReference triggerTimer;
    /**
     * The GATT of the current attempt; replaced by the instance reported in
     * onConnectionStateChange and set to null by closeGatt.
     */
    private BluetoothGatt gatt;
    /**
     * Set by disconnect() and cleared by connect(); while true, attempts are skipped and state
     * callbacks tear the connection down.
     */
    private volatile boolean cancelled;
    /**
     * Set only by close() and never cleared in this class, so a closed connector stays unusable.
     */
    private volatile boolean released;
    /**
     * Created lazily and held while connecting; set back to null on release so the next acquire
     * creates a fresh lock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Private; only Builder.build() calls it, after validating every argument. It starts in the
     * disconnected state and picks the handler thread.
     */
    private BluetoothConnector(@NonNull Object deviceId, @NonNull String deviceAddress,
                               int retryCount, int retryConnectIntervalInMs, int longRetryConnectIntervalInMs, int triggerDurationInMs, int gapOfTriggerAndConnect,
                               boolean useMainThread, boolean autoConnectWhenDisconnected, Context context, @NonNull ConnectionListener listener, @NonNull BluetoothGattCallback protocolGattCallback) {
        this.wakeLock = null;
        this.listener = listener;
        this.deviceId = deviceId;
        this.deviceAddress = deviceAddress;
        this.retryCount = retryCount;
        this.retryConnectIntervalInMs = retryConnectIntervalInMs;
        this.longRetryConnectIntervalInMs = longRetryConnectIntervalInMs;
        this.triggerDurationInMs = triggerDurationInMs;
        this.triggerAndConnectGapInMs = gapOfTriggerAndConnect;
        this.autoConnectWhenDisconnected = autoConnectWhenDisconnected;
        this.context = context;
        this.protocolGattCallback = protocolGattCallback;
        this.connectionState = ConnectionState.disconnected;
        this.useMainThread = useMainThread;
        if (useMainThread) {
            threadHandler = new Handler(Looper.getMainLooper());
        } else {
            threadHandler = WorkerHandler.create("connectHandler-" + deviceId);
        }
        // The trigger timer is given the same handler, so scan windows scheduled in retryConnect
        // share the connector's thread.
        triggerTimer = new ScanReference(context, threadHandler);
    }

    /**
     * Reports disconnected once the connector is released or cancelled, whatever the last stored
     * state was.
     */
    @Override
    public ConnectionState getState() {
        // Also overwrites the stored state, so a later connect() does not mistake the stale
        // connecting or connected value for a live connection.
        if (connectionState == null || released || cancelled) {
            return connectionState = ConnectionState.disconnected;
        }
        return connectionState;
    }

    /**
     * 连接设备
     */
    @Override
    public boolean connect() {
        // Starts an attempt asynchronously. It returns true only when already connecting or
        // connected; false means an attempt was queued, not that it failed.
        Logger.debugAndRecord(TAG, "connect connectionState:" + connectionState);
        if (connectionState == ConnectionState.connecting || connectionState == ConnectionState.connected) {
            return true;
        }

        // The wake lock is taken before posting and is released by setConnectionState on connected
        // or disconnected.
        acquireWakeLock();
        cancelled = false;
        // Resetting the counter makes the next retries use the short interval again.
        continuousDisconnectedCount = 0;
        // Removing first prevents two queued attempts when connect() is called repeatedly.
        threadHandler.removeCallbacks(connectRunnable);
        threadHandler.post(connectRunnable);
        return false;
    }

    /**
     * 重新连接设备
     */
    @Override
    public boolean reconnect() {
        // Does not open a connection itself: it only drops the current link, and the resulting
        // STATE_DISCONNECTED callback calls retryConnect. With no gatt nothing happens, yet it
        // still returns true.
        Logger.debugAndRecord(TAG, "reconnect");
        if (threadHandler != null) {
            // A quit worker thread would silently drop the posted task, so that case is reported
            // as false.
            if (threadHandler instanceof WorkerHandler && !((WorkerHandler) threadHandler).isRunning()) {
                Logger.warn(TAG, "reconnect threadHandler is not alive");
                return false;
            }
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debugAndRecord(TAG, "reconnect device gatt is " + (gatt != null));
                    // The field is read once so the null check and the disconnect act on the same
                    // instance.
                    BluetoothGatt gatt = BluetoothConnector.this.gatt;
                    if (gatt != null) {
                        try {
                            gatt.disconnect();
                        } catch (SecurityException e) {

                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * 断开连接，不释放连接器
     */
    @Override
    public void disconnect() {
        // Sets cancelled immediately so any attempt or callback already under way stops. The
        // connector stays reusable: a later connect() clears the flag.
        Logger.debugAndRecord(TAG, "disconnect");
        cancelled = true;
        if (threadHandler != null) {
            if (threadHandler instanceof WorkerHandler && !((WorkerHandler) threadHandler).isRunning()) {
                Logger.warn(TAG, "disconnect threadHandler is not alive");
                return;
            }
            // Pending timeout and connect tasks are removed first, so no retry fires after the
            // posted teardown.
            threadHandler.removeCallbacks(timeoutRunnable);
            threadHandler.removeCallbacks(connectRunnable);
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.verbose(TAG, "disconnect device gatt is " + (gatt != null));
                    // Captured before closeGatt clears the field, so the protocol callback
                    // receives the instance that was actually closed.
                    BluetoothGatt gatt = BluetoothConnector.this.gatt;
                    closeGatt();
                    setConnectionState(ConnectionState.disconnected, ConnectionError.NONE);
                    if (protocolGattCallback != null) {
                        // A synthetic disconnect is sent because the protocol layer learns of this
                        // local teardown only through this call.
                        protocolGattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }
            });
        }
    }

    @Override
    public void close() {
        // Ends the connector for good. Once retryCount is Integer.MIN_VALUE, any connectRunnable
        // that still runs stops at its first check and reports disconnected.
        Logger.debugAndRecord(TAG, Logger.stackTraceOf("release"));
        releaseWakeLock();
        released = true;
        retryCount = Integer.MIN_VALUE;
        if (threadHandler == null) {
            Logger.warn(TAG, "threadHandler is null");
            return;
        }

        // Remembered so the worker thread can be quit after the teardown has been posted.
        boolean useWorkerHandler = threadHandler instanceof WorkerHandler;
        if (useWorkerHandler && !((WorkerHandler) threadHandler).isRunning()) {
            Logger.warn(TAG, "release threadHandler is not alive");
            return;
        }
        //直接关闭是需要进入到onConnectionStateChange中的，这时候终止终止所有延迟Runnable
        threadHandler.removeCallbacks(timeoutRunnable);
        threadHandler.removeCallbacks(connectRunnable);
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debugAndRecord(TAG, "release connector gatt is " + (gatt != null) + ", retryCount="+ retryCount);
                // Set again on the handler thread, so a retryConnect that ran between the two
                // writes cannot leave a usable budget.
                retryCount = Integer.MIN_VALUE;
                // Captured before closeGatt clears the field, for the synthetic disconnect below.
                BluetoothGatt gatt = BluetoothConnector.this.gatt;
                closeGatt();
                setConnectionState(ConnectionState.disconnected, ConnectionError.NONE);
                if (protocolGattCallback != null) {
                    protocolGattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
        triggerTimer.reset();
        if (useWorkerHandler) {
            ((WorkerHandler) threadHandler).quit();
        }
    }

    /**
     * Stores the new state and error, adjusts the wake lock and notifies the listener on every
     * call, even when the state does not change. Unlike changeConnectionState, it leaves queued
     * runnables alone.
     */
    private void setConnectionState(ConnectionState connectionState, ConnectionError eError) {
        ConnectionState oldState = this.connectionState;
        this.connectionState = connectionState;
        setError(eError);
        // The wake lock covers the connecting phase: it is dropped on disconnected or on first
        // reaching connected, and taken again when a connected link falls back to connecting for a
        // retry.
        switch (connectionState) {
            case disconnected:
                releaseWakeLock();
                break;
            case connected:
                if (oldState != ConnectionState.connected) {
                    releaseWakeLock();
                }
                break;
            case connecting:
                if (oldState == ConnectionState.connected) {
                    acquireWakeLock();
                }
                break;
        }
        if (listener != null) {
            listener.onStateChanged(deviceId, this.deviceAddress, oldState, connectionState, eError);
        }
    }

    @Override
    public String getAddress() {
        return deviceAddress;
    }

    /**
     * Wraps setConnectionState for the terminal outcomes: on connected or disconnected it removes
     * any queued connectRunnable so no further attempt fires.
     */
    private void changeConnectionState(
            ConnectionState state, ConnectionError eError) {
        if (state == ConnectionState.connected) {
            threadHandler.removeCallbacks(connectRunnable);
            // For example, a connector built with retryCount 3 gets Integer.MAX_VALUE here, so
            // drops after this connection effectively never exhaust the retries.
            if (autoConnectWhenDisconnected) {
                retryCount = Integer.MAX_VALUE;
            }
        } else if (state == ConnectionState.disconnected) {
            threadHandler.removeCallbacks(connectRunnable);
        }

        setConnectionState(state, eError);
    }

    /**
     * Disconnects, then closes the current GATT. The field is cleared even when either call
     * throws, so the next attempt starts from no gatt.
     */
    private void closeGatt() {
        BluetoothGatt curGatt = gatt;
        if (curGatt != null) {
            try {
                Logger.debugAndRecord(TAG, "Close curGatt:" + gatt);
                curGatt.disconnect();
                curGatt.close();
            }catch (NullPointerException e){
            } catch (SecurityException e) {
            }
            gatt = null;
        }
    }

    /**
     * 开启唤醒锁。
     */
    private synchronized void acquireWakeLock() {
        // Synchronized because connect() calls it on the caller's thread while setConnectionState
        // calls it on the handler thread. It only acts when no lock exists, and the ten-minute
        // timeout bounds how long a stuck attempt keeps the CPU awake.
        Logger.infoAndRecordAlt(TAG, "开启唤醒锁 acquire connecting wake lock");
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        TAG);
            }

            // 使用wakeLock
            if (wakeLock != null) {
                Logger.info(TAG, " 开启了唤醒锁");
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        }

    }

    /**
     * 关闭唤醒锁。
     */
    private synchronized void releaseWakeLock() {
        Logger.infoAndRecordAlt(TAG, "关闭唤醒锁 release connecting wake lock");
        // Nulling the field lets a later acquireWakeLock create and acquire a new lock.
        if (wakeLock != null) {
            // 带超时的唤醒锁到期后已自动释放，再次释放会抛异常
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    /**
     * 连续断开超过4次后使用较长的重试间隔。
     *
     * @return 重试时间间隔
     */
    public int getRetryInterval() {
        // For example, with a 6000 ms short and 30000 ms long interval, the first four continuous
        // disconnects wait 6000 ms and the fifth, which makes the count 5, waits 30000 ms. The
        // long interval is not validated and defaults to 0 in Builder.
        if (continuousDisconnectedCount > 4) {
            return longRetryConnectIntervalInMs;
        }
        return retryConnectIntervalInMs;
    }

    /**
     * 执行一次连接尝试的任务。
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs one attempt on the handler thread; it is posted by connect() and by
            // retryConnect.
            Logger.infoAndRecord(TAG, "连接设备：5. 连接器开始连接 retryCount = " + retryCount);
            // The check comes before the decrement, so a budget of N allows N+1 attempts. For
            // example, with 2: runs at 2, 1 and 0 each connect, and the run at -1 reports
            // disconnected.
            if (retryCount < 0) {
                Logger.debugAndRecord(TAG, "连接设备：5.1 connectRunnable disconnected retryCount:" + retryCount);
                changeConnectionState(ConnectionState.disconnected, ConnectionError.NONE);
                return;
            }
            retryCount--;

            // Resolved once and kept for all later attempts.
            if (device == null) {
                try {
                    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                    if (device == null) {
                        Logger.debugAndRecord(TAG, "连接设备：5.2 device is null");
                        changeConnectionState(ConnectionState.disconnected, ConnectionError.TIMEOUT);
                        return;
                    }
                } catch (Throwable e) {
                    Logger.debugAndRecord(TAG, "Get device error, " + e.getMessage());
                }
            }

            // A retry that was queued before the link came up must not tear down a live
            // connection.
            if (connectionState == ConnectionState.connected) {
                Logger.debugAndRecord(TAG, "连接设备：5.3 Stop connectRunnable because connectionState: YfBtConnectionState.connected");
                return;
            }
            // The listener sees connecting at the start of every attempt, including retries.
            changeConnectionState(ConnectionState.connecting, ConnectionError.NONE);
            String deviceName = null;
            try {
                deviceName = device.getName();
            } catch (SecurityException ignore) {
            }
            Logger.debugAndRecord(TAG, "连接设备：6. connecting to deviceAddress:" + deviceAddress + ",deviceName:" + deviceName);
            // Any leftover GATT from a previous attempt is closed so only one client stays open.
            if (gatt != null) {
                closeGatt();
            }
            if (!cancelled && !released) {
                // If no connection-state callback arrives within 45 s, timeoutRunnable closes this
                // attempt and schedules the next; any state callback removes it.
                threadHandler.removeCallbacks(timeoutRunnable);
                threadHandler.postDelayed(timeoutRunnable, 45000L);
                try {
                    // From API 23 the LE-transport overload is public. On API 21 and 22 it is
                    // reached by reflection, falling back to the three-argument form, and older
                    // releases use that form directly. Every path passes autoConnect false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Logger.infoAndRecord(TAG, "连接设备：7. gatt开始连接设备");
                        gatt = device.connectGatt(context, false, proxyGattCallback, BluetoothDevice.TRANSPORT_LE);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            Logger.infoAndRecord(TAG, "连接设备：7.1 gatt开始连接设备");
                            Method m = device.getClass().getMethod(
                                    "connectGatt",
                                    new Class[]{Context.class,
                                            boolean.class, BluetoothGattCallback.class,
                                            int.class});
                            gatt = (BluetoothGatt) m
                                    .invoke(device, context, false,
                                            proxyGattCallback, BluetoothDevice.TRANSPORT_LE);
                        } catch (Exception e) {
                            Logger.debugAndRecord(TAG, e.getMessage());
                            if (gatt != null) {
                                closeGatt();
                            }
                            Logger.infoAndRecord(TAG, "连接设备：7.2 gatt开始连接设备");
                            gatt = device.connectGatt(context, false, proxyGattCallback);
                        }
                        if (gatt != null) {
                            // High connection priority is requested only on the API 21–22 path.
                            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                        }
                    } else {
                        Logger.infoAndRecord(TAG, "连接设备：7.3 gatt开始连接设备");
                        gatt = device.connectGatt(context, false, proxyGattCallback);
                    }
                    // Without a GATT no callback will come, so the timeout is removed and
                    // Bluetooth is toggled instead. No retry is scheduled here.
                    if (gatt == null) {
                        threadHandler.removeCallbacks(timeoutRunnable);
                        Logger.debugAndRecord(TAG, "Bluetooth switch");
                        BluetoothSwitcher.getInstance().toggle();
                    }
                } catch (SecurityException se) {
                    // A missing permission closes the connector permanently rather than retrying.
                    close();
                }
                Logger.debugAndRecord(TAG, "连接设备：8. curGatt:" + gatt);

                // With the adapter off, the attempt is reported as disconnected with TIMEOUT,
                // which also removes any queued connectRunnable.
                if (!BluetoothUtil.isBluetoothEnabled()) {
                    changeConnectionState(ConnectionState.disconnected, ConnectionError.TIMEOUT);
                }
            }else{
                Logger.debugAndRecord(TAG, "连接设备：6.1 connectRunnable isCancel:" + cancelled + ",isReleased:" + released);
            }
        }
    };

    /**
     * 连接超时后重试连接
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Treats the silent attempt as a disconnect: the counter grows, the GATT is closed and
            // the next attempt is scheduled without a scan window.
            Logger.debugAndRecord(TAG, "timeoutRunnable");
            retryConnect(false);
        }
    };

    /**
     * 连接设备的回调
     */
    private BluetoothGattCallback proxyGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Every attempt's platform callbacks arrive here. It decides the connector's state,
            // schedules retries and passes events to protocolGattCallback.
            Logger.debugAndRecord(TAG, "onConnectionStateChange device:"
                    + device + ",status:" + status
                    + ",newState:" + newState + ",isReleased:" + released + ",isCancel:"
                    + cancelled);
            // Any state change ends the current attempt's 45 s timeout.
            threadHandler.removeCallbacks(timeoutRunnable);
            // After disconnect() or close(), all queued work on the handler is dropped and the
            // protocol layer is told the link is down, whatever newState says.
            if (released || cancelled) {
                if (threadHandler != null) {
                    threadHandler.removeCallbacksAndMessages(null);
                }
                closeGatt();
                protocolGattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            // A mismatch is only logged; the callback's instance then becomes the current gatt.
            if (BluetoothConnector.this.gatt != gatt) {
                if (BluetoothConnector.this.gatt != null) {
                    Logger.debugAndRecord(TAG, "m_Gatt.getDevice(): "
                            + BluetoothConnector.this.gatt.getDevice() + ",old gatt:" + GattReflector.getClientIf(BluetoothConnector.this.gatt));
                }
                if (gatt != null) {
                    Logger.debugAndRecord(TAG, "gatt.getDevice(): "
                            + gatt.getDevice() + ",new gatt:" + GattReflector.getClientIf(gatt));
                }
            }
            BluetoothConnector.this.gatt = gatt;
            // A clientIf of 0 on a failure status selects the Bluetooth toggle path below instead
            // of a retry.
            int clientIf = GattReflector.getClientIf(BluetoothConnector.this.gatt);
            Logger.debugAndRecord(TAG, "clientIf:" + clientIf);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    // Intermediate states are logged but neither reported to the listener nor
                    // forwarded.
                    case BluetoothProfile.STATE_CONNECTING:
                        Logger.debugAndRecord(TAG, "BluetoothGatt.STATE_CONNECTING");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        // A successful connection ends the disconnect streak, so future retries
                        // start with the short interval.
                        continuousDisconnectedCount = 0;
                        changeConnectionState(ConnectionState.connected, ConnectionError.NONE);
                        protocolGattCallback.onConnectionStateChange(gatt, status, newState);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING: {

                    }
                    break;
                    // A clean drop is retried. The listener sees connected change to connecting,
                    // which re-acquires the wake lock, and the protocol layer gets the real
                    // disconnect.
                    case BluetoothProfile.STATE_DISCONNECTED: {
                        retryConnect(false);
                        setConnectionState(ConnectionState.connecting, ConnectionError.NONE);
                        protocolGattCallback.onConnectionStateChange(gatt, status, newState);
                    }
                    break;
                }
            } else {
                // The counter is raised and Bluetooth toggled; no retry is scheduled and nothing
                // is forwarded in this case.
                if (clientIf == 0) {
                    continuousDisconnectedCount++;
                    Logger.debugAndRecord(TAG, "Bluetooth switch");
                    BluetoothSwitcher.getInstance().toggle();
                } else {
                    // Status 133 takes the scan-first retry path; any other failure retries after
                    // the plain interval. The protocol layer sees the original status with
                    // STATE_DISCONNECTED.
                    retryConnect(status == 133);
                    setConnectionState(ConnectionState.connecting, ConnectionError.TIMEOUT);
                    protocolGattCallback.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.debugAndRecord(TAG, " 连接设备：10. 代理gattCallback 连接成功之后，执行发现服务  onServicesDiscovered ");
            // A failed discovery drops the link; the disconnect comes back through
            // onConnectionStateChange and triggers a retry. The status is still forwarded.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.error(TAG, "service discovered, error status=" + status);
                gatt.disconnect();
            }
            protocolGattCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is handled like a failed discovery: the link is dropped and the result
            // is still forwarded.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.error(TAG, "characteristic read, error status=" + status);
                gatt.disconnect();
            }
            protocolGattCallback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // This and the remaining callbacks pass through unchanged.
            protocolGattCallback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            protocolGattCallback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            protocolGattCallback.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Logger.info(TAG, " 代理gattCallback onDescriptorWrite 回调 ");
            protocolGattCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            protocolGattCallback.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            protocolGattCallback.onReadRemoteRssi(gatt, rssi, status);
        }

        // onMtuChanged exists from API 21, hence the target annotation.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            protocolGattCallback.onMtuChanged(gatt, mtu, status);
        }
    };

    /**
     * 关闭当前gatt并安排下一次连接。
     *
     * @param scanned true 时先触发一段时间的扫描，再延迟连接
     */
    public void retryConnect(boolean scanned) {
        // Counts a disconnect, refreshes and closes the current GATT, then queues the next
        // connectRunnable. Resetting triggerTimer and removing callbacks first cancels any earlier
        // scheduled window or attempt.
        continuousDisconnectedCount++;
        GattReflector.refreshGatt(gatt);
        closeGatt();
        if (threadHandler != null) {
            triggerTimer.reset();
            threadHandler.removeCallbacks(connectRunnable);
            // With the budget spent, the attempt is posted at once, so the last attempt and the
            // final report of disconnected come without delay.
            if (retryCount <= 0) {
                threadHandler.post(connectRunnable);
            } else {
                long delayMillis = getRetryInterval();
                // For example, with a 6000 ms interval, 2000 ms duration and 1000 ms gap, the scan
                // window runs from 6000 to 8000 ms and the connect is posted at 9000 ms.
                if (scanned) {
                    triggerTimer.startDelay(delayMillis);
                    triggerTimer.stopDelay(delayMillis + triggerDurationInMs);
                    delayMillis += triggerDurationInMs + triggerAndConnectGapInMs;
                }
                threadHandler.postDelayed(connectRunnable, delayMillis);
                Logger.debugAndRecord(TAG, "retryConnect continuousDisconnectedCount:" + continuousDisconnectedCount + ",delay:" + delayMillis + ",scannerFlag:" + scanned);
            }
        }
    }

    @Override
    public String toString() {
        // Dumps the full mutable state for logging; each field is read without synchronization.
        return "YfBtConnector"
                + "{deviceId:" + deviceId
                + ", deviceAddress:" + deviceAddress
                + ", retryCount:" + retryCount
                + ", retryConnectIntervalInMs:" + retryConnectIntervalInMs
                + ", longRetryConnectIntervalInMs:" + longRetryConnectIntervalInMs
                + ", continuousDisconnectedCount:" + continuousDisconnectedCount
                + ", triggerDurationInMs:" + triggerDurationInMs
                + ", triggerAndConnectGapInMs:" + triggerAndConnectGapInMs
                + ", autoConnectWhenDisconnected:" + autoConnectWhenDisconnected
                + ", device:" + device
                + ", listener:" + this.listener
                + ", context:" + context
                + ", connectionState:" + connectionState
                + ", curGatt:" + gatt
                + ", protocolGattCallback:" + protocolGattCallback
                + ", threadHandler:" + threadHandler
                + ", isReleased:" + released
                + ", isCancel:" + cancelled
                + ", useMainThread:" + useMainThread
                + ", connectingWakeLock:" + wakeLock
                + ", connectRunnable:" + connectRunnable
                + ", proxyGattCallback:" + proxyGattCallback
                + "}";
    }

    /**
     * Collects and validates the connector configuration. retryCount starts at -1, so build()
     * fails unless setRetryCount is called with a value of zero or more.
     */
    public static class Builder {
        private ConnectionListener listener;
        private Object deviceId;
        private String deviceAddress;
        private int retryCount = -1;
        private int retryConnectIntervalInMs;
        private int longRetryConnectIntervalInMs;
        private int triggerDurationInMs;
        private int triggerAndConnectGapInMs;
        /**
         * Defaults to true, so the retry budget becomes unlimited after the first successful
         * connection.
         */
        private boolean autoConnectWhenDisconnected = true;
        private BluetoothGattCallback protocolGattCallback;
        private Context context;
        private boolean useMainThread;

        public Builder setDeviceId(@NonNull Object deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceAddress(@NonNull String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setAutoConnectWhenDisconnected(boolean autoConnectWhenDisconnected) {
            this.autoConnectWhenDisconnected = autoConnectWhenDisconnected;
            return this;
        }

        public Builder setListener(@NonNull ConnectionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContext(@NonNull Context context) {
            // Only the application context is kept, so the connector does not hold on to the
            // caller's own context.
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder setRetryConnectInterval(int interval) {
            this.retryConnectIntervalInMs = interval;
            return this;
        }

        public Builder setLongRetryConnectInterval(int interval) {
            this.longRetryConnectIntervalInMs = interval;
            return this;
        }

        public Builder setTriggerDuration(int inMs) {
            this.triggerDurationInMs = inMs;
            return this;
        }

        public Builder setTriggerAndConnectGap(int inMs) {
            this.triggerAndConnectGapInMs = inMs;
            return this;
        }


        public Builder setProtocolGattCallback(BluetoothGattCallback callback) {
            this.protocolGattCallback = callback;
            return this;
        }

        public Builder setUseMainThread(boolean use) {
            this.useMainThread = use;
            return this;
        }

        /**
         * Rejects each missing or inconsistent setting with IllegalArgumentException before
         * constructing. The long retry interval and useMainThread are not checked; the latter
         * defaults to a worker thread.
         */
        public BluetoothConnector build() {
            Logger.info(TAG, " 创建一个连接者 ，把监听设置进去 protocolGattCallback");
            if (deviceId == null) {
                throw new IllegalArgumentException("Device id is null");
            }
            if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                throw new IllegalArgumentException("Invalid device address " + deviceAddress);
            }
            if (retryCount < 0) {
                throw new IllegalArgumentException("Retry count can not be minus");
            }
            // Every scan window and gap must fit inside the short interval, which is at least 6000
            // ms.
            if (retryConnectIntervalInMs < 6000) {
                throw new IllegalArgumentException(
                        "Retry interval can not be less than 6000 milliseconds");
            }
            if (triggerDurationInMs > retryConnectIntervalInMs) {
                throw new IllegalArgumentException(
                        "Trigger duration can not be greater than retry interval");
            }
            // For example, with a 6000 ms interval, a 4000 ms duration and a 3000 ms gap total
            // 7000 ms and are rejected.
            if (triggerDurationInMs + triggerAndConnectGapInMs > retryConnectIntervalInMs) {
                throw new IllegalArgumentException(
                        "The sum of trigger duration and gap can not be greater than retry interval");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Connect listener can not be null");
            }
            if (context == null) {
                throw new IllegalArgumentException("Context can not be null");
            }
            if (protocolGattCallback == null) {
                throw new IllegalArgumentException("Protocol gatt callback can not be null");
            }
            return new BluetoothConnector(deviceId, deviceAddress, retryCount,
                    retryConnectIntervalInMs, longRetryConnectIntervalInMs, triggerDurationInMs, triggerAndConnectGapInMs, useMainThread,
                    autoConnectWhenDisconnected, context, listener, protocolGattCallback);
        }
    }
}

/*
 * Runs one shared Bluetooth scan for the process and passes each found device to the registered
 * ScanListener objects. startScan and stopScan keep a request count and debounce the work: they
 * post a start or stop runnable one second later on a single handler, and each cancels whatever
 * the other had posted. The start runnable uses classic discovery on one device model and BLE
 * scanning otherwise, with BluetoothLeScanner from Lollipop on and the older adapter call before
 * it. Every result path, whether a discovery broadcast or a single or batch ScanResult, ends in
 * leScanCallback, which builds a FoundDevice and calls the listeners.
 */
package com.yf.lib.bluetooth.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bluetooth.util.BluetoothUtil;
import com.yf.lib.bluetooth.util.WorkerHandler;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙扫描设备
 */
@SuppressWarnings("unused")
public class DeviceScanner
{
    private static final String TAG = Logger.join("YFBT", "Scanner", "DeviceScanner");
    /**
     * Used only as the lock object for adding and removing listeners.
     */
    private final byte[] EMPTY_DATA = new byte[0];
    private final List<ScanListener> listeners             = new ArrayList<>();
    private final List<ScanFilter>   scanFilters           = new ArrayList<>();
    /**
     * The start and stop runnables run on this handler, so scanning is written only on its thread.
     * It is the main looper on two device models and a worker handler elsewhere.
     */
    private final Handler            handler;
    private       Context            context;
    /**
     * Counts outstanding startScan calls. stopScan(false) acts only when the count reaches zero,
     * and a forced stop resets it.
     */
    private       AtomicInteger      requestCount;
    /**
     * Set once the start runnable has issued a scan, whatever that call returned. It gates both
     * runnables, so a second start does nothing, and so does a stop when no scan was made.
     */
    private       boolean            scanning;
    private final Runnable          startScanningRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!BluetoothUtil.isBluetoothEnabled())
            {
                Logger.info(TAG, "startScanningRunnable, bluetooth is disabled");
                return;
            }

            if (scanning)
            {
                Logger.info(TAG, "startScanningRunnable, scanning already happened");
                return;
            }
            // Discovery results arrive as broadcasts, so the receiver is registered for found
            // devices and for the end of discovery before discovery begins. Any discovery already
            // running is cancelled first so a fresh one starts.
            if (useDiscovery)
            {
                IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                context.registerReceiver(receiver, foundFilter);
                IntentFilter discoveryFinishFilter = new IntentFilter(
                        BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                context.registerReceiver(receiver, discoveryFinishFilter);
                if (adapter.isDiscovering())
                {
                    adapter.cancelDiscovery();
                }
                boolean result = adapter.startDiscovery();
                Logger.info(TAG, "startScanningRunnable, calling startDiscovery " + result);
            }
            else
            {
                boolean result = false;
                // BluetoothLeScanner exists from Lollipop on. Older releases use the adapter's
                // startLeScan with the same callback, and its exceptions are swallowed, which
                // leaves result false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    result = startLeScanner(adapter, leScanCallback);
                }
                else
                {
                    try
                    {
                        result = adapter.startLeScan(leScanCallback);
                    }
                    catch (NullPointerException | SecurityException | IllegalStateException ignore)
                    {
                    }
                }
                Logger.info(TAG, "startScanningRunnable, calling startLeScan " + result);
            }

            scanning = true;
        }
    };
    private final Runnable          stopScanningRunnable  = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.info(TAG, "stopScanningRunnable, scanning is " + scanning);
            if (scanning)
            {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // With Bluetooth off there is no scan to cancel, so only the flag is cleared.
                if (!BluetoothUtil.isBluetoothEnabled())
                {
                    scanning = false;
                    return;
                }

                try
                {
                    if (useDiscovery)
                    {
                        adapter.cancelDiscovery();
                        Logger.info(TAG,
                                "stopScanningRunnable, cancelDiscovery，"
                                + " scanning is " + scanning);
                    }
                    else
                    {
                        // The BLE branch also cancels any classic discovery before it stops the LE
                        // scan.
                        adapter.cancelDiscovery();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            stopLeScanner();
                        }
                        else
                        {
                            adapter.stopLeScan(leScanCallback);
                        }

                        Logger.info(TAG, "stopScanningRunnable, " +
                                "stopLeScan，" +
                                "" +
                                ""
                                + " scanning is " + scanning);
                    }
                }
                catch (NullPointerException ex)
                {
                    // The numeric prefix in the log shows which exception type was caught.
                    Logger.warn(TAG, "1" + ex.getMessage());
                }
                catch (SecurityException ex)
                {
                    Logger.warn(TAG, "2" + ex.getMessage());
                }
                catch (IllegalStateException ex)
                {
                    Logger.warn(TAG, "3" + ex.getMessage());
                }

                // The flag is cleared even when stopping threw, so a later start is not blocked.
                scanning = false;
            }
        }
    };
    /**
     * All scan sources end here. It stamps the device with the current time, parses its
     * advertisement and notifies listeners from last to first. Walking backwards by index means a
     * listener that removes itself during its call does not cause another to be skipped. One try
     * wraps the whole loop, so a listener that throws ends delivery to the ones not yet called.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback        = (device, rssi, scanRecord) ->
    {
        FoundDevice foundDevice = new FoundDevice(
                device, rssi, System.currentTimeMillis(), AdvertisementData.parse(scanRecord));
        try
        {
            Logger.debugAndRecord(TAG,
                    "name: " + foundDevice.getName()
                            + ", address:" + foundDevice.getAddress()
                            + ", ");
        }
        catch (Exception ex)
        {
            Logger.errorAndRecord(TAG, ex.getMessage());
        }
        try
        {
            for (int i = listeners.size() - 1; i >= 0; --i)
            {
                listeners.get(i).onDeviceFound(foundDevice);
            }
        }
        catch (Throwable ignore)
        {
        }
    };
    /**
     * Passed when there is no scan record; it parses to no UUIDs and no name.
     */
    private final byte[]            EMPTY_RECORD          = new byte[0];
    private final BroadcastReceiver receiver              = new FoundReceiver();
    /**
     * Classic discovery replaces BLE scanning only on one device model running Marshmallow or
     * later.
     */
    private boolean useDiscovery                          =
            DeviceModel.isPeTl20() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    private DeviceScanner()
    {
        if (DeviceModel.isPlkTl01h()
                || (DeviceModel.isChe1Cl20() && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT))
        {
            handler = new Handler(Looper.getMainLooper());
        }
        else
        {
            handler = WorkerHandler.create("device scanner");
        }
        requestCount = new AtomicInteger(0);
    }

    public static DeviceScanner getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    public void addListener(ScanListener listener)
    {
        synchronized (EMPTY_DATA)
        {
            // Null and duplicate listeners are ignored, so each listener receives each report
            // once.
            if (null == listener || listeners.contains(listener))
            {
                return;
            }
            listeners.add(listener);
        }
    }

    public void removeListener(ScanListener listener)
    {
        synchronized (EMPTY_DATA)
        {
            if (null == listener)
            {
                return;
            }
            listeners.remove(listener);
        }
    }

    /**
     * Each call adds one request and reschedules the start for one second later, also cancelling a
     * pending stop. Several calls within that second therefore start a single scan. The
     * application context is stored so the reference does not depend on the caller's lifetime.
     */
    public synchronized void startScan(@NonNull Context context)
    {
        if (null == context)
        {
            return;
        }
        this.requestCount.incrementAndGet();
        Logger.info(TAG, "call startScan"
                + ",scanning is " + scanning
                + ", requestCount:" + this.requestCount.get());
        this.context = context.getApplicationContext();
        this.handler.removeCallbacks(stopScanningRunnable);
        this.handler.removeCallbacks(startScanningRunnable);
        this.handler.postDelayed(startScanningRunnable, 1000);
    }

    public void forceStop()
    {
        stopScan(true);
    }

    /**
     * 降低请求次数
     */
    public void release()
    {
        stopScan(false);
    }

    public synchronized void stopScan(boolean force)
    {
        Logger.info(TAG, "call stopScan"
                + ", scanning is " + scanning
                + ", force:" + force
                + ", requestCount: " + this.requestCount.get());
        // A forced stop discards all requests. A normal stop decrements the count and returns
        // while requests remain. For example, two startScan calls and one release leave the count
        // at 1 and the scan running; a second release brings it to 0 and schedules the stop.
        if (force)
        {
            this.requestCount.set(0);
        }
        else if (this.requestCount.decrementAndGet() > 0)
        {
            return;
        }
        // This also pulls a count that went below zero, after more releases than starts, back to
        // 0. The pending start is cancelled, so a start and a stop within the same second never
        // scan at all.
        this.requestCount.set(0);
        this.handler.removeCallbacks(stopScanningRunnable);
        this.handler.removeCallbacks(startScanningRunnable);
        this.handler.postDelayed(stopScanningRunnable, 1000);
    }

    /**
     * Feeds classic discovery broadcasts into the same leScanCallback path as BLE results.
     */
    public class FoundReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // 当 BluetoothDevice 找到一个远程设备调用
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                // 从Intent中获取蓝牙的设备
                BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                if (null != device)
                {
                    // -60 is used when the broadcast carries no RSSI. With the empty record, these
                    // devices have no advertised name, so FoundDevice falls back to the device's
                    // own name.
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
                    leScanCallback.onLeScan(device, rssi, EMPTY_RECORD);
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                // The end of discovery is only logged. scanning stays true until
                // stopScanningRunnable runs.
                Logger.info(TAG, "BluetoothFoundReceiver.stopScanningRunnable, " +
                        "ACTION_DISCOVERY_FINISHED，" +
                        "" +
                        ""
                        + " scanning is " + scanning);
            }

        }
    }

    /*---------- Code for lollipop starts here ----------*/

    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings = null;
    private ScanCallback scanCallback = null;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized boolean startLeScanner(BluetoothAdapter adapter,
            BluetoothAdapter.LeScanCallback callback)
    {
        // The scanner, callback and settings are built once and reused, so stopLeScanner stops the
        // scan with the same callback instance that started it.
        if (null == leScanner)
        {
            leScanner = adapter.getBluetoothLeScanner();
            scanCallback = createScanCallback();
            ScanSettings.Builder builder = new ScanSettings.Builder();
            // Low-latency mode is used. From Marshmallow on, every matching advertisement is
            // reported, not only the first.
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            this.scanSettings = builder.build();
        }
        // Nothing here adds to scanFilters, so an empty list is passed. The method returns true
        // without checking; failures arrive later through onScanFailed.
        leScanner.startScan(this.scanFilters, scanSettings, scanCallback);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback createScanCallback()
    {
        return new ScanCallback()
        {
            @Override
            public void onScanResult(int callbackType, ScanResult result)
            {
                if (null == result)
                {
                    return;
                }

                // A missing scan record is replaced by EMPTY_RECORD, so parse gets an empty array.
                leScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? EMPTY_RECORD : result.getScanRecord()
                                .getBytes());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results)
            {
                if (null == results)
                {
                    return;
                }
                for (ScanResult result : results)
                {
                    leScanCallback.onLeScan(
                            result.getDevice(),
                            result.getRssi(),
                            result.getScanRecord() == null
                                    ? EMPTY_RECORD
                                    : result.getScanRecord().getBytes());
                }
            }

            @Override
            public void onScanFailed(int errorCode)
            {
                // A failure is only logged and scanning stays true.
                super.onScanFailed(errorCode);
                Logger.info(TAG, "onScanFailed " + errorCode);
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void stopLeScanner()
    {
        if (null != leScanner)
        {
            // Does nothing if no LE scan was ever started.
            leScanner.stopScan(scanCallback);
        }
    }

    private static class InstanceHolder
    {
        /**
         * The JVM initializes the holder class once, thread-safely, on the first call to
         * getInstance.
         */
        private static final DeviceScanner INSTANCE = new DeviceScanner();
    }
}

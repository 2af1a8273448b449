/*
 * Lets one owner hold a single reference on the shared DeviceScanner, with start and stop posted
 * after a delay on the owner's handler. A counter tracks how many starts are in effect. Only the
 * first start calls startScan, and the stop that brings the counter to zero calls release, so each
 * reference adds at most one request to the scanner's count.
 */
package com.yf.lib.bluetooth.scanner;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 搜索蓝牙的引用
 */
@SuppressWarnings("unused")
public class ScanReference
{
    private static final String TAG = Logger.join("YFBT", "Scanner", "ScanReference");
    private final Runnable  startTriggerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.debugAndRecord(TAG, "startBluetoothTriggerRunnable count:" + count.get());
            // For example, start, start, stop, stop moves count from 0 to 1, 2, 1 and back to 0,
            // which calls startScan once and release once.
            if (count.getAndIncrement() == 0)
            {
                DeviceScanner.getInstance().startScan(context);
            }
        }
    };
    private final Runnable  stopTriggerRunnable  = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.debugAndRecord(TAG, "stopBluetoothTriggerRunnable count:" + count.get());
            if (count.decrementAndGet() <= 0)
            {
                DeviceScanner.getInstance().release();
            }
        }
    };
    private Context     context;
    private Handler     handler;
    private AtomicInteger count;

    public ScanReference(@NonNull Context context, @NonNull Handler handler)
    {
        this.context = context;
        // A handler without a looper is only logged, not rejected.
        if (null == handler.getLooper())
        {
            Logger.errorAndRecord(TAG, "loop is null");
        }
        this.handler = handler;
        this.count = new AtomicInteger(0);
    }

    public void startDelay(long delay)
    {
        Logger.debugAndRecord(TAG, "startDelay:" + delay + ",count:" + this.count.get());
        handler.postDelayed(startTriggerRunnable, delay);
    }

    public void stopDelay(long delay)
    {
        Logger.debugAndRecord(TAG, "stopDelay:" + delay + ",count:" + this.count.get());
        handler.postDelayed(stopTriggerRunnable, delay);
    }

    public void reset()
    {
        Logger.debugAndRecord(TAG, "reset count:" + this.count.get());
        // Pending triggers are dropped first. The posted task then zeroes the count and calls
        // release once if any start had taken effect, so a single release undoes any number of
        // starts.
        this.handler.removeCallbacks(startTriggerRunnable);
        this.handler.removeCallbacks(stopTriggerRunnable);
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (count.getAndSet(0) > 0)
                {
                    DeviceScanner.getInstance().release();
                }
            }
        });
    }
}

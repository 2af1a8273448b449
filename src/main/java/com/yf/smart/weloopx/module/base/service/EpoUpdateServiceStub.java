/*
 * Keeps one DeviceEpoDataUpdater per device address and replaces, restarts or stops them in
 * response to service intents and broadcast events. start creates the shared LocalEpoDataUpdater
 * and subscribes to two events. stop cancels every device updater, drops the local updater and
 * unsubscribes. An update intent first asks the connected device for its EPO info and builds the
 * updater parameters from the reply, falling back to the values carried in the intent. The command
 * reply and event handling are moved onto the handler's thread by runOnMainThread, so map changes
 * from those callbacks happen there.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.broadcast.EventObserver;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.params.ShortBlock;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.module.base.devicegps.DeviceEpoDataUpdater;
import com.yf.smart.weloopx.module.base.devicegps.LocalEpoDataUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpoUpdateServiceStub implements EventObserver,LifecycleService{

    /**
     * Bound to the looper of the thread that calls start; runOnMainThread depends on it, so
     * nothing may call that before start.
     */
    private Handler handler;
    /**
     * Non-null between start and stop; the command reply checks it so that no updater is created
     * after stop.
     */
    private LocalEpoDataUpdater gpsUpdater;
    /**
     * Keyed by device address. Every insert is preceded by cancelling the address's previous
     * updater, so each address has at most one live updater.
     */
    private Map<String,DeviceEpoDataUpdater> epoUpdaters = new HashMap<>();

    private Context appContext;
    
    @Override
    public void start(Context context) {
        appContext = context.getApplicationContext();
        // new Handler() needs a Looper on the calling thread.
        handler = new Handler();

        // Guard so that a second start call does not create a second local updater.
        if(gpsUpdater == null) {
            gpsUpdater = new LocalEpoDataUpdater(context);
            gpsUpdater.start();
        }
        BroadcastManager.getInstance().addObserver("EVENT_GET_EPO",this);
        BroadcastManager.getInstance().addObserver("EVENT_LOCAL_EPO_DATA_CHANGED",this);
    }

    @Override
    public void onServiceCommand(final Context context, Intent intent, int flags, int startId) {
        if(intent != null && intent.getAction() != null){
            // Reads a device address and two counts in six-hour units; each count defaults to 0
            // when absent.
            if(intent.getAction().equals("com.yf.smart.weloopx.epoupdateservicestub.action_update_epo")) {
                final String deviceAddress = intent.getStringExtra("EXTRA_KEY_DEVICE_ID");
                final int gpsTimeInSixHour = intent.getIntExtra("EXTRA_KEY_GPS_TIME_IN_SIX_HOUR",0);
                final int durationInSixHour = intent.getIntExtra("EXTRA_KEY_DURATION_IN_SIX_HOUR",0);
                Logger.debugAndRecord("GpsDebug.EPOUpdateServiceStub", "start updating epo. deviceAddress:" + deviceAddress + ", gpsTimeInSixHour:"
                        + gpsTimeInSixHour + ", durationTimeInSixHour:" + durationInSixHour);
                //先取消原先的
                cancelUpdater(deviceAddress);
                // Only the currently connected device is queried; for any other address the old
                // updater has been cancelled and nothing new starts.
                if (deviceAddress.equals(DeviceManager.getInstance().getDeviceAddress())) {
                    DeviceManager.getInstance().sendCommand(CommandType.getEpoInfo, null, new TaskListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onStop(final StopCode stopCode, final TaskResult result) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isWellDesigned = false;
                                    EpoFragmentDataEntity designGpsParam = null;
                                    if (stopCode == StopCode.success && result != null) {
                                        ShortBlock shortBlock = (ShortBlock) result;
                                        // The reply is used only when it has a values array and
                                        // its single value is a multiple of 6; e.g. a value of 24
                                        // gives gpsTimeInSixHour 4, while 25 falls back to the
                                        // intent's counts.
                                        if (shortBlock.getValues() != null && shortBlock.getValue() % 6 == 0) {
                                            int gpsTimeInSixHour = shortBlock.getValue() / 6;
                                            short[] arr = shortBlock.getValues();
                                            // Copies the short array into a list; the list's size
                                            // becomes the count passed to the entity.
                                            List<Short> validGpsStatus = new ArrayList<>();
                                            for (int i = 0; i < arr.length; i++) {
                                                validGpsStatus.add(arr[i]);
                                            }
                                            isWellDesigned = true;
                                            designGpsParam = new EpoFragmentDataEntity(gpsTimeInSixHour, validGpsStatus.size(), validGpsStatus);
                                        }
                                    }
                                    Logger.debugAndRecord("GpsDebug.EPOUpdateServiceStub","new updater param:"+designGpsParam);
                                    // Returns if stop ran while the command was pending.
                                    if (gpsUpdater == null) {
                                        return;
                                    }
                                    // Cancelled again because another intent or event may have
                                    // stored an updater for this address while the command was in
                                    // flight.
                                    cancelUpdater(deviceAddress);
                                    DeviceEpoDataUpdater epoUpdater = new DeviceEpoDataUpdater(context.getApplicationContext());
                                    // isWellDesigned is true only when the device reply was
                                    // usable; the fallback entity is built from the intent's two
                                    // counts.
                                    epoUpdater.start(deviceAddress,designGpsParam == null ? new EpoFragmentDataEntity(gpsTimeInSixHour,durationInSixHour) : designGpsParam
                                            ,isWellDesigned);
                                    // An updater already stored for this address was stopped
                                    // above before being replaced.
                                    epoUpdaters.put(deviceAddress,epoUpdater);
                                }
                            });
                        }

                        @Override
                        public void onProgress(long max, long progress) {
                        }
                    });
                }
            }
            // Cancel requests with an empty or missing address are ignored.
            if(intent.getAction().equals("com.yf.smart.weloopx.epoupdateservicestub.action_cancel_update_epo")){
                final String deviceAddress = intent.getStringExtra("EXTRA_KEY_DEVICE_ID");
                Logger.debugAndRecord("GpsDebug.EPOUpdateServiceStub", "stop updating epo. deviceAddress:" + deviceAddress);
                if (!TextUtils.isEmpty(deviceAddress)) {
                    cancelUpdater(deviceAddress);
                }
            }
        }
    }

    @Override
    public void stop(Context context) {
        // Device updaters are stopped before the local updater.
        cancelAllUpdaters();
        if(gpsUpdater != null) {
            gpsUpdater.stop();
            gpsUpdater = null;
        }
        BroadcastManager.getInstance().removeObserver("EVENT_GET_EPO",this);
        BroadcastManager.getInstance().removeObserver("EVENT_LOCAL_EPO_DATA_CHANGED",this);
    }

    @Override
    public void onEvent(final String event, final Object... args) {

        // Broadcasts may arrive on any thread; routing them through the handler keeps map access
        // on the handler's thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (event.equals("EVENT_GET_EPO")) {
                    Logger.debugAndRecord("GpsDebug.EPOUpdateServiceStub", "BtServiceStub.EVENT_GET_EPO. Object:" + Arrays.toString(args));
                    // Expects the device id as the first argument; without it the event is
                    // dropped.
                    if (args == null || args.length < 1) {
                        return;
                    }
                    String deviceId = (String) args[0];
                    cancelUpdater(deviceId);
                    DeviceEpoDataUpdater epoUpdater = new DeviceEpoDataUpdater(EpoUpdateServiceStub.this.appContext);
                    // Starts with zero counts and isWellDesigned false, unlike the update-intent
                    // path.
                    epoUpdater.start(deviceId, new EpoFragmentDataEntity(0, 0), false);
                    epoUpdaters.put(deviceId, epoUpdater);
                } else if (event.equals("EVENT_LOCAL_EPO_DATA_CHANGED")) {
                    Logger.debugAndRecord("GpsDebug.EPOUpdateServiceStub", "LocalEpoDataUpdater.EVENT_LOCAL_EPO_DATA_CHANGED.");
                    // Takes a snapshot of the values so that the map can be cleared and refilled
                    // during the loop.
                    List<DeviceEpoDataUpdater> updaters = new ArrayList<>(epoUpdaters.values());
                    epoUpdaters.clear();
                    for (DeviceEpoDataUpdater updater : updaters) {
                        if (updater != null) {
                            updater.stop();
                        }
                        //重新开一个
                        DeviceEpoDataUpdater epoUpdater = new DeviceEpoDataUpdater(EpoUpdateServiceStub.this.appContext.getApplicationContext());
                        // Each device gets a fresh updater with the old updater's address and
                        // description, now started with true.
                        epoUpdater.start(updater.getDeviceAddress(), updater.getUpdateDesc(), true);
                        epoUpdaters.put(updater.getDeviceAddress(), epoUpdater);
                    }
                }
            }
        });
    }

    /**
     * Runs the task inline when already on the handler's thread and posts it otherwise, so it may
     * finish before or after this method returns.
     */
    public void runOnMainThread(Runnable task) {
        long currentThreadId = Thread.currentThread().getId();
        long mainThreadId = handler.getLooper().getThread().getId();

        if (currentThreadId == mainThreadId) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    private void cancelAllUpdaters(){
        List<DeviceEpoDataUpdater> updaters = new ArrayList<>(epoUpdaters.values());
        epoUpdaters.clear();
        for(DeviceEpoDataUpdater updater:updaters){
            if(updater != null){
                updater.stop();
            }
        }
    }

    /**
     * Does nothing when the address has no updater; otherwise stops the updater before removing it
     * from the map.
     */
    private void cancelUpdater(String deviceId){
        DeviceEpoDataUpdater updater = epoUpdaters.get(deviceId);
        if(updater != null){
            updater.stop();
            epoUpdaters.remove(deviceId);
        }
    }
}

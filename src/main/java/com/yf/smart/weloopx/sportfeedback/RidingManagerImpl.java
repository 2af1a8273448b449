/*
 * Turns each ride update from the device into a RidingContext. onRiding loads or replaces the
 * context, starts phone GPS tracking, re-arms a timeout and maps the LocationProxy status to a
 * locating state. Valid new fixes are added to the context, while an update with no accepted fix
 * takes the device-reported distance when that distance is ahead. The context is saved through
 * SportModel on a worker 500 ms after successful locates, and directly when the ride ends. If
 * updates stop for the configured timeout, tracking stops and the context is marked ended, so the
 * next update starts a new ride.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yf.lib.bluetooth.model.LocatingState;
import com.yf.lib.bluetooth.model.SportType;
import com.yf.lib.bluetooth.param.RidingParam;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.time.WorkerHandler;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.model.WeatherManager;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;

public class RidingManagerImpl extends RidingManager {


    LocationProxy locationProxy;


    /**
     * Loaded lazily from SportModel on the first call, and replaced whenever the ride has ended or
     * the start time changes.
     */
    RidingContext ridingContext;

    /**
     * Worker for delayed saves. It is created on load, quit when the ride ends or times out, and
     * created again by the next load.
     */
    private WorkerHandler savingHandler;
    private Handler handler;
    /**
     * Guards the lazy load of the context and its background save.
     */
    private final byte[] lock = new byte[0];
    /**
     * Writes the context as text on the saving worker. Any failure is swallowed so the worker
     * keeps running.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (ridingContext != null) {
                    try {

                        SportModel.getInstance().saveRidingContext(ridingContext.toString());
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    public RidingManagerImpl(Context context) {
        locationProxy = LocationProxy.create(context);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public RidingContext onRiding(RidingParam paramRiding) {
        // The load must run first, because it ensures a non-null context that matches this ride's
        // start time before the update.
        loadRidingContext(paramRiding);

        Logger.infoAndRecord("RidingManagerImpl", "onRiding=" + paramRiding);
        updateRidingContext(paramRiding);
        Logger.infoAndRecord("RidingManagerImpl", "ridingContext=" + ridingContext);
        return ridingContext;
    }

    @Override
    public RidingContext onEndRiding(RidingParam paramRiding) {
        loadRidingContext(paramRiding);
        Logger.infoAndRecord("RidingManagerImpl", "onEndRiding=" + paramRiding);
        ridingContext.setStatus(RidingContext.RIDING_END);
        ridingContext.setLocationStatus(LocatingState.locatingEnd);
        // Cancels the pending timeout and stops tracking through the main handler, where
        // registration also runs.
        handler.removeCallbacks(timeoutRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {

                locationProxy.stopLocationTrack();
            }
        });
        if (savingHandler != null) {
            savingHandler.quit();
            savingHandler = null;
        }

        Logger.infoAndRecord("RidingManagerImpl", "ridingContext=" + ridingContext);
        ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);

        // Saved synchronously on the calling thread, because the saving worker has just been quit.
        SportModel.getInstance().saveRidingContext(ridingContext.toString());
        return ridingContext;
    }

    private void loadRidingContext(RidingParam paramRiding) {
        synchronized (lock) {
            if (savingHandler == null) {
                savingHandler = WorkerHandler.create("saving_handler");
            }
        }
        // Double-checked load: only the first call reads storage, and later calls skip the lock.
        if (ridingContext == null) {
            synchronized (lock) {
                if (ridingContext == null) {


                    String rawData = SportModel.getInstance().getRidingContext();
                    Logger.infoAndRecord("RidingManagerImpl", "SportModel loadRidingContext=" + rawData);
                    if (!TextUtils.isEmpty(rawData)) {
                        try {
                            // A saved context that fails to parse is ignored, and a new context
                            // is created below.
                            ridingContext = RidingContext.fromJson(rawData, RidingContext.class);
                        } catch (Throwable e) {

                        }
                    }
                    if (ridingContext == null) {
                        ridingContext = new RidingContext();
                    }
                    // Loading counts as a success time, so the locating window starts from now
                    // rather than from the saved value.
                    ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
                }
            }
        }
        // An ended ride or a different start time gets a fresh context with this ride's start time
        // and a success time of now.
        if (ridingContext.getStatus() == RidingContext.RIDING_END) {
            Logger.infoAndRecord("RidingManagerImpl", "ridingContext.getStatus() == RidingContext.RIDING_END");
            ridingContext = new RidingContext();
            ridingContext.setStartTimeInSecond(paramRiding.getStartTime());
            ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
        } else if (ridingContext.getStartTimeInSecond() != paramRiding.getStartTime()) {
            Logger.infoAndRecord("RidingManagerImpl", "ridingContext.getStartTime()=" + ridingContext.getStartTimeInSecond() + " paramRiding.getStartTime()=" + paramRiding.getStartTime());
            ridingContext = new RidingContext();
            ridingContext.setStartTimeInSecond(paramRiding.getStartTime());
            ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
        }

    }


    private void updateRidingContext(RidingParam paramRiding) {
        if (ridingContext.getStatus() == RidingContext.RIDING_END) {
            return;
        }


        {
            // Called on every update; each call posts another registration on the main looper,
            // which re-checks the provider and the permission.
            this.locationProxy.startLocationTrack();
        }

        // Each update pushes the timeout forward. If no update arrives within the riding connection
        // timeout (in seconds), timeoutRunnable stops tracking and ends the ride.
        handler.removeCallbacks(timeoutRunnable);


        int timeOutInSecond = SettingsManager.getInstance().getRidingConnTimeout();
        Logger.infoAndRecord("RidingManagerImpl", " timeOutInSecond = " + timeOutInSecond);
        handler.postDelayed(timeoutRunnable, timeOutInSecond * 1000);

        boolean isResetDistance = true;
        int lastGpsStatus = this.locationProxy.getProviderStatus();


        ridingContext.setNumberOfSatellite(this.locationProxy.getNumberOfSatellite());

        {
            // The running-track feature switch is checked first, so it overrides any GPS state.
            if (!isRunningTrackEnabled()) {
                ridingContext.setLocationStatus(LocatingState.locatingSportTrackDisable);
            } else if (lastGpsStatus == -1) {
                ridingContext.setLocationStatus(LocatingState.locating);
            } else if (lastGpsStatus == -2) {
                ridingContext.setLocationStatus(LocatingState.locatingGPSDisable);
            } else if (lastGpsStatus == 2) {
                // A received fix marks the ride on even when handleLocation2 rejects it; in that
                // case the state drops back to locating.
                ridingContext.setStatus(RidingContext.RIDING_ON);
                ridingContext.setLocationStatus(LocatingState.locatingSuccess);
                if (!handleLocation2(this.locationProxy.getLastLocation())) {
                    Logger.infoAndRecord("RidingManagerImpl", "handleLocation() false");
                    ridingContext.setLocationStatus(LocatingState.locating);
                } else {
                    // Only an accepted fix keeps the GPS distance from being replaced by the
                    // device distance below.
                    isResetDistance = false;
                }
            } else {
                ridingContext.setLocationStatus(LocatingState.locatingFailed);
            }

        }


        Logger.info("RidingManagerImpl", "onRidingContext, ridingContext.getLocationStatus = " + ridingContext.getLocationStatus());

        // The default window is 30 s before the ride is on; once on, it uses the settings'
        // no-location timeout.
        int connIntervalInSecond = 30;
        if (ridingContext.getStatus() == RidingContext.RIDING_ON) {
            connIntervalInSecond = SettingsManager.getInstance().getRidingNoLocationTimeout();
        }


        // Locating for too long fails the locate. With a 30 s window, 45 s since the last success
        // gives locatingFailed, while 70 s (more than twice the window) only restarts the count
        // and stays locating.
        if (ridingContext.getLocationStatus() == LocatingState.locating) {
            long interval = System.currentTimeMillis() / 1000 - ridingContext.getSuccessTimeStampInSecond();

            if (interval > connIntervalInSecond * 2) {
                ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
            } else if (interval > connIntervalInSecond) {
                Logger.infoAndRecord("RidingManagerImpl", "RidingNoLocationTimeout getSuccessTimeStampInSecond=" + TimeUtil.formatSeconds("yyyy-MM-dd HH:mm:ss", ridingContext.getSuccessTimeStampInSecond()));
                ridingContext.setLocationStatus(LocatingState.locatingFailed);
            }

        }

        Logger.infoAndRecord("RidingManagerImpl", " resetDistance = " + isResetDistance);

        double lastGpsDistance;
        int deviceDistance;
        // Distances are compared in 100 m units for rides and in 10 m units otherwise. The GPS
        // value is a double shifted by half a unit, and the device value is integer-divided: GPS
        // 1000 m gives 10.5 and device 1200 m gives 12.
        if (paramRiding.getType() == SportType.ride) {
            lastGpsDistance = (ridingContext.getDistanceInMeter() + 50) / 100;
            deviceDistance = (paramRiding.getDistance()) / 100;
        } else {
            lastGpsDistance = (ridingContext.getDistanceInMeter() + 5) / 10;
            deviceDistance = (paramRiding.getDistance()) / 10;
        }

        // When no fix was accepted and the device is ahead, the device distance becomes the total
        // and the GPS items are cleared, so the next fix adds no jump from the old position.
        if (lastGpsDistance < deviceDistance && isResetDistance == true) {
            Logger.infoAndRecord("RidingManagerImpl", " lastGpsDistance = " + lastGpsDistance + ", deviceDistance = " + deviceDistance);
            ridingContext.setDistanceInMeter(paramRiding.getDistance());
            ridingContext.resetGpsItem();
        }
        // Any terminal locating state stops tracking, cancels the timeout and restamps the success
        // time; a ride still at start is moved to on.
        if (ridingContext.getLocationStatus() == LocatingState.locatingGPSDisable
                || ridingContext.getLocationStatus() == LocatingState.locatingFailed
                || ridingContext.getLocationStatus() == LocatingState.locatingSportTrackDisable) {
            {
                handler.removeCallbacks(timeoutRunnable);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        locationProxy.stopLocationTrack();
                    }
                });
            }
            ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
            if (ridingContext.getStatus() == RidingContext.RIDING_START) {
                ridingContext.setStatus(RidingContext.RIDING_ON);
            }
        }


        if (ridingContext.getLocationStatus() == LocatingState.locatingSuccess && savingHandler != null) {
            // Removing the pending save first collapses bursts of successful updates into one
            // save, 500 ms after the last.
            savingHandler.removeCallbacks(saveRunnable);
            savingHandler.postDelayed(saveRunnable, 500);
        }
    }

    /**
     * Returns true when the fix is usable, including one already stored; the fix is added to the
     * context only while tracking is active.
     */
    private boolean handleLocation2(Location paramLocation) {
        if (paramLocation == null) {
            return false;
        }

        if (!LocationProxy.isValidLocation(paramLocation)) {
            Logger.infoAndRecord("RidingManagerImpl", " isNotValidLocation");


            return false;
        }


        long newLocationTimestamp = paramLocation.getTime() / 1000;
        if (ridingContext.getLocationItem() != null) {
            // LocationProxy stamps fixes with their receive time, so a second update within the
            // same second sees the same fix and adds nothing.
            if (newLocationTimestamp == ridingContext.getLocationItem().getTimestampInSecond()) {
                return true;
            }
        }


        if (locationProxy.isTracking()) {
            // The success time becomes the fix's receive time, which restarts the locating window.
            ridingContext.setSuccessTimeStampInSecond(newLocationTimestamp);

            ridingContext.addNewLocation(paramLocation);

            // Each accepted fix is also handed to WeatherManager with its time, position,
            // altitude, accuracy and speed.
            WeatherManager.getInstance().saveLocation(newLocationTimestamp, paramLocation.getLatitude(), paramLocation.getLongitude(),
                    paramLocation.getAltitude(), paramLocation.getAccuracy(), paramLocation.getSpeed(), false);
        }

        return true;
    }

    private boolean isRunningTrackEnabled() {

        // A missing feature item counts as disabled.
        FeatureItem featureItem = FeatureManager.getInstance().getFeatureItem(FeatureType.runningTrack);
        if (featureItem == null) {
            return false;
        }

        if (featureItem.getSwitchOn()) {
            return true;
        }

        return false;
    }

    /**
     * Runs on the main handler. It quits the saver and stops tracking directly, and the ended
     * status makes the next load start a new context.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.infoAndRecord("RidingManagerImpl", " run deviceRunningTimeoutForLocalLocation");
            if (savingHandler != null) {
                savingHandler.quit();
                savingHandler = null;
            }
            locationProxy.stopLocationTrack();


            if (ridingContext != null) {
                ridingContext.setStatus(RidingContext.RIDING_END);
            }
        }
    };

    /**
     * Does nothing: tracking and the saving worker are left as they are.
     */
    @Override
    public void release() {

    }
}

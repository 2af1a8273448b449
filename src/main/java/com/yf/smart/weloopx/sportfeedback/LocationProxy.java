/*
 * Wraps the Android GPS provider for a ride. startLocationTrack registers, on the main looper, for
 * one-second fixes and for satellite status. The listeners keep the latest valid fix, a count of
 * satellites used in the fix and a provider status code, which callers poll through getters. Each
 * accepted fix is copied and restamped with the current wall-clock time, so its time shows when
 * the app received it. stopLocationTrack undoes the registrations when GPS is on and permission is
 * held, and it resets the status to no fix.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.check.PermissionHelper;

public class LocationProxy {
    private Context context;
    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * Satellites used in the current fix. It is written by whichever status listener is
     * registered, zeroed on unregister and copied into the ride context on each update.
     */
    private byte numberOfSatellite;
    private GpsStatus.Listener gpsStatusListener;
    private GpsStatus gpsStatus;
    private GnssStatus.Callback gnssStatusCallback;
    // -1: no fix yet, -2: GPS unavailable, 2: valid location received; otherwise the provider's last status
    private int providerStatus = -1;
    /**
     * Set as soon as start or stop is called, before the posted registration runs, so it reflects
     * the request rather than whether updates are active.
     */
    private boolean tracking = false;


    int unusedCounter = 0;

    /**
     * Main-looper handler for registration, because requestLocationUpdates without a looper
     * delivers callbacks on the registering thread's looper.
     */
    private Handler handler;

    public LocationProxy(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static LocationProxy create(Context context) {
        return new LocationProxy(context);
    }

    /**
     * Rejects coordinates that are zero or NaN; negative values are accepted. Fixes with an
     * accuracy radius above 163 m are rejected too, matching the lowest level in LocationItem.
     */
    public static boolean isValidLocation(Location location) {
        boolean isValid = true;
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // Double.MIN_VALUE is the smallest positive double, so this rejects exactly that value;
        // negative coordinates still pass.
        if (Double.isNaN(lat) || lat == 0 || Double.MIN_VALUE == lat
                || Double.isNaN(lon) || lon == 0 || Double.MIN_VALUE == lon) {
            isValid = false;
        }

        if (isValid && location.getAccuracy() > 163) {
            isValid = false;
        }


        return isValid;
    }

    public byte getNumberOfSatellite() {
        return numberOfSatellite;
    }

    private void registerSatelliteListener() {
        // Below API 25 the older GpsStatus listener is used, and from API 25 on the GnssStatus
        // callback is used; each listener object is created once and reused across start and stop
        // cycles.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if (gpsStatusListener == null) {
                gpsStatusListener = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {

                        try {
                            // Passing the previous GpsStatus lets the manager refill it instead of
                            // allocating a new one. A failure leaves the old snapshot, which is
                            // then counted again.
                            gpsStatus = locationManager.getGpsStatus(gpsStatus);
                        } catch (Exception e) {

                        }
                        int maxSatellites = 0;

                        if (gpsStatus != null
                                && gpsStatus.getSatellites() != null
                                && gpsStatus.getSatellites().iterator() != null) {
                            for (GpsSatellite satellite : gpsStatus.getSatellites()) {

                                if (satellite.usedInFix()) {
                                    maxSatellites++;
                                }
                            }
                        }

                        numberOfSatellite = (byte) maxSatellites;

                    }
                };

            }
            locationManager.addGpsStatusListener(gpsStatusListener);
        } else {
            if (gnssStatusCallback == null) {
                gnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onStarted() {
                        super.onStarted();
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                    }

                    @Override
                    public void onFirstFix(int ttffMillis) {
                        super.onFirstFix(ttffMillis);
                    }

                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        int satelliteCount = status.getSatelliteCount();

                        int maxSatellites = 0;

                        // Counts only satellites the receiver used in the fix, not all visible
                        // ones; for example, 12 visible with 8 in the fix gives 8.
                        for (int cnt = 0; cnt < satelliteCount; cnt++) {
                            if (status.usedInFix(cnt)) {
                                ++maxSatellites;
                            }
                        }

                        numberOfSatellite = (byte) maxSatellites;
                    }
                };
            }
            locationManager.registerGnssStatusCallback(gnssStatusCallback);
        }
    }

    private void unregisterSatelliteListener() {
        // The count is cleared first so a stale value is not reported after stopping.
        numberOfSatellite = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if (gpsStatusListener != null) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
                gnssStatusCallback = null;
            }

            gpsStatus = null;
        } else {
            if (gnssStatusCallback != null) {
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                gnssStatusCallback = null;
            }
        }
    }

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {

                if (LocationProxy.isValidLocation(location)) {
                    Logger.infoAndRecord("LocationProxy", "local GPS Location:" + location.getLatitude() + ", " + location.getLongitude());
                    // Copies the fix and replaces its time with System.currentTimeMillis.
                    // RidingManagerImpl compares these times in whole seconds to skip fixes it has
                    // already used.
                    lastLocation = new Location(location);
                    lastLocation.setTime(System.currentTimeMillis());
                    // Any valid fix moves the status to 2, overriding -1 or a provider status
                    // code.
                    if (providerStatus != 2) {
                        providerStatus = 2;
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.infoAndRecord("LocationProxy", "local GPS status:" + status);

            // LocationProvider.AVAILABLE equals 2, the same code a valid fix sets. The values 0
            // and 1 are read by RidingManagerImpl as a failed locate.
            providerStatus = status;
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.infoAndRecord("LocationProxy", "onProviderEnabled");

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Updates are removed here and the code ends at -1, so a later startLocationTrack
            // registers again and re-checks whether the provider is enabled.
            providerStatus = -2;
            Logger.infoAndRecord("LocationProxy", "onProviderDisabled");
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            providerStatus = -1;
        }
    };

    public int getProviderStatus() {
        return providerStatus;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void startLocationTrack() {
        Logger.infoAndRecord("LocationProxy", " startLocationTrackForLocal");
        tracking = true;
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // Registration runs on the main looper. If GPS is off or the permission check fails, it
        // stops at -2 without registering.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    providerStatus = -2;
                    return;
                }

                if (!PermissionHelper.hasPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    providerStatus = -2;
                    return;
                }

                // A previous -2 is cleared to -1 so callers see still locating rather than
                // disabled once the checks pass; a 2 from an earlier fix is kept.
                if (providerStatus == -2) {
                    providerStatus = -1;
                }


                // Delivers fixes at most once per 1000 ms, with no minimum distance between them.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                        locationListener);
                registerSatelliteListener();
            }
        });

    }

    public void stopLocationTrack() {
        tracking = false;
        Logger.infoAndRecord("LocationProxy", "stopLocationTrackForLocal");
        // With no manager or with GPS off, nothing is unregistered and only the status is reset; a
        // failed permission check returns before that reset.
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        } else {

            if (!PermissionHelper.hasPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION})) {
                return;
            }

            unregisterSatelliteListener();
            locationManager.removeUpdates(locationListener);
        }
        providerStatus = -1;
    }

    public boolean isTracking() {
        return tracking;
    }

}

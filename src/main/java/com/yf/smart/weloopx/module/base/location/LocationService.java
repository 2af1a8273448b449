/*
 * Turns device requests, bus events and screen-on broadcasts into GPS tracking during runs, city
 * lookups through the Baidu LocationClient, and weather downloads sent to the device. start must
 * run first: it sets the context, handler, preferences and presenter that every listener uses,
 * then registers the battery observer, the bus subscriber and the screen receiver; stop undoes
 * these and stops the location client. GPS start and stop and weather requests from the battery
 * observer are posted to the handler made on the thread that called start. The running and
 * gpsTracking flags are shared by the battery observer, the GPS listener and the delayed stop
 * task.
 */
package com.yf.smart.weloopx.module.base.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.broadcast.EventObserver;
import com.yf.gattlib.prefs.PreferencesWrapper;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.WeatherManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.event.LocationCityEvent;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.event.SyncWeatherSwitchEvent;
import com.yf.smart.weloopx.module.base.event.DeviceSyncTask;
import com.yf.smart.weloopx.module.base.event.SyncManager;
import com.yf.smart.weloopx.module.base.service.LifecycleService;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataPresenter;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataView;
import com.yf.smart.weloopx.module.weather.WeatherModel;

/**
 * Location service, start location when notify a message to show weather.
 */
public class LocationService implements LifecycleService, SyncDataView {

    private static final String TAG = "LocationService";


    /**
     * Set only in start and used for permission checks, receiver registration and client creation,
     * so no listener may fire before start.
     */
    private Context context;
    /**
     * Built lazily by createLocationClient2 and only stopped, never cleared, so later requests
     * reuse the same client.
     */
    private LocationClient locationClient;
    private Handler handler;
    private LocationManager locationManager;
    /**
     * Read from "KEY_TRAJECTORY_SWITCH" with default true, and re-read on every running-mode
     * message, so a changed preference applies from the next message.
     */
    private boolean trajectorySwitchOn;
    private PreferencesWrapper preferences;
    private SyncDataPresenter refresher;
    /**
     * True once GPS updates are registered; it stops a second registration while a run is in
     * progress, and stopGpsTracking clears it.
     */
    private boolean gpsTracking = false;
    /**
     * Set by codes 2 and 3 and cleared by code 4; gpsListener drops fixes while it is false, so
     * late fixes after a run ends are not saved.
     */
    private boolean running = false;

    public LocationService() {
    }

    @Override
    public void start(Context context) {
        this.context = context;
        Logger.info(TAG, " 开始定位服务 Start location service");
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        preferences = AppPreferences.getInstance().getPreferences();
        handler = new Handler();
        refresher = new SyncDataPresenter(this);

        loadTrajectorySwitch();
        BroadcastManager.getInstance().addObserver("battery", batteryListener);
        BusProvider.getBus().register(this);
        // Must follow the assignment of context, because registration goes through it.
        registerScreenReceiver();
    }

    @Override
    public void stop(Context context) {
        BroadcastManager.getInstance().removeObserver("battery", batteryListener);

        stopLocationClient();

        Logger.errorAndRecord(TAG, " Destroy location service");
        BusProvider.getBus().unregister(this);
        // unregisterReceiver throws when the receiver is not registered, for example after the
        // weather switch turned it off; catching keeps stop from failing at its last step.
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            Logger.errorAndRecord(TAG, "onDestroy, exception = " + e);
        }
    }

    /**
     * Handles the requests the device sends on the "battery" channel.
     */
    private EventObserver batteryListener = new EventObserver() {
        @Override
        public void onEvent(String event, Object... params) {
            if ("battery".equals(event)) {
                byte[] value = (byte[]) params[0];
                Logger.warn(TAG, " batteryListener run ReceiveRequestAction().execute");
                // params[0] must be a byte array; the byte at index 1 picks the action, and
                // messages shorter than two bytes or with other codes do nothing.
                if (value.length >= 2) {
                    switch (value[1]) {
                        case 2:
                        case 3: // running mode
                            running = true;
                            // Codes 2 and 3 share this path; when the switch is off, running is
                            // still set true but no GPS work is scheduled.
                            trajectorySwitchOn = preferences.getBoolean("KEY_TRAJECTORY_SWITCH", true);
                            Logger.infoAndRecord(TAG, "running, isTrajectoryOpen=" + trajectorySwitchOn + ", isAlreadyOpenGps = " + gpsTracking);
                            if (!trajectorySwitchOn) { // 轨迹开关
                                break;
                            }
                            Logger.error(TAG, " Running Mode........");
                            // Each running-mode message pushes the stop deadline to 3 * 60 * 1000
                            // = 180000 ms from now, so GPS stays on only while messages keep
                            // arriving and turns off three minutes after the last one.
                            handler.removeCallbacks(stopGpsTask);
                            handler.postDelayed(stopGpsTask, 3 * 60 * 1000);
                            // Only the first message of a run starts tracking; later ones just
                            // extend the deadline.
                            if (!gpsTracking) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startGpsTracking();
                                    }
                                });
                            }
                            break;
                        case 4: // running end
                            running = false;
                            Logger.infoAndRecord(TAG, " Running end........");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Removing the pending task first keeps the three-minute stop
                                    // from firing again after this explicit stop.
                                    handler.removeCallbacks(stopGpsTask);
                                    stopGpsTracking();
                                }
                            });
                            break;
                        case 5: // request weather
                            Logger.errorAndRecord(TAG, " Received device request weather info , start handle...");
                            requestWeather();
                            break;
                        case 6:
                            Logger.debug(TAG, " batteryListener, REQUEST_AUTO_SYNC");
                            // Device-requested sync is submitted only when the auto-sync feature
                            // is on.
                            if (FeatureManager.getInstance().isAutoSync()) {
                                SyncManager.getInstance().submit(new DeviceSyncTask());
                            } else {
                                Logger.error(TAG, " batteryListener, autoSync switch is closed, ignore");
                            }
                            break;
                    }
                }
            }
        }
    };


    /**
     * Handle the weather info for device to display
     */
    private void requestWeather() {

        // The download callback reacts only to SUCCESS: it runs refreshWeather, which locates
        // again or downloads for the chosen city, and then clears the sync callback; other states
        // are ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, " Have weather info and to send");
                WeatherModel.getInstance().setDownloadCallback(new WeatherModel.DownloadCallback() {
                    @Override
                    public void onDownloadState(WeatherModel.DownloadState state) {

                        switch (state) {
                            case SUCCESS:
                                Logger.info(TAG, " Download weather again");
                                refreshWeather();
                                WeatherModel.getInstance().clearSyncCallback();
                                break;


                        }
                    }

                }).syncWeatherToDevice();
            }
        });
    }


    private void loadTrajectorySwitch() {
        trajectorySwitchOn = preferences.getBoolean("KEY_TRAJECTORY_SWITCH", true);
    }

    private Runnable stopGpsTask = new Runnable() {
        @Override
        public void run() {
            stopGpsTracking();
        }
    };

    /**
     * Without either location permission it returns before gpsTracking is set, so the next
     * running-mode message tries again.
     */
    private void startGpsTracking() {

        Logger.infoAndRecord(TAG, " startLocationTrackForLocal ONLY RUN 1 count");
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Arguments are minimum time 1 ms and minimum distance 10 m between updates, so updates
        // are limited by movement rather than time.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 10, gpsListener);
        gpsTracking = true;
    }


    private void stopGpsTracking() {

        Logger.infoAndRecord(TAG, "stopLocationTrackForLocal");
        // removeUpdates runs only when the GPS provider is enabled and a permission is held; the
        // permission branch returns with gpsTracking still true.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.removeUpdates(gpsListener);
        }
        gpsTracking = false;
    }

    private LocationListener gpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Null fixes and fixes arriving outside a run are dropped.
            if (location != null && running) {
                Logger.infoAndRecord(TAG, "local GPS Location:" + location.getLatitude() + ", " + location.getLongitude());
                saveGpsLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The last known fix is only logged here, not saved.
            Location lastLocation = locationManager.getLastKnownLocation(s);
            if (lastLocation != null) {
                Logger.info(TAG, "first local Location:" + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
            }
        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    private void saveGpsLocation(Location location) {
        // The timestamp is in whole seconds since the epoch.
        long tick = System.currentTimeMillis() / 1000;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        boolean isValidLocation = isValidCoordinate(latitude, longitude);
        if (!isValidLocation) {
            Logger.infoAndRecord(TAG, " is not ValidLocation...");
            return;
        }
        // getAccuracy is a radius in meters, so a fix reporting 35 m is saved while one reporting
        // 120 m is dropped.
        if (location.getAccuracy() > 80) {
            Logger.infoAndRecord(TAG, "location accuracy > 80");
            return;
        }

        WeatherManager.getInstance().saveLocation(tick, latitude, longitude, location.getAltitude(), location.getAccuracy(), location.getSpeed(), false);

    }

    @Override
    public void onServiceCommand(Context context, Intent intent, int flags, int startId) {

    }

    @Override
    public void onSyncProgress(int progressPercent, int progress) {

    }

    @Override
    public void onSyncResult(int resultCode, int errorReason) {

    }


    @Override
    public void onAutoSyncStart() {

    }

    @Override
    public void onSyncDisconnected() {

    }

    @Subscribe
    public void onLocationEvent(RequestLocationEvent event) {

        Logger.warn(TAG, " onLocationEvent() 接收到地址请求天气 = " + event.getmEvent());
        // Code 1 triggers a weather refresh and code 2 registers the screen receiver again; any
        // other code is ignored.
        switch (event.getmEvent()) {
            case 1:
                refreshWeather();
                break;
            case 2:
                registerScreenReceiver();
                break;

        }
    }

    /**
     * 改变开关
     */
    @Subscribe
    public void receiveSyncWeatherSwitch(SyncWeatherSwitchEvent switchEvent) {

        boolean isOpen = switchEvent.isOpen();
        Logger.info(TAG, " receiveSyncWeatherSwitch() 接收到开关： " + isOpen);
        // Turning the switch on refreshes at once and resumes screen-on downloads; turning it off
        // only unregisters the screen receiver.
        if (isOpen) {
            //打开开关，定位，上报
            refreshWeather();
            registerScreenReceiver();
        } else {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                Logger.errorAndRecord(TAG, "receiveSyncWeatherSwitch, exception = " + e);
            }
        }

    }

    /**
     * 上报天气信息
     */
    private void refreshWeather() {
        // getCachedCity must return a city; its type decides between locating first and
        // downloading at once.
        WeatherModel.CityType cityType = WeatherModel.getInstance().getCachedCity().getCityType();

        Logger.info(TAG, " cityType = " + cityType.name());
        switch (cityType) {
            // With no city yet or a city found by GPS, the device is located again so the saved
            // city follows the user.
            case NONE:
            case GPS:
                startLocationRequest();
                break;
            case CHOICE:
                // Manually chosen city: download the weather and send it to the device.
                fetchWeather(true);
                break;
        }
    }


    /**
     * 被动定位,有请求就获取 create location client ,baidu location
     */
    private void createLocationClient2() {
        Logger.info(TAG, " createLocationClient()");
        if (locationClient == null) {
            // The SDK is initialized and the client configured only once, on the first call; the
            // listener is registered on every call.
            SDKInitializer.initialize(context.getApplicationContext());

            LocationClientOption locationClientOption = new LocationClientOption();
            locationClientOption.setOpenGps(true);
            locationClientOption.setTimeOut(10000);
            locationClientOption.setLocationMode(LocationMode.Hight_Accuracy);
            locationClientOption.setCoorType("gcj02");
            locationClientOption.setIsNeedAddress(true);
            locationClientOption.setScanSpan(5000);
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.setLocOption(locationClientOption);
        }
        locationClient.registerLocationListener(baiduListener);
    }

    private void startLocationRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stopping first means start and requestLocation always begin a fresh session,
                // even if a previous one is still running.
                stopLocationClient();
                createLocationClient2();
                locationClient.start();
                locationClient.requestLocation();
            }
        });
    }

    /**
     * Stop location client.
     */
    private void stopLocationClient() {
        Logger.infoAndRecord(TAG, "stop track: 1");
        // stop is skipped when no client exists yet or it was never started, so calling this from
        // stop before any lookup is harmless.
        if (locationClient != null && locationClient.isStarted()) {
            Logger.info(TAG, "stop track: 2");
            locationClient.stop();
        }
    }

    private BDAbstractLocationListener baiduListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // An empty result keeps the previously cached city, but the event and download below
            // still run with whatever city is stored.
            String bdCity = extractCity(bdLocation);
            Logger.infoAndRecord(TAG, " 定位信息改变: bdCity = " + bdCity);
            if (!TextUtils.isEmpty(bdCity)) {
                WeatherModel.getInstance().saveCity(WeatherModel.CityType.GPS, bdCity);
            } else {
                Logger.errorAndRecord(TAG, " Get location error");
            }

            BusProvider.getBus().post(new LocationCityEvent());
            fetchWeather(true);

            // Stopping after the first result makes each lookup one-shot, even though the client
            // was configured with a scan span.
            stopLocationClient();
        }
    };

    private String extractCity(BDLocation bdLocation) {
        if (bdLocation == null) {
            return "";
        }


        // The city is used when present, otherwise the district; a name ending in "市" loses that
        // last character, so "X市" becomes "X".
        String city = bdLocation.getCity();
        String district = city;

        if (TextUtils.isEmpty(city)) {
            district = bdLocation.getDistrict();
        }
        // A null or empty name skips the record and is returned unchanged, which the listener
        // treats as a failed lookup.
        if (!TextUtils.isEmpty(district)) {
            if (district.endsWith("市")) {
                district = district.substring(0, district.length() - 1);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("  BDLocation: ")
                    .append(",cityCode= ").append(bdLocation.getCityCode())
                    .append(", bdCity = ").append(city)
                    .append(", address = ").append(bdLocation.getAddrStr())
                    .append(", latitude = ").append(bdLocation.getLatitude())
                    .append(", longitude = ").append(bdLocation.getLongitude())
                    .append(", time = ").append(bdLocation.getTime())
                    .append(", street = ").append(bdLocation.getAddrStr())
                    .append(", District = ").append(bdLocation.getDistrict())
                    .append(", getProvince = ").append(bdLocation.getProvince());
            Logger.writeRecord((Object) sb.toString());
        }
        return district;
    }

    private void fetchWeather(final boolean toSend) {

        // The stack trace of a fake Throwable is logged to record which path triggered each
        // download.
        Logger.warnAndRecord(TAG, Log.getStackTraceString(new Throwable("下载天气堆栈")));
        // On SUCCESS, sendWeather is called with toSend, which decides whether the weather also
        // goes to the device; other states are ignored.
        WeatherModel.getInstance().setDownloadCallback(new WeatherModel.DownloadCallback() {
            @Override
            public void onDownloadState(WeatherModel.DownloadState state) {
                switch (state) {
                    case SUCCESS:
                        Logger.info(TAG, " 下载天气成功，是否发送设备 isToSend = " + toSend);
                        WeatherModel.getInstance().sendWeather(toSend);
                        break;


                }
            }
        })
                .downloadWeather();
    }


    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // The stored hour defaults to -1, so with no value saved the first screen-on
                // always downloads; this class only reads the key.
                int lastHour = preferences.getInt("KEY_LAST_HOUR_GET_SERVER_WEATHER", -1);
                // 获取小时
                int curHour = TimeUtil.getCurrentHour();
                Logger.errorAndRecord(TAG, "Screen on, last hour = " + lastHour + ", curHour = " + curHour);
                // Weather is fetched at most once per clock hour: a stored 9 with current hour 10
                // downloads, a stored 10 does not.
                if (lastHour != curHour) {
                    // On XH3 the weather is downloaded but not sent to the device
                    boolean isNotXH3 = DeviceManager.getInstance().getDeviceModel() != DeviceModel2.WELOOPXH3;
                    Logger.info(TAG, " isNotXH3 = " + isNotXH3);
                    // On the XH3 model, weather is downloaded but toSend is false.
                    fetchWeather(isNotXH3);
                }
                // Auto-sync is checked on every screen-on, whether or not weather was fetched.
                refresher.autoSyncIfDue(120);// 同步
            }
        }
    };


    /**
     * Needs context set by start; bus events and the weather switch call it again later.
     */
    private void registerScreenReceiver() {
        Logger.debug(TAG, "initScreenReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Latitude and longitude both non-zero, so the southern and western hemispheres count
     *
     * @param latitude  Degree of latitude
     * @param longitude Degree of longitude
     * @return Is valid location
     */
    private boolean isValidCoordinate(double latitude, double longitude) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so only
        // zero, NaN and that tiny value fail; (0, 116.4) is rejected while (-33.9, 151.2) passes.
        return !Double.isNaN(latitude) && latitude != 0 && latitude != Double.MIN_VALUE
                && !Double.isNaN(longitude) && longitude != 0 && longitude != Double.MIN_VALUE;
    }
}

/*
 * Supplies the phone's location to connected devices. start listens for device requests on
 * EVENT_GET_GPS_LOCATION, requests one fix at once for every registered device, and arms an hourly
 * alarm that repeats that request. Fixes come from a Baidu LocationClient; each valid fix is
 * cached with its arrival time in lastLocation and lastLocationTime, and a device request is
 * answered from that cache while it is under ten minutes old. sendLocation turns a fix into a
 * LocationParam and sends it over Bluetooth, but only to the device currently connected.
 */
package com.yf.smart.weloopx.module.base.devicegps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.broadcast.EventObserver;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.LocationParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.utils.GsonUtils;
import com.yf.smart.weloopx.util.CoordinateUtil;
import com.yf.smart.weloopx.util.LocationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DeviceGpsLocationUpdater implements EventObserver {

    /**
     * Devices that receive the hourly refresh; duplicates are allowed, and removeDevice drops only
     * the first match.
     */
    private List<String> deviceAddresses = new ArrayList<>();

    private LocationClient locationClient;
    private AlarmManager alarmManager;

    private LocationRefreshReceiver refreshReceiver;
    private PendingIntent refreshIntent;

    private BDLocation lastLocation;
    private long lastLocationTime = 0;

    private Context context;

    public DeviceGpsLocationUpdater(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) WeLoopApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        locationClient = LocationUtil.createLocationClient(context);
    }

    public void start() {
        // Must be paired with stop, which removes the observer and tears down the alarm and
        // receiver.
        BroadcastManager.getInstance().addObserver("EVENT_GET_GPS_LOCATION", this);

        Intent intent = new Intent("ACTION_REFRESH_LAST_LOCATION");
        // FLAG_CANCEL_CURRENT replaces the PendingIntent from any earlier start, while the
        // receiver is registered only once.
        refreshIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (refreshReceiver == null) {
            refreshReceiver = new LocationRefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_REFRESH_LAST_LOCATION");
            context.registerReceiver(refreshReceiver, filter);
        }

        // Passes the live field, so devices added before the fix arrives also get it; with no
        // devices the fix is still cached.
        requestLocalLocation(deviceAddresses);

        // First refresh one hour (3,600,000 ms) from now; the receiver re-arms it after each run.
        alarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 3600 * 1000), refreshIntent);
    }

    public void stop() {
        BroadcastManager.getInstance().removeObserver("EVENT_GET_GPS_LOCATION", this);

        if (refreshIntent != null) {
            alarmManager.cancel(refreshIntent);
            refreshIntent.cancel();
            refreshIntent = null;
        }
        if (refreshReceiver != null) {
            context.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    public void addDevice(String deviceAddress) {
        deviceAddresses.add(deviceAddress);

        // A newly added device is answered at once, from the cache when it is fresh.
        updateDeviceLocations(Arrays.asList(deviceAddress));
    }

    public void removeDevice(String deviceAddress) {
        deviceAddresses.remove(deviceAddress);
    }

    /**
     * Always asks for a new fix, unlike updateDeviceLocations.
     */
    private void requestLocalLocation(final List<String> deviceAddresses) {
        Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdater", "updateLocalGpsLocation, deviceAddresses:" + GsonUtils.createGson().toJson(deviceAddresses));
        LocationUtil.requestOneLocation(locationClient, new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdater", "onReceiveLocation, location:" + GsonUtils.createGson().toJson(location));
                // Fixes whose type is not GPS, network or offline are ignored: the cache stays as
                // it was and nothing is sent.
                if (isValidLocation(location)) {
                    lastLocation = location;
                    lastLocationTime = System.currentTimeMillis();
                    for (String s : deviceAddresses) {
                        sendLocation(s, location);
                    }
                }
            }
        });
    }

    private void updateDeviceLocations(final List<String> deviceAddresses) {
        Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdater", "updateDeviceGpsLocation, deviceAddresses:" + GsonUtils.createGson().toJson(deviceAddresses));
        if (deviceAddresses == null || deviceAddresses.isEmpty()) {
            return;
        }

        // Reuses a valid fix no older than 10 minutes instead of waiting for a new one.
        if (isLocationFresh()) {
            for (String s : deviceAddresses) {
                sendLocation(s, lastLocation);
            }
            return;
        }

        LocationUtil.requestOneLocation(locationClient, new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdater", "onReceiveLocation, location:" + GsonUtils.createGson().toJson(location));
                if (isValidLocation(location)) {
                    lastLocation = location;
                    lastLocationTime = System.currentTimeMillis();
                    for (String s : deviceAddresses) {
                        sendLocation(s, location);
                    }
                }
            }
        });
    }

    private void sendLocation(String deviceAddress, BDLocation location) {
        if (TextUtils.isEmpty(deviceAddress)) {
            return;
        }

        // Only the device DeviceManager currently reports gets the location; other addresses are
        // skipped silently.
        if (!deviceAddress.equals(DeviceManager.getInstance().getDeviceAddress())) {
            return;
        }

        final LocationParam locationParam = new LocationParam();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // The fix's time string is parsed in the default time zone; if it does not match the
            // pattern, the current time is used instead.
            date = sdf.parse(location.getTime());
        } catch (ParseException e) {
            //解析失败，说明是异常时间
            date = Calendar.getInstance().getTime();
            Logger.errorAndRecord("GpsDebug.DeviceGpsLocationUpdater", "ParseException, date:" + location.getTime());
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        CoordinateUtil.Coordinate coordinate = CoordinateUtil.convert(location.getLatitude(), location.getLongitude());
        // Milliseconds to whole seconds, rounded: 12,345,678 ms gives 12,346.
        locationParam.setUtc((int) Math.round(cal.getTimeInMillis() * 1d / 1000d));
        // Degrees are sent as integer millionths: 22.543096 becomes 22543096, and the cast
        // truncates digits beyond six.
        locationParam.setLon((int) (coordinate.getLon() * 1e6));
        locationParam.setLat((int) (coordinate.getLat() * 1e6));
        // An altitude equal to Double.MIN_VALUE, within 0.00001, is sent as 0; any other value is
        // rounded to whole units and narrowed to short.
        if (Math.abs(location.getAltitude() - Double.MIN_VALUE) < 0.00001) {
            locationParam.setHeight((short) 0);
        } else {
            locationParam.setHeight((short) Math.round(location.getAltitude()));
        }

        Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdater", "sendGpsLocation, deviceAddress:" + deviceAddress + ",paramGpsLocation:" + locationParam);
        // The result is only logged; a failed send is not retried here.
        DeviceManager.getInstance().sendCommand(CommandType.sendGpsLocation, locationParam, new TaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long l, long l1) {

            }

            @Override
            public void onStop(StopCode stopCode, TaskResult result) {
                Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdater", "sendGpsLocation stopCode:" + stopCode + ",paramGpsLocation:" + locationParam);
            }
        });

    }

    @Override
    public void onEvent(String action, Object... args) {
        if (action.equals("EVENT_GET_GPS_LOCATION")) {
            Logger.debugAndRecord("GpsDebug.DeviceGpsLocationUpdater", "BtServiceStub.EVENT_GET_GPS_LOCATION. Object:" + Arrays.toString(args));
            // The event must carry the device address as a String in args[0]; anything else is
            // ignored.
            if (args == null || args.length == 0 || !(args[0] instanceof String)) {
                return;
            }

            String deviceAddress = (String) args[0];
            updateDeviceLocations(Arrays.asList(deviceAddress));
        }
    }

    private boolean isValidLocation(BDLocation location) {
        // Only GPS, network and offline fix types count; null never does.
        return location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation);
    }

    private boolean isLocationFresh() {
        // Fresh means valid and taken at most 600,000 ms (10 minutes) ago.
        return isValidLocation(lastLocation) && (System.currentTimeMillis() - lastLocationTime) <= (10 * 60 * 1000);
    }

    /**
     * 刷新上一个位置的时间间隔接收器
     */
    private class LocationRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes every registered device, then re-arms the alarm for another hour, so the
            // cycle continues until stop cancels refreshIntent.
            requestLocalLocation(deviceAddresses);
            alarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 3600 * 1000), refreshIntent);
        }
    }
}

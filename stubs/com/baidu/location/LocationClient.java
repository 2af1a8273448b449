// Stand-in for Baidu's LocationClient (Baidu location SDK, a service that can't run here). The
// position comes from a setting: the system properties location.latitude and location.longitude
// (in the coordinate type the app asks for), with optional location.altitude, location.province,
// location.city, location.district, location.cityCode and location.address. Without a position
// each fix reports TypeCriteriaException, as the service does when it cannot locate the phone.
// Fixes reach the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable periodicFix = new Runnable() {
        @Override
        public void run() {
            deliverFix();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(periodicFix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodicFix);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one fix now; only a started client answers. */
    public void requestLocation() {
        if (started) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliverFix();
                }
            });
        }
    }

    private void deliverFix() {
        if (!started) {
            return;
        }
        BDLocation location = currentLocation(option);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private static BDLocation currentLocation(LocationClientOption option) {
        BDLocation location = new BDLocation();
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude == null || longitude == null) {
            return location;
        }
        // Here openGps only picks the reported type. The SDK uses it to turn GPS on.
        location.setLocType(option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        location.setPosition(Double.parseDouble(latitude), Double.parseDouble(longitude));
        String altitude = System.getProperty("location.altitude");
        if (option.needAltitude && altitude != null) {
            location.setAltitude(Double.parseDouble(altitude));
        }
        if (option.needAddress) {
            location.setAddress(System.getProperty("location.province"), System.getProperty("location.city"),
                    System.getProperty("location.district"), System.getProperty("location.cityCode"),
                    System.getProperty("location.address"));
        }
        return location;
    }
}

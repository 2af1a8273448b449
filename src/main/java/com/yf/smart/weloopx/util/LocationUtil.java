/*
 * Wraps the Baidu location client. One method builds a client set up for high-accuracy fixes that
 * include address and altitude. Another takes a single fix and then stops the client, and a third
 * counts seconds of GPS time using the leap-second value from EpoManager.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.EpoManager;

import java.util.Calendar;
import java.util.TimeZone;

public class LocationUtil {

    /**
     * The map SDK is initialized before the client is created, and both use the application
     * context. The client returns gcj02 coordinates, scans every 5 seconds and times out after 20
     * seconds.
     */
    public static LocationClient createLocationClient(Context context){
        Logger.debugAndRecord("LocationUtil","createLocationClient");
        SDKInitializer.initialize(context.getApplicationContext());
        LocationClient client= new LocationClient(context.getApplicationContext());
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setTimeOut(20000);//超时20s
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备

        option.setCoorType("gcj02");//百度为bd09ll,高德为gcj02
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAltitude(true);//设置是否需要海拔数据
        option.setScanSpan(5000);//可选，设置发起定位请求的间隔，int类型，单位ms
        client.setLocOption(option);
        return client;
    }

    /**
     * Registers a one-shot wrapper around the listener. After forwarding the first location, it
     * unregisters itself and stops the client if it is running, so later scans are not delivered
     * to this listener.
     */
    public static void requestOneLocation(@NonNull LocationClient client,BDAbstractLocationListener listener){
        Logger.debugAndRecord("LocationUtil","requestOneLocation");
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                Logger.debugAndRecord("LocationUtil","onReceiveLocation");
                listener.onReceiveLocation(bdLocation);
                if(client!=null) {
                    client.unRegisterLocationListener(this);//注销掉监听
                    if(client.isStarted()) {
                        client.stop(); //停止定位服务
                    }
                }
            }
        });
        client.start();
        client.requestLocation();
    }


    /**
     * Returns the seconds elapsed since the GPS epoch, 1980-01-06 00:00:00 UTC, with the
     * leap-second count added. Calendar months start at 0, which is why January is written as 0.
     */
    public static long getTimeSinceGpsEpoch(){
            TimeZone gmt=TimeZone.getTimeZone("GMT+0");

            Calendar now=Calendar.getInstance(gmt);

            // Adding the leap seconds to the current time gives the same difference as subtracting
            // them from the epoch.
            int secondOffset=EpoManager.getInstance().getLeapSecond();

            now.add(Calendar.SECOND,secondOffset);

            Calendar gpsEpoch=Calendar.getInstance(gmt);

            gpsEpoch.set(1980,0,6,0,0,0);

            // Integer division truncates to whole seconds; for example, a leap offset of 18 makes
            // the result 18 greater than the plain elapsed seconds.
            long between= (now.getTimeInMillis()-gpsEpoch.getTimeInMillis())/1000;

            return between;


    }


}

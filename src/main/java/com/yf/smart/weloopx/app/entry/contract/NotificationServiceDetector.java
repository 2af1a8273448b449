/*
 * Checks whether the app's notification listener service actually answers, and reports the outcome
 * through a status callback. start creates the handler on the calling thread and registers the
 * reply receiver, so it must run before startDetection. startDetection first checks that the app
 * has listener access, then broadcasts a check command and arms a 2-second timeout. A reply
 * cancels the timeout and reports 1. The first timeout toggles the listener component and resends
 * the check 15 seconds later, and a second timeout reports 3; missing access reports 2. stop
 * unregisters the receiver and drops the context and callback.
 */
package com.yf.smart.weloopx.app.entry.contract;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.notification.NLService;
import com.yf.lib.log.Logger;

import java.util.Set;

/**
 *
 * 检测通知服务是否运行
 */

public class NotificationServiceDetector {


    private Handler handler;

    interface  StatusCallback{
        void onStatusChanged(int status);
    }

    /**
     * Guards against overlapping detections; cleared whenever a final status is reported and in
     * stop.
     */
    private boolean running=false;

    /**
     * 0 while the first check is pending, 3 once a timeout has occurred, and 1 or 2 after the
     * reply or the missing-access check.
     */
    private int status=0;

    /**
     * Runs 2 seconds after each check command. If status is still 0, it moves to 3 without
     * notifying, the listener component is toggled and the check is resent after 15 seconds. If
     * status is already 3, detection ends and 3 is reported.
     */
    private final Runnable timeoutRunnable=new Runnable() {
        @Override
        public void run() {
            log("timeout, status="+status);
            if(status==0){
                status=3;
                toggleNotificationListenerService2(context);
                //重新发送一遍
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        log("send request after toggling");
                        sendCheckCommand();
                    }
                },15*1000);
            }else{
                running=false;
                setStatus(3);
            }
        }
    };

    /**
     * A reply after either the first or the resent check cancels the pending timeout and reports
     * 1.
     */
    private final BroadcastReceiver statusReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS")){
                log("receiver, is running");
                handler.removeCallbacks(timeoutRunnable);
                running=false;
                setStatus(1);
            }

        }
    };

    private Context context;

    /**
     * Returns at once while a detection is running; start must have been called so that handler
     * and context are set.
     */
    void startDetection(){

        if(running){

            return;
        }

        if(handler==null){
            log("handler == null, can not detect");
        }

        running=true;

        status=0;

        // Without listener access no broadcast is sent and 2 is reported immediately.
        if (!isListenerEnabled(context)) {
            running=false;
            Logger.debug("NLServiceDetector","notification service is disabled");
            setStatus(2);
            return;
        }
        sendCheckCommand();
    }

    void setCallback(StatusCallback statusCallback){
        this.callback=statusCallback;
    }

    /**
     * new Handler() binds to the calling thread's looper, so timeouts and the resend run on that
     * thread.
     */
    void start(Context context){
        handler=new Handler();
        this.context=context;
        context.registerReceiver(statusReceiver,new IntentFilter("com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS"));
    }

    void stop(Context context){
        context.unregisterReceiver(statusReceiver);
        callback=null;
        running=false;
        this.context=null;
        if(handler!=null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    private StatusCallback callback;

    /**
     * This is the only path that notifies the callback; the status change to 3 on the first
     * timeout is not reported.
     */
    private void setStatus(int s){
        status=s;
        if (callback!=null) {
            callback.onStatusChanged(s);
        }
    }


    /**
     * Sets the listener component to disabled and then back to enabled, with DONT_KILL_APP keeping
     * the process alive.
     */
    private void toggleNotificationListenerService2(Context context) {
        Logger.infoAndRecordAlt("NLServiceDetector"," toggleNotificationListenerService() setComponentEnabledSetting");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
    }

    /**
     * True only when this app's package is in the set of packages granted notification listener
     * access.
     */
    public static boolean isListenerEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(context.getPackageName());
    }

    /**
     * Removing the old timeout before posting a new one leaves a single pending timeout, even
     * after repeated sends.
     */
    private void sendCheckCommand(){
        Intent intent=new Intent("com.yf.gattlib.intent.action.NLSERVICE_COMMAND");
        intent.putExtra("command","check running");
        BroadcastManager.getInstance().sendPackageBroadcast(intent);
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable,2000);
    }


    private static void log(String log){
        Logger.debugAndRecord("NLServiceDetector",log);
    }


}

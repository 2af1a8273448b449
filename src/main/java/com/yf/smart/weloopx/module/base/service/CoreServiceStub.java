package com.yf.smart.weloopx.module.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.util.DbManager;

/**
 * First module of the main service: opens the bundled databases that the call handling reads
 * while no screen is open, and moves the service into or out of the foreground as each start
 * command asks (EXTRA_IS_FOREGROUND, set by MainService.startDelayed and stopForeground).
 */
public class CoreServiceStub implements LifecycleService {

    /**
     * A fixed id, so going to the foreground again replaces the same notification rather than
     * adding one.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "main_service";

    @Override
    public void start(Context context) {
        Logger.debugAndRecord("CoreServiceStub", "start");
        // Opened when the service starts, so the databases are ready even when no screen is open.
        DbManager.init(context);
    }

    @Override
    public void onServiceCommand(Context context, Intent intent, int flags, int startId) {
        // A command without the extra (a sticky restart, an EPO or GPS action) leaves the state.
        if (intent == null || !intent.hasExtra("EXTRA_IS_FOREGROUND") || !(context instanceof Service)) {
            return;
        }
        Service service = (Service) context;
        // The false default is never used, because the extra's presence is checked above.
        if (intent.getBooleanExtra("EXTRA_IS_FOREGROUND", false)) {
            Logger.debugAndRecord("CoreServiceStub", "to foreground");
            service.startForeground(NOTIFICATION_ID, buildNotification(service));
        } else {
            Logger.debugAndRecord("CoreServiceStub", "leave foreground");
            // true also removes the notification.
            service.stopForeground(true);
        }
    }

    @Override
    public void stop(Context context) {
        Logger.debugAndRecord("CoreServiceStub", "stop");
    }

    private Notification buildNotification(Context context) {
        Intent open = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; this intent
        // needs no filling in by the receiver.
        PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Channels exist only from Android 8. Creating the channel again on each call is allowed,
        // and an existing channel keeps its user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.main_service_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.main_service_notification_text))
                .setContentIntent(content)
                .setOngoing(true)
                .build();
    }
}

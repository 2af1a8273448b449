package com.yf.gattlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app messaging: named events handed to {@link EventObserver}s, local broadcasts
 * (LocalBroadcastManager) and broadcasts limited to this app's package.
 */
public class BroadcastManager {

    private static final BroadcastManager INSTANCE = new BroadcastManager();

    /**
     * Observers may be added or removed while notifyObservers runs. CopyOnWriteArrayList lets
     * iteration go on over the list as it was when it began.
     */
    private final Map<String, List<EventObserver>> observers = new ConcurrentHashMap<>();

    private BroadcastManager() {
    }

    public static BroadcastManager getInstance() {
        return INSTANCE;
    }

    /**
     * null before AppPreferences.init, so the broadcast methods below need init to have run.
     */
    private Context context() {
        return AppPreferences.getInstance().getContext();
    }

    public void addObserver(String event, EventObserver observer) {
        List<EventObserver> list = observers.get(event);
        if (list == null) {
            // Checked again under the lock, so two threads adding the first observer of an event
            // don't each put a list and lose one observer.
            synchronized (observers) {
                list = observers.get(event);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    observers.put(event, list);
                }
            }
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(String event, EventObserver observer) {
        List<EventObserver> list = observers.get(event);
        if (list != null) {
            // An emptied list stays in the map.
            list.remove(observer);
        }
    }

    /**
     * Calls each observer of the event, on the calling thread, with the given parameters.
     */
    public void notifyObservers(String event, Object... params) {
        List<EventObserver> list = observers.get(event);
        if (list == null) {
            return;
        }
        for (EventObserver observer : list) {
            // An exception from an observer stops the remaining observers and reaches the caller.
            observer.onEvent(event, params);
        }
    }

    /**
     * Sends a named event to its observers, as {@link #notifyObservers}.
     */
    public void sendBroadcast(String event, Object... params) {
        notifyObservers(event, params);
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context()).unregisterReceiver(receiver);
    }

    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context()).sendBroadcast(intent);
    }

    /**
     * Sends the intent to every receiver of this app: the local receivers and, limited to this
     * package, the receivers registered with the system (other components, manifest receivers).
     */
    public void sendPackageBroadcast(Intent intent) {
        Context context = context();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // A copy, so setPackage leaves the caller's intent, already sent locally, as it was. A
        // receiver registered both ways gets the intent twice.
        Intent packageIntent = new Intent(intent);
        packageIntent.setPackage(context.getPackageName());
        context.sendBroadcast(packageIntent);
    }

    /**
     * Sends an ordered broadcast as the system would, for receivers outside the app (a media
     * player's button receiver).
     */
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        context().sendOrderedBroadcast(intent, receiverPermission);
    }

    /**
     * Starts an activity of this app from a context that is not an activity.
     */
    public void startActivityWithPackage(Intent intent) {
        Context context = context();
        // An intent with an explicit component is left as it is. Others are limited to this
        // package.
        if (intent.getComponent() == null) {
            intent.setPackage(context.getPackageName());
        }
        // Needed to start an activity from the application context. The caller's intent is
        // changed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

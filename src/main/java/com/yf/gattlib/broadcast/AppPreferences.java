package com.yf.gattlib.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.prefs.PreferencesWrapper;

/**
 * The application's shared pieces for code that has no context of its own: the application
 * context, a handler on the main thread and the app's preferences. The application sets it up
 * with {@link #init(Context)} when it starts.
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "gattlib_preferences";

    private static final AppPreferences INSTANCE = new AppPreferences();

    private Context context;
    private Handler handler;
    private PreferencesWrapper preferences;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        // Calling init again replaces the context and builds a new preferences store.
        INSTANCE.setContext(context);
    }

    private synchronized void setContext(Context context) {
        // Keeps the application context so the singleton holds no activity. Falls back to the
        // given context when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = new PreferencesWrapper(this.context, PREFERENCES_NAME);
    }

    public Context getContext() {
        // null until init has run, as is getPreferences.
        return context;
    }

    /**
     * A handler on the main thread.
     */
    public synchronized Handler getHandler() {
        // Made once, under the lock, so every caller shares one handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public PreferencesWrapper getPreferences() {
        return preferences;
    }

    /**
     * The same store as {@link #getPreferences()}: settings written here (the trajectory switch)
     * are read from there.
     */
    public PreferencesWrapper getSettings() {
        return preferences;
    }
}

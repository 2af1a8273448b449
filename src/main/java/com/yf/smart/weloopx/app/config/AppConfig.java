package com.yf.smart.weloopx.app.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.module.device.model.DeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings: the server base URL, the API version (release type) sent to the server and
 * the device types offered in the device list.
 */
public class AppConfig {

    /** System property that points the app at a server, e.g. http://127.0.0.1:8080. */
    public static final String PROPERTY_BASE_URL = "weloopx.baseUrl";
    /**
     * Used when the property is missing or empty, and by getBaseUrl before init has run.
     */
    private static final String DEFAULT_BASE_URL = "http://localhost:8080";
    private static final String PREFS = "app_config";
    private static final String KEY_API_VERSION = "KEY_API_VERSION";
    private static final String KEY_SHOW_DEVICE_FILTER = "KEY_SHOW_DEVICE_FILTER";
    private static final int DEFAULT_API_VERSION = 1;
    private static final String[] API_VERSION_NAMES = {"Release (1)", "Beta (2)", "Test (3)"};

    private Context context;
    private String baseUrl;
    /**
     * Holds the default until init reads the stored value.
     */
    private int apiVersion = DEFAULT_API_VERSION;
    private boolean loggedIn;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Reads the stored settings. The base URL comes from the system property when it is set.
     */
    public void init(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        SharedPreferences prefs = getPrefs();
        apiVersion = prefs.getInt(KEY_API_VERSION, DEFAULT_API_VERSION);
        loggedIn = prefs.getBoolean(KEY_SHOW_DEVICE_FILTER, false);
        String url = System.getProperty(PROPERTY_BASE_URL);
        // An empty property counts as unset.
        baseUrl = url == null || url.isEmpty() ? DEFAULT_BASE_URL : url;
    }

    public String getBaseUrl() {
        return baseUrl == null ? DEFAULT_BASE_URL : baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Kept in memory only. It is not saved, and the next init replaces it with the system
        // property or the default.
        this.baseUrl = baseUrl;
    }

    /**
     * The release type this build reports to the server.
     */
    public int getDefaultApiVersion() {
        return DEFAULT_API_VERSION;
    }

    /**
     * The API version picked on the login screen; 3 is the test server.
     */
    public int getApiVersion() {
        return apiVersion;
    }

    /**
     * No range check here. The spinner expects 1 to 3, since it marks entry apiVersion - 1.
     */
    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
        // Before init there is no context, so the value lasts only until the process ends.
        if (context != null) {
            getPrefs().edit().putInt(KEY_API_VERSION, apiVersion).apply();
        }
    }

    /**
     * Overseas builds use no Chinese server texts; this build is the domestic one.
     */
    public boolean isOverseas() {
        return false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        if (context != null) {
            getPrefs().edit().putBoolean(KEY_SHOW_DEVICE_FILTER, loggedIn).apply();
        }
    }

    /**
     * Every known device type, without the NULL placeholder.
     */
    public List<DeviceModel> getSupportedDeviceTypes() {
        // A new list on each call, in DeviceModel declaration order, so callers may change it.
        List<DeviceModel> types = new ArrayList<>();
        for (DeviceModel model : DeviceModel.values()) {
            if (model != DeviceModel.NULL) {
                types.add(model);
            }
        }
        return types;
    }

    /**
     * on_show_spinner lets the user pick the API version; other events are only logged.
     */
    public void handleEvent(AppEvent event, int arg, View view) {
        Logger.debug("AppConfig", "handleEvent " + event + ", " + arg);
        if (event == AppEvent.on_show_spinner && view != null) {
            new AlertDialog.Builder(view.getContext())
                    .setSingleChoiceItems(API_VERSION_NAMES, apiVersion - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which counts from 0, so picking the third entry, "Test (3)", stores
                            // 3.
                            setApiVersion(which + 1);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private SharedPreferences getPrefs() {
        // Needs init first, because context is null until then.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static class Holder {
        /**
         * Created on the first getInstance call; class initialisation makes the creation
         * thread-safe.
         */
        static final AppConfig INSTANCE = new AppConfig();
    }
}

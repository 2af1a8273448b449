/*
 * Reads the active network from the ConnectivityManager and reports it usable only when one exists
 * and says it is available. The no-argument form does the same with the context AppPreferences
 * holds.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yf.gattlib.broadcast.AppPreferences;

/**
 * Whether the phone has a usable network connection.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Uses the application context held by AppPreferences.
     */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppPreferences.getInstance().getContext());
    }
}

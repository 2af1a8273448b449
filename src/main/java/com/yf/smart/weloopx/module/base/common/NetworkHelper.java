/*
 * Base for classes that need two shared helpers, both using the application context held by
 * AppPreferences: a network availability check and an error text lookup.
 */
package com.yf.smart.weloopx.module.base.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.util.ErrorMessages;

public abstract class NetworkHelper {

    public boolean isNetworkAvailable() {
        Context context = AppPreferences.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null active network means no connection at all; a non-null one must also report
        // isAvailable to count.
        return (ni != null && ni.isAvailable());

    }

    public String getErrorMessage(int id, String def) {
        // In the overseas configuration no text is looked up and the empty string is returned,
        // whatever id and def are.
        if (AppConfig.getInstance().isOverseas())
            return "";
        return ErrorMessages.getMessage(AppPreferences.getInstance().getContext(), id, def);
    }

}

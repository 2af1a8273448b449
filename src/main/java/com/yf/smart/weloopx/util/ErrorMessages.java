package com.yf.smart.weloopx.util;

import android.content.Context;
import android.text.TextUtils;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;

/**
 * Texts for the server's error codes, and the state checks screens make before a request.
 */
public class ErrorMessages {

    /**
     * The text for a server error code: the app's own text for codes it knows (a string named
     * server_error_CODE), else the server's message, else a generic text with the code.
     */
    public static String getMessage(Context context, int code, String message) {
        // Code 1001 looks for a string named server_error_1001; getIdentifier returns 0 when there
        // is none.
        int id = context.getResources().getIdentifier("server_error_" + code, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // The code fills in the generic text.
        return context.getString(R.string.server_error_code, code);
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean isLoggedIn() {
        // Logged in means the user has a non-empty access token.
        return !TextUtils.isEmpty(UserManager.getInstance().getAccessToken());
    }

    public static boolean isDeviceBound() {
        return DeviceManager.getInstance().isInFirmwareMode();
    }
}

/*
 * Reports whether every permission in the array is granted, and treats all permissions as granted
 * on versions below Android M, where runtime permission checks do not apply.
 */
package com.yf.lib.sport.check;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public class PermissionHelper {
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Stops at the first permission that is not granted; an empty array passes and yields
        // true.
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}

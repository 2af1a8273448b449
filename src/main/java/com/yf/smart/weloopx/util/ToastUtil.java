/*
 * Shows a short toast centred on screen, built from the application context so the caller's
 * context is not kept.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts in the middle of the screen.
 */
public class ToastUtil {

    public static void show(Context context, int messageResId) {
        Toast toast = Toast.makeText(context.getApplicationContext(), messageResId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

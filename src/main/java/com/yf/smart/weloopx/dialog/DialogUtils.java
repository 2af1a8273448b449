package com.yf.smart.weloopx.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * A tip dialog with an OK button; one is shown at a time.
 */
public class DialogUtils {

    /**
     * The tip on screen, if any; each showTip replaces it, so only one is open.
     */
    private static AlertDialog current;

    public static void showTip(Context context, String message) {
        showTip(context, message, null);
    }

    public static void showTip(Context context, String message, String title) {
        // A finishing activity cannot host a new window, so nothing is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The previous tip is closed before the new one is built.
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (title != null) {
            builder.setTitle(title);
        }
        current = builder.show();
    }

    public static void dismiss() {
        if (current != null) {
            try {
                current.dismiss();
            } catch (RuntimeException ignored) {
                // The dialog's window is already gone with its activity.
            }
            current = null;
        }
    }
}

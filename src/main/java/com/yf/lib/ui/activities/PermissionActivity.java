/*
 * Whole runtime permission round trip. request answers at once when everything is already granted.
 * Otherwise it files the callback in the static map under a new id and starts this activity with
 * that id. onCreate asks the system using the id as the request code. onRequestPermissionsResult
 * either answers straight away or shows the tips and answers when they close. answer and onDestroy
 * both take the callback out of the map under its lock, so whichever runs first delivers the
 * result and the other finds nothing.
 */
package com.yf.lib.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

/**
 * Asks the user for runtime permissions from any context and hands the answer to a callback.
 * When all are already granted the callback is answered at once; otherwise this see-through
 * activity asks, and when some are refused shows the given title and tips (why the app needs
 * them) before answering.
 */
public class PermissionActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TIPS = "tips";
    private static final String EXTRA_REQUEST = "request";

    /**
     * Static so the callback outlives both the caller and the activity instance. Each entry is
     * removed once, in answer or onDestroy.
     */
    private static final SparseArray<PermissionCallback> callbacks = new SparseArray<PermissionCallback>();
    /**
     * Ids start at 1, so the default 0 that onCreate reads for a missing extra matches no stored
     * callback.
     */
    private static int nextRequest = 1;

    private int request;
    private String[] permissions;

    /**
     * Hears the answer. Implement either method.
     */
    public interface PermissionCallback {

        default void onResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        }

        /**
         * This is the only method the class calls. Its default forwards to onResult, so overriding
         * it means onResult is never reached.
         */
        default void onPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
            onResult(permissions, grantResults);
        }
    }

    /**
     * @param title shown with the tips when some permission is refused
     * @param tips  lines telling why the permissions are needed
     */
    public static void request(Context context, String[] permissions, String title, String[] tips,
                               PermissionCallback callback) {
        // Checked against the caller's context; in the all-granted case the callback runs
        // synchronously on the calling thread.
        int[] grantResults = check(context, permissions);
        if (isAllGranted(grantResults)) {
            callback.onPermissionResult(permissions, grantResults);
            return;
        }
        int id;
        // The same lock guards every read and removal of callbacks, so two threads calling request
        // never get the same id.
        synchronized (callbacks) {
            id = nextRequest++;
            callbacks.put(id, callback);
        }
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TIPS, tips)
                .putExtra(EXTRA_REQUEST, id);
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as {@link #request}.
     */
    public static void requestPermission(Activity activity, String[] permissions, String title,
                                         String[] tips, PermissionCallback callback) {
        request(activity, permissions, title, tips, callback);
    }

    /**
     * @return false for no results (a request the user cancelled)
     */
    public static boolean isAllGranted(int[] grantResults) {
        // The empty results that onDestroy sends count as refused here.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static int[] check(Context context, String[] permissions) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
        }
        return results;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        request = intent.getIntExtra(EXTRA_REQUEST, 0);
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new String[0];
        }
        // A non-null state means the activity was recreated, so it does not ask the user a second
        // time.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, request);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String[] tips = getIntent().getStringArrayExtra(EXTRA_TIPS);
        // With neither a title nor tips there is nothing to show, so the result goes out
        // unchanged.
        if (isAllGranted(grantResults) || (TextUtils.isEmpty(title) && (tips == null || tips.length == 0))) {
            answer(permissions, grantResults);
            return;
        }
        // The OK button has no listener of its own. Every way of closing the dialog (button, back,
        // touch outside) reaches the dismiss listener, which answers.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(tips == null ? null : TextUtils.join("\n", tips))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        answer(permissions, grantResults);
                    }
                })
                .show();
    }

    private void answer(String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (callbacks) {
            // Fetching and removing together under the lock claims the callback once; the
            // onDestroy that follows finish then finds no entry.
            callback = callbacks.get(request);
            callbacks.remove(request);
        }
        if (callback != null) {
            callback.onPermissionResult(permissions, grantResults);
        }
        finish();
    }

    /**
     * Leaving without an answer counts as refusing.
     */
    @Override
    protected void onDestroy() {
        // When the activity is only being recreated, isFinishing is false and the callback stays
        // for the new instance.
        if (isFinishing()) {
            PermissionCallback callback;
            synchronized (callbacks) {
                callback = callbacks.get(request);
                callbacks.remove(request);
            }
            if (callback != null) {
                // Reached when the user leaves before any answer; an empty array makes
                // isAllGranted false.
                callback.onPermissionResult(permissions, new int[0]);
            }
        }
        super.onDestroy();
    }
}

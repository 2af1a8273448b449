package com.yf.smart.weloopx.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.util.PermissionUtil;

/**
 * Base of the app's fragments: work posted to the UI thread, strings that are safe to read while
 * detached, toasts and the network check.
 */
public class BaseFragment extends Fragment implements PermissionUtil.PermissionCallback {

    private Handler uiHandler;

    /**
     * Prepares the fragment's UI-thread handler; fragments call it from onAttach or onCreate.
     */
    protected void init() {
        // Bound to the main looper, so it can be made from any thread.
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Runs the task on the UI thread: at once when called there, otherwise posted.
     */
    public void runOnUiThread(Runnable task) {
        // On the UI thread the task runs at once, so it runs before any task already posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        // Makes the handler here too, so posting works even when a subclass never called init.
        init();
        uiHandler.post(task);
    }

    /**
     * Runs the task on the UI thread only while the fragment's activity is alive.
     */
    public void runOnUiThreadIfAlive(Runnable task) {
        Activity activity = getActivity();
        // When the activity is gone or going, the task is dropped without notice.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(task);
    }

    /**
     * Returns an empty string instead of throwing when the fragment is not attached.
     */
    public String getStringSafe(int resId) {
        try {
            return getString(resId);
        } catch (Throwable t) {
            Logger.debug("BaseFragment", "getStringSafe " + t);
        }
        return "";
    }

    /**
     * The formatted string, or an empty string when the fragment is not attached.
     */
    public String getStringFormatted(int resId, Object[] args) {
        try {
            return getString(resId, args);
        } catch (Throwable t) {
            Logger.debug("BaseFragment", "getStringFormatted " + t);
        }
        return "";
    }

    public void showToast(final String message) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                // The activity can detach between posting and running, so it is checked again.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public void showToast(int messageResId) {
        showToast(getStringSafe(messageResId));
    }

    /**
     * Sets the text of the fragment's title view (id tvTitle) when its layout has one.
     */
    public void setTitleText(String title) {
        View root = getView();
        View view = root == null ? null : root.findViewById(R.id.tvTitle);
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }

    /**
     * A permission group asked for through PermissionUtil is granted: handed on to
     * onRequestResult with the group and the function code.
     */
    @Override
    public void onResult(int group, int index) {
        // The group and index go on as requestCode and result.
        onRequestResult(group, index);
    }

    /**
     * Fragments that ask for permissions through PermissionUtil handle the granted request here.
     */
    public void onRequestResult(int requestCode, int result) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is handed to PermissionUtil with this fragment as the callback.
        PermissionUtil.handleRequest(requestCode, this);
    }

    /**
     * Uses the application context, so it works while the fragment is detached.
     */
    public boolean isNetworkAvailable() {
        // The application context comes from AppPreferences rather than getActivity, which is null
        // while detached.
        ConnectivityManager cm = (ConnectivityManager) AppPreferences.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}

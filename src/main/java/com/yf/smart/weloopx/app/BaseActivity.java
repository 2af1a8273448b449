package com.yf.smart.weloopx.app;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.MessageOnlyDialog;
import com.yf.smart.weloopx.module.device.module.font.FontErrorFragment;
import com.yf.smart.weloopx.module.device.module.font.FontRestoreFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

import java.util.Locale;

/**
 * Base of the app's screens: content layout, title bar text, a loading dialog with a message,
 * toasts and the network check.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The loading dialog; its message is set with setLoadingText and it is shown with
     * showLoading (or LoadingDialog.show).
     */
    protected DialogFragment loadingDialog;

    /**
     * Receiver that screens register for the resource-restore broadcast
     * (com.yf.smart.weloop.action.FONT_RESTORE): it opens the restore dialog.
     */
    protected final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("BaseActivity", "local broadcast " + intent.getAction());
            // No dialog is shown once the screen is destroyed, since a fragment transaction then
            // would fail.
            if ("com.yf.smart.weloop.action.FONT_RESTORE".equals(intent.getAction()) && !destroyed) {
                FontRestoreFragment.show(getFragmentManager());
            }
        }
    };

    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle exists from the start with an empty message, so setLoadingText
        // always has a bundle to write into.
        loadingDialog = new MessageOnlyDialog();
        Bundle args = new Bundle();
        args.putString("msg", "");
        loadingDialog.setArguments(args);
    }

    @Override
    protected void onDestroy() {
        // Set before dismissing, so UI tasks still queued see it and do nothing.
        destroyed = true;
        LoadingDialog.dismiss(loadingDialog);
        super.onDestroy();
    }

    /**
     * The restore dialog reports a failed restore: the error dialog offers to retry.
     */
    public void onResourceUpdateFailed() {
        // May be called from any thread; the dialog is always shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    FontErrorFragment.show(getFragmentManager());
                }
            }
        });
    }

    /**
     * Sets the screen's layout.
     */
    public void setContentLayout(int layoutResId) {
        setContentView(layoutResId);
    }

    /**
     * Sets the text of the title bar (the view with id tvTitle) when the layout has one.
     */
    public void setTitleText(String title) {
        View view = findViewById(R.id.tvTitle);
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }

    /**
     * Sets the background of the title bar (the view with id title_bar) when the layout has one.
     */
    public void setTitleBackground(int drawableResId) {
        View view = findViewById(R.id.title_bar);
        if (view != null) {
            view.setBackgroundResource(drawableResId);
        }
    }

    public void setStatusBarColor(int colorResId) {
        // Status bar colours exist from API 21; older versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without this flag the window does not draw the status bar colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, colorResId));
        }
    }

    /**
     * Sets the loading dialog's message; shown the next time the dialog opens.
     */
    public void setLoadingText(String text) {
        // The bundle is changed in place, so the message applies whenever the dialog is next
        // shown.
        Bundle args = loadingDialog.getArguments();
        if (args != null) {
            args.putString("msg", text);
        }
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    LoadingDialog.show(loadingDialog, getFragmentManager(), "loading");
                }
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(loadingDialog);
            }
        });
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // The toast uses the application context, so it does not hold this screen.
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public void showToast(int messageResId) {
        showToast(getString(messageResId));
    }

    /**
     * Closes the loading dialog and shows the message.
     */
    public void showToastAndDismiss(int messageResId) {
        // Both are posted in this order, so the dialog closes before the toast appears.
        hideLoading();
        showToast(messageResId);
    }

    /**
     * Puts a new fragment of the given class with these arguments into the container.
     */
    public void replaceFragment(int containerId, Class<? extends Fragment> fragmentClass, Bundle args) {
        try {
            // The class needs a public no-argument constructor. Without one, the error is logged
            // and the container keeps its fragment.
            Fragment fragment = fragmentClass.newInstance();
            fragment.setArguments(args);
            // The tag is the class name, so the fragment can be found by tag. Committing allowing
            // state loss avoids an exception after the state is saved, but the change may then be
            // lost on restore.
            getFragmentManager().beginTransaction()
                    .replace(containerId, fragment, fragmentClass.getName())
                    .commitAllowingStateLoss();
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.error("BaseActivity", "replaceFragment " + fragmentClass + ": " + e);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public boolean isChineseLocale() {
        Locale locale = getResources().getConfiguration().locale;
        // Any Chinese locale matches, whatever the region.
        return locale != null && "zh".equals(locale.getLanguage());
    }
}

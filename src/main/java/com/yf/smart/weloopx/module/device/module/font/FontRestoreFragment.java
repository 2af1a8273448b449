/*
 * Dialog that runs a font restore and shows its progress. It creates a FontRestorePresenter when
 * attached and starts the restore once its view is built. It receives FontRestoreView callbacks,
 * moves view updates to the main thread and ignores them once the fragment is no longer added. On
 * failure it notifies the host BaseActivity, and when destroyed it cancels a task that is still
 * marked as sending.
 */
package com.yf.smart.weloopx.module.device.module.font;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

public class FontRestoreFragment extends BaseDialogFragment implements FontRestoreView {
    private TextView progressText;
    private TextView messageView;
    private ProgressBar progressBar;

    public static void show(FragmentManager fm) {
        FontRestoreFragment fragment = new FontRestoreFragment();
        // Closes any error dialog under the fontError tag before this one is shown under the font
        // tag.
        LoadingDialog.dismiss(fm, "fontError");
        LoadingDialog.show(fragment, fm, "font");
    }

    private FontRestorePresenter presenter;
    private BaseActivity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a BaseActivity, which onResult relies on to report
        // failure.
        hostActivity = (BaseActivity) activity;
        // The presenter gets the context held by AppPreferences, not the activity, for its version
        // and string lookups.
        presenter = new FontRestorePresenter(AppPreferences.getInstance().getContext(), this);
        super.onAttach(activity);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.font_restore, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pbProgress);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        messageView = (TextView) view.findViewById(R.id.tv_msg);

        // Started only after the views are found, because the presenter callbacks write to them.
        presenter.startRestore();
        return view;
    }

    @Override
    public void onProgress(final long total, final long progress) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                Logger.info("FontRestoreFragment", "progress");
                messageView.setText(getStringSafe(R.string.resource_updating));
                // The integer percent truncates, so progress 1023 of total 2048 gives 49.
                int percent = (int) (progress * 100 / total);
                progressText.setText(percent + "%");
                progressBar.setProgress(percent);
            }
        });

    }

    @Override
    public void onResult(boolean success) {
        logInfo("show updateUpgradingResult result =" + success);
        // Once the fragment is detached, neither the success display nor the failure notice
        // happens.
        if (!isAdded()) {
            return;
        }
        if (success) {
            runOnUiThreadIfAlive(new Runnable() {
                @Override
                public void run() {
                    Logger.info("FontRestoreFragment", "update Resource success");
                    progressBar.setProgress(100);
                    progressText.setText("100%");
                }
            });
        } else {
            Logger.info("FontRestoreFragment", "update Resource error");
            if (hostActivity != null) {
                hostActivity.onResourceUpdateFailed();
            }
        }
        // Runs right after the 100% update is posted, on both success and failure.
        dismissSafely();
    }

    @Override
    public void onMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void clearStateNotSaved() {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                messageView.setText(getStringSafe(R.string.resource_downloading));
                // Resets the text shown at the start of a task, before any progress arrives.
                progressText.setText("0");
            }
        });

    }

    @Override
    public void onFinish() {
        dismissSafely();
    }

    @Override
    public void onDestroy() {
        // stopTask cancels the device task and also clears the sending flag.
        if (presenter.isSending()) {
            presenter.stopTask();
        }
        super.onDestroy();
    }
}

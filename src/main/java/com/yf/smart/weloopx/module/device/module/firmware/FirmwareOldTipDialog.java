/*
 * Shows a dialog telling the user the device firmware is old, with an OK button that opens
 * FirmwareUpgradeActivity and then dismisses the dialog. The dialog shown last is kept in a static
 * field, so FirmwareUpgradeActivity can close it through dismissTip when an upgrade finishes. Each
 * time the dialog resumes, a key listener is installed that consumes the back key, so back cannot
 * close it.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

/**
 * 固件升级提示框
 */

public class FirmwareOldTipDialog extends BaseDialogFragment {

    /**
     * Holds only the dialog from the latest show call, since each call replaces it; nothing here
     * sets it back to null, so dismissTip can reach a dialog that is already dismissed.
     */
    static FirmwareOldTipDialog instance;
    public static void show(final FragmentManager fragmentManager) {
        instance = new FirmwareOldTipDialog();
        LoadingDialog.show(instance, fragmentManager, "upgrade_tip");
    }

    public static void dismissTip() {
        if (instance != null) {
            instance.dismissSafely();
        }
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.firmware_is_old_tip, null);
        ((TextView) contentView.findViewById(R.id.ad_tv_title)).setText(getString(R.string.device) + getString(R.string.firmware_is_old));
        contentView.findViewById(R.id.ad_tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FirmwareUpgradeActivity.class);
                startActivity(intent);
                dismissSafely();
            }
        });
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception thrown while reaching the dialog is caught and only logged, so onResume
        // still completes.
        try {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for the back key consumes it, for both key down and key up,
                    // so it never cancels the dialog; every other key returns false and gets
                    // default handling.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }

            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}

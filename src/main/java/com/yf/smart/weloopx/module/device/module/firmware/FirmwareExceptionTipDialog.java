/*
 * Shows a dialog, tagged "fet", whose OK button opens FirmwareUpgradeActivity and then dismisses
 * the dialog.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

/**
 * 固件异常提示框
 */

public class FirmwareExceptionTipDialog extends BaseDialogFragment {

    public static void show(final FragmentManager fragmentManager) {
        LoadingDialog.show(new FirmwareExceptionTipDialog(), fragmentManager, "fet");
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.firmware_exception_tip, null);
        contentView.findViewById(R.id.ad_tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from getActivity() and started before dismissSafely runs,
                // while the fragment is still attached to its activity.
                Intent intent = new Intent(getActivity(), FirmwareUpgradeActivity.class);
                startActivity(intent);
                dismissSafely();
            }
        });
        return contentView;
    }
}

/*
 * Confirm dialog shown after a resource update failure, registered under the tag fontError.
 * Confirming opens FontRestoreFragment and closes this dialog, while cancelling stores resource
 * status 0 through the presenter and closes it.
 */
package com.yf.smart.weloopx.module.device.module.font;

import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

public class FontErrorFragment extends BaseDialogFragment {

    private TextView titleView;
    private TextView messageView;
    private TextView sureButton;
    private TextView cancelButton;

    public static void show(FragmentManager fm) {
        LoadingDialog.show(new FontErrorFragment(), fm, "fontError");
    }

    /**
     * Built with no context or view, so saveFontStatus is the only method called on it.
     */
    private FontRestorePresenter presenter = new FontRestorePresenter();

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_dialog, null);
        titleView = (TextView) view.findViewById(R.id.rv_tv_title);
        titleView.setText(R.string.failed);
        messageView = (TextView) view.findViewById(R.id.rv_tv_msg);
        messageView.setText(R.string.error_update_resource);
        sureButton = (TextView) view.findViewById(R.id.rv_tv_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore dialog is shown before this one dismisses itself, and
                // FontRestoreFragment.show also dismisses whatever is under the fontError tag.
                FontRestoreFragment.show(getFragmentManager());
                FontErrorFragment.this.dismissSafely();
            }
        });
        cancelButton = (TextView) view.findViewById(R.id.rv_tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 is the same value the presenter stores after a successful fix.
                presenter.saveFontStatus(0);
                FontErrorFragment.this.dismissSafely();
            }
        });
        return view;
    }
}

/*
 * Makes the sleep tip dialog. create puts the tip text into the fragment's arguments, and
 * SleepTipFragment reads it back when BaseDialogFragment asks for its content view, so the text
 * lives in the arguments rather than in a field.
 */
package com.yf.smart.weloopx.module.goal.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;

/**
 * Builds the dialog that explains a night's sleep rating.
 */
public class SleepTipBuilder {

    private static final String KEY_TIP = "tip";

    /**
     * The tip travels in the arguments Bundle under KEY_TIP. The framework keeps that Bundle when
     * it recreates the fragment, so a rebuilt dialog still shows the tip.
     */
    public static DialogFragment create(String tip) {
        SleepTipFragment fragment = new SleepTipFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TIP, tip);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the tip text with a button that closes it.
     */
    public static class SleepTipFragment extends BaseDialogFragment {

        @Override
        protected View createContentView() {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sleep_tip, null);
            TextView tipView = (TextView) contentView.findViewById(R.id.tvSleepTip);
            // A fragment with no arguments shows an empty tip instead of failing.
            tipView.setText(getArguments() == null ? "" : getArguments().getString(KEY_TIP));
            contentView.findViewById(R.id.btnSleepTipOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely();
                }
            });
            return contentView;
        }
    }
}

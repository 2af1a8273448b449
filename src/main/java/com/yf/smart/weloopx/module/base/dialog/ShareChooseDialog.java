/*
 * Shows a share chooser dialog with a cancel button and two share buttons, and reports the chosen
 * target to the hosting activity when that activity implements ShareTargetListener. onCreateDialog
 * inflates and wires the view before building the dialog, and every click ends with
 * dismissAllowingStateLoss, whether or not a listener was found.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

public class ShareChooseDialog extends DialogFragment implements View.OnClickListener {

    public static ShareChooseDialog newInstance() {
        ShareChooseDialog shareDialog = new ShareChooseDialog();
        return shareDialog;
    }
    /**
     * Filled in by setupViews, then set as the dialog's content in onCreateDialog.
     */
    View view;
    Button shareWxButton;
    Button timelineButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setupViews();
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme_Translucent).create();
        // The dialog is shown before setLayout and setContentView because AlertDialog installs its
        // own content when first shown, which would otherwise replace this view.
        dialog.show();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The width is the full display width in pixels from DisplayMetrics; the height wraps the
        // content.
        dialog.getWindow().setLayout(outMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view);
        return dialog;
    }

    private void setupViews() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_choose, null);
        TextView cancelButton = (TextView) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        shareWxButton = (Button) view.findViewById(R.id.tvShareWx);
        shareWxButton.setOnClickListener(this);
        timelineButton = (Button) view.findViewById(R.id.tvShareWxTimeline);
        timelineButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnCancel) {
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state.
            dismissAllowingStateLoss();
        }else if(v.getId() == R.id.tvShareWxTimeline) {
            ShareTargetListener listener = getListener();
            if(listener != null) {
                listener.onShareTargetSelected(ShareTargetListener.TARGET_TIMELINE);
            }
            dismissAllowingStateLoss();
        }else if(v.getId() == R.id.tvShareWx) {
            ShareTargetListener listener = getListener();
            if(listener != null) {
                listener.onShareTargetSelected(ShareTargetListener.TARGET_WX);
            }
            dismissAllowingStateLoss();
        }
    }

    private ShareTargetListener getListener() {
        // The activity is the only source of a listener; a null return means share clicks just
        // dismiss the dialog.
        if(getActivity() instanceof ShareTargetListener) {
            return (ShareTargetListener) getActivity();
        }

        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface ShareTargetListener {
        /**
         * Target codes passed to onShareTargetSelected: 1 for the timeline button and 2 for the
         * other share button.
         */
        int TARGET_TIMELINE = 1;
        int TARGET_WX = 2;
        void onShareTargetSelected(int target);
    }
}

package com.yf.smart.weloopx.module.base.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.yf.smart.weloopx.R;

/**
 * 只有提示文字和一个确认按钮的对话框
 */
public final class MessageDialogs {

    private MessageDialogs() {
    }

    /**
     * A dialog showing the string messageId with an OK button that closes it. Its answer reaches
     * the host's ConfirmListener under the key "MessageDialogs".
     */
    public static DialogFragment create(@StringRes int messageId) {
        Bundle bundle = new Bundle();
        // This value is the tag by which the host's ConfirmListener tells this dialog's answer
        // from others.
        bundle.putString("ConfirmFragment", "MessageDialogs");
        bundle.putInt("messageId", messageId);
        // Only the right button is shown, and it acts as OK.
        bundle.putBoolean("IS_SHOW_LEFT_BUTTON", false);
        bundle.putBoolean("IS_SHOW_RIGHT_BUTTON", true);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A confirm dialog whose message and button text are read from resources once it is attached.
     */
    public static class MessageDialog extends ConfirmDialogFragment {
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            Bundle bundle = getArguments();
            // create has no Context, so the texts are resolved here from the ids and written into
            // the arguments for the base dialog to read.
            bundle.putString("message", activity.getString(bundle.getInt("messageId")));
            bundle.putString("RIGHT_BUTTON_TEXT", activity.getString(R.string.sure));
        }
    }
}

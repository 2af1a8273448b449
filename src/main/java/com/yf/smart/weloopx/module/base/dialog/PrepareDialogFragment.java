/*
 * Dialog that shows an optional message on the base dialog's transparent window. The text can be
 * set before creation with setMessage or later with showMessage, and the dialog defaults to not
 * cancelable.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.smart.weloopx.R;

public class PrepareDialogFragment extends BaseDialogFragment {

    @Override
    protected View createContentView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.prepare_dialog, null);
        messageView = (TextView)v.findViewById(R.id.tv_message);
        // A null or empty message hides the text view entirely.
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }else{
            messageView.setVisibility(View.GONE);
        }
        return v;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    private String message;
    private TextView messageView;

    protected void showMessage(final String msg) {
        // Storing the text first means a content view built later still shows it; until then, the
        // posted update returns early.
        message = msg;
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                if (messageView == null) {
                    return;
                }
                messageView.setText(msg);
                messageView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean isNetworkAvailable() {
        // Same check as the base class, using the app-wide context.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppPreferences.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        Bundle arg = getArguments();
        // Defaults to false when the argument is absent, unlike the base class, and the value is
        // applied to both the dialog and the fragment.
        boolean cancelable = false;
        if (arg != null) {
            cancelable = getArguments().getBoolean("cancelable", false);
        }
        dialog.setCancelable(cancelable);
        setCancelable(cancelable);
    }
}

/*
 * Shows a message-only dialog through LoadingDialog under the tag "no_action" and returns the
 * fragment so the caller can dismiss it later. Only showCancelable writes the "cancelable"
 * argument; the message is read from "msg" in onAttach and passed to setMessage.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

public class MessageOnlyDialog extends PrepareDialogFragment {

    public static DialogFragment showNoAction(FragmentManager fm,String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("msg",msg);
        DialogFragment fragment = new MessageOnlyDialog();
        fragment.setArguments(bundle);
        LoadingDialog.show(fragment,fm,"no_action");
        return fragment;
    }

    public static DialogFragment showCancelable(FragmentManager fm,String msg,boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putString("msg",msg);
        bundle.putBoolean("cancelable",cancelable);
        DialogFragment fragment = new MessageOnlyDialog();
        fragment.setArguments(bundle);
        LoadingDialog.show(fragment,fm,"no_action");
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The message is read in onAttach, so it is in place before the fragment's onCreate runs.
        setMessage(getArguments().getString("msg"));
    }
}

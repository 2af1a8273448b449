/*
 * Shows a message dialog whose arguments always mark it cancelable. When the user cancels it, the
 * cancel event is passed on to the hosting activity if that activity implements
 * DialogInterface.OnCancelListener.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

public class CancelableMessageDialog extends PrepareDialogFragment {

    public static CancelableMessageDialog newInstance(String message) {
        CancelableMessageDialog cancelableMessageDialog = new CancelableMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message",message);
        bundle.putBoolean("cancelable",true);
        cancelableMessageDialog.setArguments(bundle);
        return cancelableMessageDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message comes from the arguments set in newInstance, so an instance made with the
        // plain constructor has null arguments here.
        setMessage(getArguments().getString("message"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Activity activity = getActivity();
        if(activity instanceof DialogInterface.OnCancelListener) {
            ((DialogInterface.OnCancelListener) activity).onCancel(dialog);
        }
    }
}

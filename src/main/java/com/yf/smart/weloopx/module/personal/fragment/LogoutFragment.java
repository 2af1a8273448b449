/*
 * Runs an account logout while this loading dialog is shown, and reports the outcome to a
 * LogoutCallback host. Each attach starts the work: it disconnects a connected device, then calls
 * AccountManager.logout. On success it unbinds the device, dismisses, and calls onSuccess. On
 * failure it dismisses and passes a readable error message to onError.
 */
package com.yf.smart.weloopx.module.personal.fragment;

import android.app.Activity;
import android.app.FragmentManager;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.base.dialog.PrepareDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.presenter.DeviceFeaturePresenter;
import com.yf.smart.weloopx.util.ErrorMessages;

public class LogoutFragment extends PrepareDialogFragment {
    private DeviceFeaturePresenter deviceManager = new DeviceFeaturePresenter();
    private LogoutCallback listener;

    public static void show(FragmentManager fm) {
        LoadingDialog.show(new LogoutFragment(), fm, "logouting");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setMessage(getString(R.string.logouting));

        if (deviceManager.isConnected2()) {
            deviceManager.disconnectDevice();
        }
        // listener can be null, so both result paths check it before calling it.
        listener = getInterface(LogoutCallback.class);
        AccountManager.getInstance().logout(new CompletionCallback() {
            @Override
            public void onResult(int what, String details) {
                dismissSafely();
                if (listener != null) {
                    // The error code and details are turned into display text, using the host
                    // activity as context.
                    listener.onError(ErrorMessages.getMessage(LogoutFragment.this.getActivity(), what, details));
                }
            }


            @Override
            public void onComplete() {
                // On success the device is unbound after the account logout completes; the error
                // path leaves it bound.
                DeviceManager.getInstance().unbind();

                dismissSafely();

                if (listener != null) {
                    listener.onSuccess();
                }

            }
        });
    }

    public interface LogoutCallback {
        void onSuccess();

        void onError(String error);
    }
}

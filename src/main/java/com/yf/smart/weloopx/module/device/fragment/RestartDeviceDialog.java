/*
 * Loading dialog that sends either a restart or a reset command to the device as soon as it is
 * attached, and reports the outcome to a RestartResultListener. show() stores the recovery flag in
 * the arguments before the dialog is shown, and onAttach reads it there to choose the command. The
 * listener receives whether the command ended in StopCode.success, together with the recovery
 * flag, so it can tell which command ran.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.base.dialog.PrepareDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

public class RestartDeviceDialog extends PrepareDialogFragment {


    /**
     * Resolved in onAttach through getInterface and may be null, so each report checks it first.
     */
    private RestartResultListener callback;
    private boolean recovery;

    public interface RestartResultListener {
        void onRestartResult(boolean result, boolean recoveryResult);
    }

    /**
     * The dialog is shown through LoadingDialog under the tag "restart".
     */
    public static void show(FragmentManager fragmentManager, boolean recovery) {
        Bundle args = new Bundle();

        args.putBoolean("recovery", recovery);

        RestartDeviceDialog fragment = new RestartDeviceDialog();
        fragment.setArguments(args);
        LoadingDialog.show(fragment, fragmentManager, "restart");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        callback = getInterface(RestartResultListener.class);
        // The recovery flag defaults to false if the arguments lack it.
        recovery = getArguments().getBoolean("recovery", false);

        // The command is sent from onAttach, so every attach of this dialog sends it again.
        if (recovery) {
            recoverDevice();
        } else {
            clearStateNotSaved();
        }
    }

    private void clearStateNotSaved() {
        showMessage(getString(R.string.restart_device));

        DeviceManager.getInstance().sendCommand(CommandType.restart, null, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode result, TaskResult taskResult) {
                // Any StopCode other than success is reported as a failure, with false as the
                // second argument to mark a restart.
                if (result == StopCode.success) {
                    if (null != callback) {
                        callback.onRestartResult(true, false);
                    }
                } else {
                    if (null != callback) {
                        callback.onRestartResult(false, false);
                    }
                }
            }
        });
    }

    private void recoverDevice() {
        showMessage(getString(R.string.recover_device));

        // The reset path reports the same way as restart, but always passes true as the second
        // argument.
        DeviceManager.getInstance().sendCommand(CommandType.reset, null, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode result, TaskResult taskResult) {
                if (result == StopCode.success) {
                    if (null != callback) {
                        callback.onRestartResult(true, true);
                    }
                } else {
                    if (null != callback) {
                        callback.onRestartResult(false, true);
                    }
                }
            }
        });
    }
}

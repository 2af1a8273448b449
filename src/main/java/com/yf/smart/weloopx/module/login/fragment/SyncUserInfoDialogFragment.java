/*
 * Shows a loading dialog while the signed-in user's body data and step goal are sent to the
 * connected device, then reports the outcome to a host callback. The static methods pack the
 * values into fragment arguments. onAttach reads them back, builds the device parameter and sends
 * the command. When the command stops, the dialog is dismissed and the stop code is turned into an
 * integer result.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.DisplayConfigParam;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.base.dialog.PrepareDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

public class SyncUserInfoDialogFragment extends PrepareDialogFragment {

    public interface SyncResultCallback {

        /**
         * Receives 0 on success, -2 on timeout and -1 on any other stop code.
         */
        void onSyncResult(int result);
    }


    /**
     * Resolved in onAttach through getInterface. If it stays null, the dialog still closes but no
     * result is delivered.
     */
    private SyncResultCallback listener;

    /**
     * Returns true only when a user id is present and the step goal, stature and weight are all
     * greater than zero; otherwise no dialog is shown. Age and sex are passed on unchecked.
     */
    public static boolean showSyncDialogIfNeeded(FragmentManager manager, String message) {
        String accountId = UserManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(accountId)) {
            UserReaderEntity userReaderEntity = UserManager.getInstance().getUserReader();
            if (userReaderEntity.getStepValue() > 0
                    &&  userReaderEntity.getStature() > 0
                    && userReaderEntity.getWeight() > 0
                    ) {

                int weight = userReaderEntity.getWeight();
                int stature = userReaderEntity.getStature();
                int age = userReaderEntity.getAgeInYear();
                int stepGoal = userReaderEntity.getStepValue();
                int sex = userReaderEntity.getSex();
                showSyncDialog(manager, message, weight, stature, age, stepGoal, sex);
                return true;
            }
        }

        return false;

    }

    public static void showSyncDialog(FragmentManager manager, String message, int weight,
                              int stature, int age, int stepGoal, int gender) {
        // These keys must match the ones read in onAttach. Stature goes under "height" and the
        // step goal under "fragment_goal".
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("weight", weight);
        args.putInt("height", stature);
        args.putInt("age", age);
        args.putInt("fragment_goal", stepGoal);
        args.putInt("sex", gender);

        SyncUserInfoDialogFragment dlg = new SyncUserInfoDialogFragment();
        dlg.setArguments(args);
        LoadingDialog.show(dlg, manager, "synchronize user info");
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getInterface(SyncResultCallback.class);
        Bundle bundle = getArguments();
        setMessage(bundle.getString("message", ""));
        DisplayConfigParam paramSend = new DisplayConfigParam();
        // Weight fills the primary slot, height the secondary, step goal the tertiary and age the
        // quaternary. byteA is 1 for any nonzero sex, so a sex of 2 is also sent as 1.
        paramSend.setPrimary(bundle.getInt("weight"))
                .setSecondary(bundle.getInt("height"))
                .setQuaternary(bundle.getInt("age"))
                .setTertiary(bundle.getInt("fragment_goal"))
                .setByteB((byte) 0)
                .setByteA(bundle.getInt("sex") != 0 ? (byte) 1 : (byte) 0);
        DeviceManager.getInstance().sendCommand(CommandType.sendUserInfo, paramSend, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode stopCode, TaskResult ret) {
                // Runs before the callback on every stop code, so the host never sees the dialog
                // still open when it gets the result.
                dismissSafely();
                if (listener != null) {
                    switch (stopCode) {
                        case success:
                            listener.onSyncResult(0);
                            break;
                        case errorTimeout:
                            listener.onSyncResult(-2);
                            break;
                        // Every stop code other than success and timeout, such as a disconnect, is
                        // reported as -1.
                        default:
                            listener.onSyncResult(-1);
                            break;
                    }
                }
            }
        });
    }

}

/*
 * Detects whether a HEY3S device needs a repair sequence and sends its commands.
 * needsTimezoneRepair decides from the model, the firmware version string and the half-hour
 * time-zone offset. syncTime and syncUserInfo each send one device command, then report step 1 or
 * 2 to the listener on success, or onFailure otherwise. Neither sync method calls the other, so
 * the caller controls their order. All device access goes through the DeviceManager singleton.
 */
package com.yf.smart.weloopx.device.setting.feature;

import android.text.TextUtils;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.device.TimeZoneOffset;
import com.yf.lib.bluetooth.model.LengthUnitSystem;
import com.yf.lib.bluetooth.param.DisplayConfigParam;
import com.yf.lib.bluetooth.param.ToggleLevelParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;

public class Hey3sRepairHelper {

    private static final String TAG = "Hey3sRepairTimezoneHelper";

    public interface RepairCallback {
        void onStepDone(int step);

        void onFailure();
    }

    /**
     * May be null; the results of both commands are then dropped without notice.
     */
    private RepairCallback listener;

    public Hey3sRepairHelper(RepairCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns true only for WELOOPHEY3S with a non-empty version string at or below 2.12 and a
     * negative half-hour offset.
     */
    public boolean needsTimezoneRepair() {
        DeviceModel2 deviceModel2 = DeviceManager.getInstance().getDeviceModel();
        if (deviceModel2 != DeviceModel2.WELOOPHEY3S) {
            return false;
        }
        String softVersion = DeviceManager.getInstance().getSoftwareVersion();
        Logger.info(TAG, " softVersion = " + softVersion);
        if (TextUtils.isEmpty(softVersion)) {
            return false;
        }
        // Lower-cases, trims and strips every space and every 'v', so "V 2.10" becomes "2.10".
        String replaceResult = softVersion.toLowerCase().trim().replace(" ", "").replace("v", "");
        // This is a character-by-character string comparison, not a numeric one. "2.10" and "2.12"
        // compare at or below "2.12", but "2.9" compares above it because '9' is greater than '1',
        // so it is not flagged.
        int compareResult = org.apache.commons.lang3.StringUtils.compare(replaceResult, "2.12");
        if (compareResult <= 0 && TimeZoneOffset.getHalfHourOffset() < 0) {
            return true;
        } else {
            return false;
        }

    }

    public void syncTime() {
        Logger.infoAndRecord(TAG, "Start sync time to device  ");

        ToggleLevelParam param = new ToggleLevelParam(false, 0);
        DeviceManager.getInstance().sendCommand(CommandType.syncTime, param, new TaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long doneBytes, long totalBytes) {

            }

            @Override
            public void onStop(StopCode errorCode, TaskResult task) {
                Logger.warnAndRecord(TAG, " Sync time result = " + errorCode.name());
                if (listener != null) {
                    if (errorCode == StopCode.success) {
                        // Step 1 reports that the time sync finished.
                        listener.onStepDone(1);
                    } else {
                        listener.onFailure();
                    }
                }
            }
        });

    }

    public void syncUserInfo() {

        UserReaderEntity user = UserManager.getInstance().getUserReader();

        DisplayConfigParam param = new DisplayConfigParam();
        // Weight, stature, step value and age fill the primary, secondary, tertiary and quaternary
        // slots. Sex 0 sends byte 0 and any other value sends 1, and byte B is fixed at 1.
        param.setPrimary(user.getWeight()).setSecondary(user.getStature()).setQuaternary(user.getAgeInYear()).setTertiary(user.getStepValue())
                .setUnitSystem(LengthUnitSystem.from((byte) user.getUnit()))
                .setByteA(user.getSex() == 0 ? (byte) 0 : (byte) 1)
                .setByteB((byte) 1);
        Logger.info(TAG, " Start sync user info  = " + param);
        DeviceManager.getInstance().sendCommand(CommandType.sendUserInfo, param, new TaskListenerAdapter() {

            @Override
            public void onStop(StopCode errorCode, TaskResult task) {
                Logger.debug(TAG, "onYfBtRequestStop, stopCode = " + errorCode);
                if (listener != null) {
                    if (errorCode == StopCode.success) {
                        // Step 2 reports that the user-info sync finished.
                        listener.onStepDone(2);
                    } else {
                        listener.onFailure();
                    }
                }
            }

        });

    }
}

/*
 * Shows a cancelable loading dialog while the app connects to a Bluetooth device. show() puts the
 * device and its name into the arguments. onAttach closes the dialog at once if the device is
 * missing, is already the connected handle, or has no name. Otherwise it sets the message and
 * starts a thread that waits three seconds, then registers connectionListener and calls connect.
 * The flags cancelled and destroyed are shared between that thread and the main thread, with
 * connectionListener as the lock. The dialog closes on an installed or disconnected state or on
 * the GATT discovery timeout broadcast, and onDestroy then unbinds the device unless it ended up
 * connected without a cancel.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.time.ThreadUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionListener;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.base.dialog.PrepareDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.activity.PlayWristbandActivity;
import com.yf.smart.weloopx.module.device.model.DeviceModel;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.module.device.module.whitelist.WhitelistHelper;

public class ConnectingDialogFragment extends PrepareDialogFragment {
    /**
     * cancelled is set by a user cancel or by the timeout receiver; destroyed is set by onDestroy.
     * The connect thread checks both under the lock.
     */
    private boolean cancelled;
    private boolean destroyed;
    private GattTimeoutReceiver timeoutReceiver;

    public static void show(Activity activity, BluetoothDevice device, String deviceName) {
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        args.putString("device_name", deviceName);

        DialogFragment fragment = new ConnectingDialogFragment();
        fragment.setArguments(args);

        LoadingDialog.show(fragment, activity.getFragmentManager(), "connecting");
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);

        setCancelable(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        Logger.infoAndRecord("ConnectingDialogFragment","onCancel called");
        cancelled = true;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps a single receiver registration per fragment instance.
        if (timeoutReceiver == null) {
            timeoutReceiver = new GattTimeoutReceiver();
            IntentFilter intentFilter = new IntentFilter("com.yf.libBluetooth.gattDiscoverTimeout");

            getActivity().registerReceiver(timeoutReceiver, intentFilter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        deviceManager = DeviceManager.getInstance();

        bluetoothDevice = getArguments().getParcelable("device");
        if (bluetoothDevice == null) {
            dismissSafely();
            return;
        }

        // The device manager's handle is compared with the device's MAC address.
        if (((bluetoothDevice.getAddress().equals(deviceManager.getHandle()) && deviceManager.getState().isConnected()))) {
            dismissSafely();
            return;
        }

        String deviceName = getArguments().getString("device_name");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = bluetoothDevice.getName();
        }
        if (deviceName == null) {
            dismissSafely();
            return;
        }

        DeviceModel deviceModel = DeviceUtils.getModelFromName(deviceName);

        // The message uses the model's display prefix plus the last space-separated word of the
        // name; for example, "Band X 1A2B" shows as prefix + " 1A2B". A name without spaces is
        // used whole.
        String[] token = deviceName.split(" ");
        setMessage(getString(R.string.connecting_to_device_detial, deviceModel.getDisplayNamePrefix() + " " + token[token.length - 1]));

        final String name = deviceName;

        new Thread() {
            @Override
            public void run() {
                Logger.infoAndRecord("ConnectingDialogFragment","连接设备：0. 先停顿三秒，等待扫描结束");
                ThreadUtils.sleep(3000L);
                // The check and the connect run under the same lock onDestroy takes. Once
                // destroyed is set and the listener is removed, this thread cannot add the
                // listener or connect afterwards.
                synchronized (connectionListener) {
                    if (cancelled || destroyed) {
                        return;
                    }
                    DeviceManager.getInstance().addListener(connectionListener);
                    DeviceManager.getInstance().connect(bluetoothDevice.getAddress(), name);
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Holding the lock here means a connect that is in progress finishes before the listener
        // is removed.
        synchronized (connectionListener) {
            destroyed = true;
            DeviceManager.getInstance().removeListener(connectionListener);
        }

        // The device is unbound unless it ended up connected without a cancel.
        if (cancelled || !DeviceManager.getInstance().getState().isConnected()) {
            DeviceManager.getInstance().unbind();
        }
        super.onDestroy();

        if (timeoutReceiver!=null)
        getActivity().unregisterReceiver(timeoutReceiver);
    }

    private DeviceManager deviceManager;
    private BluetoothDevice bluetoothDevice;

    /**
     * Preference key; an empty stored value means no installed connection has been seen yet.
     */
    private final String wristbandKey = "show_play_wristband_activity";
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(Object handle, ConnectionState state) {
            Activity activity = getActivity();
            // On the first installed state, the flag is saved as "true" and PlayWristbandActivity
            // is opened; later connections skip this step.
            if (activity!=null&&state.isInstalled() && "".equals(WhitelistHelper.readString(activity.getApplicationContext(), wristbandKey))) {
                WhitelistHelper.saveString(activity.getApplicationContext(), wristbandKey, "true");

                dismissSafely();
                Intent intent = new Intent(activity, PlayWristbandActivity.class);
                activity.startActivity(intent);
            }

            // Either an installed or a disconnected state ends the dialog; other states leave it
            // open.
            if (state.isInstalled() || state.isDisconnected()){
                dismissSafely();
            }
        }
    };

    private class GattTimeoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.yf.libBluetooth.gattDiscoverTimeout".equals(action)) {
                Logger.infoAndRecord("ConnectingDialogFragment","receiver GattDiscoverTimeoutBroadcast");
                postToast(R.string.connect_fail_switch_bluetooth_again);

                // Marking the dialog as cancelled stops a connect that has not started yet, and
                // makes onDestroy unbind the device.
                cancelled = true;
                dismissSafely();
            }
        }
    }
}

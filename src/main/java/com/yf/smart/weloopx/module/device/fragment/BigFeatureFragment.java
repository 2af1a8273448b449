/*
 * Shows the connected-device screen: a header with the device icon, id, connection text,
 * firmware-upgrade banner and settings button, above a grid of feature tiles that a
 * DeviceFeaturePresenter delivers through showFeatureList. Tapping a tile either opens that
 * feature's activity directly, or asks PermissionUtil for a permission group and opens the screen
 * later in onRequestResult, matched by the same request code. The presenter and the bus
 * subscription run while the fragment is resumed and visible to the user, and they stop on pause
 * or when it is hidden. Bus FirmwareUpgradeEvents and the connection state together decide whether
 * the upgrade banner appears. A FirmwareUpgradePresenter exists only on the alpha-server test
 * path; it is stopped before the upgrade or settings screen opens, and again on destroy.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.third.StatisticsActiveDisconnect;
import com.yf.smart.weloopx.module.device.activity.MoreProductActivity;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;
import com.yf.smart.weloopx.module.device.adapter.BigFeatureAdapter;
import com.yf.smart.weloopx.module.device.model.DeviceModel;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.module.device.module.alarm.AlarmClockActivity;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallActivity;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradePresenter;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeView;
import com.yf.smart.weloopx.module.device.module.reminder.activity.RemindersActivity;
import com.yf.smart.weloopx.module.device.module.setting.DeviceSettingActivity;
import com.yf.smart.weloopx.module.device.module.setting.DisturbActivity;
import com.yf.smart.weloopx.module.device.module.watchface.activity.NewWatchFaceActivity;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;
import com.yf.smart.weloopx.module.device.presenter.DeviceFeaturePresenter;
import com.yf.smart.weloopx.module.device.presenter.FeatureSettingView;
import com.yf.smart.weloopx.util.PermissionUtil;

import java.io.File;
import java.util.List;

import pl.peldavio.dgcam.CameraActivity;

public class BigFeatureFragment extends BaseFragment implements FeatureSettingView, FirmwareUpgradeView {
    private static final String TAG = "BigFeatureFragment";

    /**
     * Set in onAttach; used for intents, the adapter, toasts and the guide's inflater.
     */
    private Context context;
    private View rootView;
    private BigFeatureAdapter adapter;
    private DeviceFeaturePresenter presenter;
    private ImageView deviceIcon;
    private TextView deviceIdText;   //设备id
    private TextView deviceNameText;
    private TextView problemText;
    private ImageView settingIcon;
    private View upgradeLayout;
    private Button upgradeButton;

    /**
     * Timestamp of the previous tap on the device icon, compared against the next tap to detect
     * the rapid-tap gesture.
     */
    private long lastClickTime;
    private int clickCount;
    /**
     * The unbind confirmation dialog, kept so that a new request can cancel a copy that is still
     * showing before it builds another.
     */
    private AlertDialog dialog;
    /**
     * Visible only on the alpha test path; its text also serves as state, since the exact value
     * "upgrade..." marks a transfer in progress and blocks further clicks.
     */
    private TextView otaTestText;

    /**
     * The guide popup and its child views are built once, on the first showGuide call, and reused
     * by later calls.
     */
    private PopupWindow popupWindow;
    private View novicePopupView;
    private Button finishButton;
    private View personLayout;
    private ImageView arrow2Icon;
    private TextView desc2Text;
    private ImageView sleepMoonIcon;
    private TextView descText;
    private ImageView arrowIcon;

    /**
     * Non-null only when the alpha flag is set and the test firmware file exists; every use is
     * guarded by a null check.
     */
    private FirmwareUpgradePresenter upgradeController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the inflater does not apply the container's layout params to the root
        // view.
        rootView = inflater.inflate(R.layout.fragment_big_feature, null);
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_feature);
        adapter = new BigFeatureAdapter(context);
        gridView.setAdapter(adapter);
        // The presenter is created here, so setUserVisibleHint calls made before the view exists
        // find it null and do nothing; onResume starts it later if the fragment is visible.
        presenter = new DeviceFeaturePresenter();
        presenter.setView(this);
        gridView.setOnItemClickListener(itemClickListener);
        View deviceFrame = rootView.findViewById(R.id.device_header);

        deviceIcon = (ImageView) deviceFrame.findViewById(R.id.device_icon);
        // Tapping the icon rapidly more than eight times opens the diagnosis screen
        deviceIcon.setOnClickListener(v -> {
            // The gap is measured from the previous tap, not the first. A slow tap resets the
            // count to 1, and each tap within 500 ms adds one. The ninth tap of a quick run brings
            // the count to 9, which opens the screen and resets the count to 0.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                clickCount++;
                if (clickCount > 8) {
                    clickCount = 0;
                    startActivity(new Intent(context, ProblemDiagnosisActivity.class));
                }
            } else {
                clickCount = 1;
            }
            lastClickTime = System.currentTimeMillis();
        });
        deviceIdText = (TextView) deviceFrame.findViewById(R.id.device_id);
        deviceNameText = (TextView) deviceFrame.findViewById(R.id.device_name);

        //固件升级
        upgradeLayout = deviceFrame.findViewById(R.id.rlFirmwareUpgrade);
        upgradeButton = (Button) upgradeLayout.findViewById(R.id.btnFirmwareUpgrade);
        upgradeButton.setOnClickListener(v -> {
            if (upgradeController != null) {
                upgradeController.stop();
            }
            startActivity(new Intent(context, FirmwareUpgradeActivity.class));
        });


        problemText = (TextView) deviceFrame.findViewById(R.id.device_problem);
        problemText.setOnClickListener(v -> showUnbindDialog());
        settingIcon = (ImageView) deviceFrame.findViewById(R.id.ivSetting);
        settingIcon.setOnClickListener(v -> {
            // Settings open only in the protocolInstalled state; any other state shows a toast and
            // the screen stays where it is.
            if (DeviceManager.getInstance().getState() != ConnectionState.protocolInstalled) {
                showToast(R.string.base_settings_unused);
                return;
            }
            if (upgradeController != null) {
                upgradeController.stop();
            }
            startActivity(new Intent(context, DeviceSettingActivity.class));
        });

        // Test OTA entry, only on the alpha server and with a local firmware file present
        otaTestText = (TextView) deviceFrame.findViewById(R.id.ota_test);
        // The flag is read from app preferences and defaults to false, so normal builds hide the
        // label.
        if (AppPreferences.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false)) {
            // The test firmware is the fixed file a32_app.bin in the external storage root; when
            // it is absent the label stays hidden and no upgrade presenter is created.
            File upgradeFile = new File(Environment.getExternalStorageDirectory() + "/a32_app.bin");
            if (upgradeFile.exists()) {
                upgradeController = new FirmwareUpgradePresenter(this);
                upgradeController.start();
                otaTestText.setVisibility(View.VISIBLE);
                otaTestText.setText(DeviceManager.getInstance().getDeviceName());
                otaTestText.setOnClickListener(view -> {
                    // onTransferStarted sets exactly this string, so matching it means a transfer
                    // has already begun and a second upgrade is refused.
                    if (TextUtils.equals(otaTestText.getText().toString(), "upgrade...")) {
                        Toast.makeText(context, "upgrading...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    upgradeController.upgradeFromFile(upgradeFile);
                });

                // While disconnected, the label shows the literal text "null" in place of the
                // device name.
                if (!presenter.isConnected2()) {
                    otaTestText.setText("null");
                }
            } else {
                otaTestText.setVisibility(View.GONE);
            }
        } else {
            otaTestText.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        Logger.infoAndRecordAlt(TAG, "onResume");
        super.onResume();
        // Only the presenter and the bus registration depend on visibility; the upgrade-banner
        // check runs on every resume.
        if (getUserVisibleHint()) {
            presenter.start();
            BusProvider.getBus().register(this);
        }
        boolean canUpgradeFirmware = DeviceManager.getInstance().canUpgradeFirmware();
        updateUpgradeVisibility(canUpgradeFirmware);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
        presenter.stop();
    }

    @Override
    public void onDestroy() {
        Logger.infoAndRecordAlt(TAG, "onDestroy()");
        super.onDestroy();
        if (upgradeController != null) {
            upgradeController.stop();
            upgradeController = null;
        }

    }

    @Override
    public void onStop() {
        Logger.infoAndRecordAlt(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView the presenter is null, so only super records the hint. Hiding the
        // fragment stops the presenter but leaves the bus registered until onPause.
        if (presenter != null) {
            if (isVisibleToUser) {
                BusProvider.getBus().register(this);
                presenter.start();
            } else {
                presenter.stop();
            }
        }
    }

    @Override
    public void showFeatureList(final List<FeatureItem> featureItemList) {
        // The presenter may call back off the main thread, so all view changes are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DeviceModel deviceType = getDeviceType();
                Logger.info(TAG, " onFeatureListUpdated deviceType = " + deviceType.name() + ", featureItemList = " + featureItemList);
                // getDeviceType maps unknown types to DeviceModel.NULL. A model value of "NULL"
                // leaves the icon as it was, neither changing nor revealing it.
                if (!"NULL".equals(deviceType.getModel())) {
                    deviceIcon.setImageResource(deviceType.getIconFaceRes());
                    deviceIcon.setVisibility(View.VISIBLE);
                }

                String deviceName = presenter.getDeviceName();
                if (!TextUtils.isEmpty(deviceName)) {
                    // The id shown is the last word of the device name, placed after the localized
                    // id prefix; an empty name clears the field.
                    String id = DeviceUtils.getLastWord(deviceName);
                    deviceIdText.setText(getResources().getString(R.string.search_device_id) + id);

                } else {
                    deviceIdText.setText("");
                }

                // When connected, the icons are shown at full opacity, the status text gets the
                // model's display prefix, and the one-time permission request is made. Only the
                // disconnected branch hides the upgrade banner, because updateUpgradeVisibility
                // can only show it.
                if (presenter.isConnected2()) {
                    updateConnectedState(true);
                    deviceNameText.setText(getStringSafe(R.string.ble_connected));
                    deviceNameText.append(deviceType.getDisplayNamePrefix());
                    requestNotificationAccess();
                } else {
                    deviceNameText.setText(getStringSafe(R.string.ble_disconnect));
                    upgradeLayout.setVisibility(View.GONE);
                    updateConnectedState(false);
                }
                adapter.setData(featureItemList);
                // The presenter's first-launch hook runs only when there is at least one feature.
                if (featureItemList.size() > 0) {
                    presenter.onFirstLaunch();
                }
            }
        });
    }

    private void updateConnectedState(boolean connected) {
        // Disconnected styling dims the device icon to 40% and the settings icon to 30%.
        deviceIcon.setAlpha(connected ? 1f : 0.4f);
        settingIcon.setAlpha(connected ? 1f : 0.3f);
    }

    private void requestNotificationAccess() {
        // The permission request for group 4 is made once. The notified flag is set right after, so
        // later connected refreshes do not ask again.
        if (!(DailyDataManager.getInstance().isPermissionRequestNotified())) {
            PermissionUtil.requestPermissions(4, 1, BigFeatureFragment.this);
            DailyDataManager.getInstance().setPermissionRequestNotified(true);
        }
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            // Features that need a permission return early. Their screen is opened from
            // onRequestResult, using the same request code passed here.
            FeatureItem item = (FeatureItem) adapter.getItem(position);
            // Tiles that need no permission build an intent and share the single startActivity at
            // the end. Permission tiles map to request codes: camera 1, myCard 3, messagePush 4,
            // incomingCallIdentify 5. Unhandled features are logged and ignored.
            switch (item.getFeature()) {
                case firmwareUpgrade:
                    intent = new Intent(context, FirmwareUpgradeActivity.class);
                    break;
                case basicSettings:
                    intent = new Intent(context, DeviceSettingActivity.class);
                    break;
                case alarm:
                    intent = new Intent(context, AlarmClockActivity.class);
                    break;
                case antiDisturb:
                    intent = new Intent(context, DisturbActivity.class);
                    break;
                case myCard:
                    PermissionUtil.requestPermissionsForGroup(3, BigFeatureFragment.this);
                    return;
                case incomingCallIdentify:
                    PermissionUtil.requestPermissionsForGroup(5, BigFeatureFragment.this);
                    return;
                case messagePush:
                    PermissionUtil.requestPermissionsForGroup(4, BigFeatureFragment.this);
                    return;

                case camera:
                    PermissionUtil.requestPermissionsForGroup(1, BigFeatureFragment.this);
                    return;
                case scheduleRemind:
                    intent = new Intent(context, RemindersActivity.class);
                    break;
                case watchface:
                    intent = new Intent(context, NewWatchFaceActivity.class);
                    break;
                case diagnosis:
                    intent = new Intent(context, ProblemDiagnosisActivity.class);
                    // The diagnosis screen gets the presenter's device model under the extra
                    // "KEY_DEVICE_TYPE".
                    intent.putExtra("KEY_DEVICE_TYPE", presenter.getDeviceModel());
                    break;
                case moreProduct:
                    intent = new Intent(context, MoreProductActivity.class);
                    intent.putExtra("title", getStringSafe(R.string.device_weloop_product));
                    intent.putExtra("url", ApiUrls.getPartnerEquipListUrl().toString());
                    break;
                default:
                    Logger.error(TAG, "Can not handle feature " + item.getFeature());
                    return;
            }
            startActivity(intent);
        }
    };

    /**
     * Probes the default camera by opening it and writing back its own parameters; any exception
     * counts as unavailable. A camera that was opened is always released, so CameraActivity can
     * open it afterwards.
     */
    private boolean isCameraAvailable() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return isCanUse;
    }

    @Override
    public void onRequestResult(int requestCode, int grantStatus) {
        // For code 1 the camera is probed whatever the grant status; a failed probe sends the user
        // to the settings dialog. Only code 4 checks grantStatus, opening the white list only when
        // it is 0; codes 3 and 5 open their screens unconditionally.
        if (requestCode == 1) {
            if (isCameraAvailable()) {
                startActivity(new Intent(context, CameraActivity.class));
            } else {
                PermissionUtil.PermissionRequest request = PermissionUtil.createRequest(getActivity(), 1);
                PermissionUtil.showSettingsDialog((AppCompatActivity) context, request);
            }
        } else if (requestCode == 3) {
            startActivity(new Intent(context, VCardActivity.class));
        } else if (requestCode == 4) {
            if (grantStatus == 0) {
                startActivity(new Intent(context, WhiteListActivity.class));
            }
        } else if (requestCode == 5) {
            startActivity(new Intent(context, IncomingCallActivity.class));
        }
    }

    /**
     * Bus handler, active only while registered. Events posted elsewhere, such as the false event
     * from the unbind dialog, arrive here.
     */
    @Subscribe
    public void changeUpgradeState(FirmwareUpgradeEvent event) {
        boolean isCanUpgradeFirmware = event.isCanUpgradeFirmware();
        Logger.info(TAG, " changeUpgradeState() isCanUpgradeFirmware = " + isCanUpgradeFirmware);
        updateUpgradeVisibility(isCanUpgradeFirmware);
    }


    /**
     * Maps each listed presenter device type to the DeviceModel constant of the same name; any
     * other type becomes DeviceModel.NULL, which showFeatureList treats as unknown.
     */
    private DeviceModel getDeviceType() {
        DeviceModel deviceModel = null;
        switch (presenter.getDeviceType()) {
            case WN02B01:
                deviceModel = DeviceModel.WN02B01;
                break;
            case WN08B08:
                deviceModel = DeviceModel.WN08B08;
                break;
            case BN01L02:
                deviceModel = DeviceModel.BN01L02;
                break;
            case BN01SH02:
                deviceModel = DeviceModel.BN01SH02;
                break;
            case NOW2:
                deviceModel = DeviceModel.NOW2;
                break;
            case WELOOPXH3:
                deviceModel = DeviceModel.WELOOPXH3;
                break;
            case WELOOPHEY3S:
                deviceModel = DeviceModel.WELOOPHEY3S;
                break;
            case WELOOPNOW3:
                deviceModel = DeviceModel.WELOOPNOW3;
                break;
            case X9K:
                deviceModel = DeviceModel.X9K;
                break;
            case MyChery:
                deviceModel = DeviceModel.MyChery;
                break;
            default:
                deviceModel = DeviceModel.NULL;
                break;
        }
        return deviceModel;
    }

    /**
     * This can only make the banner visible. A false flag or a missing connection leaves it
     * unchanged, so hiding depends on showFeatureList's disconnected branch.
     */
    private void updateUpgradeVisibility(final boolean isCanUpgradeFirmware) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner needs both the upgrade flag and the protocolInstalled state.
                boolean isConnected = DeviceManager.getInstance().getState() == ConnectionState.protocolInstalled;
                if (isCanUpgradeFirmware && isConnected) {
                    upgradeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showUnbindDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        // The dialog is shown before its window content is replaced, so the confirm_dialog layout
        // takes the place of the default alert body, and the transparent background lets that
        // layout's own shape show.
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.setContentView(R.layout.confirm_dialog);
        }

        TextView title = (TextView) window.findViewById(R.id.rv_tv_title);
        title.setText(R.string.unbind_device);

        TextView content = (TextView) window.findViewById(R.id.rv_tv_msg);
        content.setText(R.string.disconnect_device_msg);

        TextView okButton = (TextView) window.findViewById(R.id.rv_tv_sure);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming disconnects through the presenter, then posts a
                // FirmwareUpgradeEvent(false) and a disconnect statistics event, then closes the
                // dialog.
                presenter.disconnectDevice();
                BusProvider.getBus().post(new FirmwareUpgradeEvent(false));
                BusProvider.getBus().post(new StatisticsActiveDisconnect());
                dialog.cancel();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.rv_tv_cancel);
        cancel.setText(getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    @Override
    public void showGuide(int featureFlag) {
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            novicePopupView = inflater.inflate(R.layout.ppw_device_novice_boot, null);
            finishButton = (Button) novicePopupView.findViewById(R.id.btnFinish);
            personLayout = novicePopupView.findViewById(R.id.llPerson);
            arrow2Icon = (ImageView) novicePopupView.findViewById(R.id.ivArrow2);
            desc2Text = (TextView) novicePopupView.findViewById(R.id.tvDesc2);
            sleepMoonIcon = (ImageView) novicePopupView.findViewById(R.id.ivSleepMoon);
            descText = (TextView) novicePopupView.findViewById(R.id.tvDesc);
            arrowIcon = (ImageView) novicePopupView.findViewById(R.id.ivArrow);
            popupWindow = new PopupWindow(novicePopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOutsideTouchable(false);
        }
        // The listener is reassigned on every call; it always dismisses the shared popup.
        finishButton.setOnClickListener(view -> popupWindow.dismiss());
        if (featureFlag == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
                }
            }, 600);
        } else if (featureFlag == 2) {
            sleepMoonIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            finishButton.setText(R.string.sleep_novice_boot_finish);
            personLayout.setVisibility(View.VISIBLE);
            arrow2Icon.setVisibility(View.VISIBLE);
            desc2Text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTip(String s) {

    }

    /**
     * Transfer progress is not displayed; the test label changes only at transfer start and at
     * finish.
     */
    @Override
    public void onTransferProgress(long total, long transferred) {

    }

    @Override
    public void onTransferStarted() {
        // The label exists only after onCreateView, and the update is posted because the upgrade
        // presenter may call from another thread.
        if (otaTestText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    otaTestText.setText("upgrade...");
                }
            });
        }
    }

    @Override
    public void onUpgradeFinished(boolean success, String newVersion) {
        Logger.info(TAG, "newVersion=" + newVersion);
        if (otaTestText != null) {
            runOnUiThread(() -> {
                // On success the label shows the new version. On failure it reverts to the device
                // name, which also clears the "upgrade..." text so the label can be clicked again.
                if (success) {
                    otaTestText.setText(newVersion);
                } else {
                    otaTestText.setText(DeviceManager.getInstance().getDeviceName());
                }
            });

        }
    }

    @Override
    public void showUpgradeDialog(boolean upgradable, boolean forceUpgrade, String newVersion, long fileSize, String changelog) {

    }

    @Override
    public void showDownloading() {

    }

    @Override
    public void onDownloadProgress(long total, long downloaded) {

    }

    @Override
    public void onDownloadError(int code, String message) {

    }

    @Override
    public void showPreparing() {

    }

    @Override
    public void onSyncMsgUploading(int type) {

    }

    @Override
    public void onSyncPosition(int pos) {

    }

    @Override
    public void onBatteryLow() {

    }
}

/*
 * Runs the firmware upgrade screen: it creates a FirmwareUpgradePresenter, asks it for the
 * version, and receives check, download, transfer, sync and finish results through the
 * FirmwareUpgradeView callbacks implemented here. Each callback posts its view changes with
 * runOnUiThread, so it can be invoked from any thread. Flags written by those callbacks and by the
 * progress button's click handler (checkSuccess, canUpgrade, upgradeFinished, autoUpgrade,
 * syncPending) decide what a tap does: close the screen, count hidden taps, show the app-update
 * dialog, or download. Back during a transfer asks for confirmation, and a matching dialog result
 * stops the transfer and closes the screen five seconds later.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.ProgressButton;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.view.DialogResult;
import com.yf.gattlib.view.FragmentEventHandler;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.dialog.MessageDialogs;
import com.yf.smart.weloopx.module.base.dialog.MessageOnlyDialog;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.presenter.DeviceFeaturePresenter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 固件更新Activity
 */

public class FirmwareUpgradeActivity extends BaseActivity implements FragmentEventHandler, ConfirmDialogFragment.ConfirmListener, FirmwareUpgradeView {

    private final String TAG = FirmwareUpgradeActivity.class.getSimpleName();

    /**
     * Set true in initUpgrader and false at the start of onDestroy; being static, it can be read
     * without a reference to the activity.
     */
    public static boolean isActivityAlive;

    /**
     * These view fields are filled by the xUtils injector in onCreate, so they are null until
     * x.view().inject(this) has run.
     */
    @ViewInject(R.id.title)
    RelativeLayout titleLayout;
    @ViewInject(R.id.tvTitle)
    TextView titleText;
    @ViewInject(R.id.btnLeft)
    AlphaImageView leftButton;
    @ViewInject(R.id.tvCurVersion)
    TextView currentVersionText;
    @ViewInject(R.id.ivDeviceType)
    ImageView deviceTypeImage;
    @ViewInject(R.id.tvNewVersion)
    TextView newVersionText;
    @ViewInject(R.id.tvMsg)
    TextView messageText;
    @ViewInject(R.id.tvWar)
    TextView warningText;
    @ViewInject(R.id.tvProgress)
    TextView progressText;
    @ViewInject(R.id.divide_center_line)
    View dividerLine;
    @ViewInject(R.id.pbProgresstest)
    ProgressButton progressButton;

    TranslateAnimation dividerAnimation;
    AlertDialog updateAppDialog;
    private FirmwareUpgradePresenter upgrader;

    /**
     * True only after a successful upgrade; a tap on the button then closes the screen.
     */
    private boolean upgradeFinished = false;
    /**
     * Set from the version check result; with canUpgrade it picks what a button tap does.
     */
    private boolean checkSuccess = false;
    private boolean canUpgrade = false;
    protected Handler handler = new Handler();

    /**
     * Counts taps while the check succeeded but no upgrade is needed; the fifth tap resets it and
     * forces a download.
     */
    private int clickCount = 0;
    /**
     * Set by every button tap and cleared by a successful upgrade; while set, a check result that
     * needs an upgrade starts the download without another tap.
     */
    private boolean autoUpgrade = false;
    /**
     * Set by every button tap and consumed by the first onSyncPosition call after it, so only that
     * call redraws the view; onUpgradeFinished clears it too.
     */
    private boolean syncPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_firware_upgrade);
        // Injection must come before initUpgrader, which calls progressButton.setMax, and before
        // initListeners and initViews, which use the injected views.
        x.view().inject(this);
        setStatusBarColor(R.color.bg_firmware_upgrade_title);
        Logger.error(TAG, "onCreate");
        // initUpgrader must run before initViews, because initViews asks the presenter whether an
        // upgrade is needed.
        initUpgrader();
        initListeners();
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yf.smart.weloop.action.FONT_RESTORE");
        // localReceiver is registered for the font-restore action on the local broadcast manager;
        // onDestroy unregisters it.
        BroadcastManager.getInstance().registerLocalReceiver(localReceiver, intentFilter);

        startDividerAnimation();
    }

    private void startDividerAnimation() {
        Display dispaly = getWindowManager().getDefaultDisplay();
        // Moves the divider vertically from half the screen height above its place to half below;
        // for example, on a 1920-pixel-high display it goes from -960 to +960 pixels.
        dividerAnimation = new TranslateAnimation(0, 0, 0 - dispaly.getHeight() * 0.5f, dispaly.getHeight() * 0.5f);
        dividerAnimation.setDuration(1000);
        // A repeat count of 100 gives 101 runs of one second each, about 101 seconds, unless a
        // check result stops it sooner.
        dividerAnimation.setRepeatCount(100);
        dividerAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
        // With fillAfter false, the line goes back to its layout position when the animation ends.
        dividerAnimation.setFillAfter(false);
        dividerLine.startAnimation(dividerAnimation);
    }

    private void stopDividerAnimation() {
        // Only acts once the animation has been created, and hides the line so it does not stay in
        // place after the scan stops.
        if (dividerAnimation != null) {
            dividerLine.clearAnimation();
            dividerLine.setVisibility(View.GONE);
        }
    }


    private void initListeners() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }

        });
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sets both flags before the branch below, even a tap that only closes
                // the screen.
                autoUpgrade = true;
                syncPending = true;
                // Branch order matters: a finished upgrade closes the screen, a successful check
                // with nothing to upgrade only counts taps, and any other case (failed check or
                // upgrade available) shows the app-update dialog when hasNewVersion() is true and
                // downloads otherwise.
                if (upgradeFinished) {
                    finish();
                } else if (checkSuccess && !canUpgrade) {
                    // Five clicks on the inactive button force a firmware download
                    clickCount++;
                    // For example, taps one to four only count, tap five resets the count to zero
                    // and downloads, and tap ten downloads again.
                    if (clickCount == 5) {
                        clickCount = 0;
                        upgrader.downloadFirmware();
                    }
                } else {
                    if (upgrader.hasNewVersion()) {
                        showUpdateAppDialog();
                    } else {
                        upgrader.downloadFirmware();
                    }
                }
            }


        });
    }

    @Override
    protected void onDestroy() {
        Logger.error(TAG, "onDestroy");
        isActivityAlive = false;
        super.onDestroy();
        // Stops the presenter started in initUpgrader after the activity's own teardown, then
        // drops the reference.
        upgrader.stop();
        upgrader = null;
        BroadcastManager.getInstance().unregisterLocalReceiver(localReceiver);
    }

    /**
     * 系统back键的监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackClick, but the method returns false for every key, so it
        // never reports the event as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
        }
        return false;
    }

    @Override
    public boolean onFragmentResult(String tag, DialogResult result) {
        // Only a result whose value is 36866 stops the transfer and shows the exit message; true
        // is returned for every result.
        if (result.getValue() == 36866) {
            upgrader.stopTransfer();
            final DialogFragment dialog = MessageOnlyDialog.showCancelable(getFragmentManager(), getString(R.string.exit_upgrading), false);
            // 5000 ms later the message dialog is dismissed and the activity finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss(dialog);
                    finish();
                }
            }, 5000);
        }
        return true;
    }

    @Override
    public void showTip(final String localVersion) {
        Logger.error(TAG, " localVersion = " + localVersion);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // trim strips outer whitespace from the prefix plus version; for example, a
                // trailing space in localVersion is dropped.
                currentVersionText.setText((getString(R.string.cur_firmware_version) + localVersion).trim());
            }
        });
    }

    @Override
    public void showPreparing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceTypeImage.setImageResource(getDeviceIconRes());
                newVersionText.setText(R.string.checking_version);
                messageText.setText("");
                // The button gets the no-update text but stays invisible and unclickable until the
                // check result arrives.
                progressButton.setText(getString(R.string.no_update));
                progressButton.setVisibility(View.INVISIBLE);
                progressButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.user_green_bg));
                progressButton.setBackgroundResource(R.drawable.selector_btn_gray_bg);
                progressButton.setClickable(false);
                progressText.setVisibility(View.GONE);
                warningText.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void showUpgradeDialog(final boolean success, final boolean isNeedUpgrade, final String newVersion, final long firmwareSizeInByte,
                                  final String newVersionTips) {
        Logger.info(TAG, " showCheckingResult() success = " + success + ", canUpgrade = " + isNeedUpgrade + ", newVersion = " + newVersion + ", firmwareSizeInByte = " + firmwareSizeInByte + ", newVersionTips = " + newVersionTips);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopDividerAnimation();
                // Both flags are stored first, so the button's click handler sees the latest check
                // result.
                checkSuccess = success;
                canUpgrade = isNeedUpgrade;
                deviceTypeImage.setVisibility(View.VISIBLE);
                deviceTypeImage.setImageResource(getDeviceIconRes());
                // A failed check only sets the version text; no event is posted, the DeviceManager
                // flag is left as it was, and the button keeps its earlier state.
                if (success) {
                    if (isNeedUpgrade) {
                        // The screen is kept on while an upgrade is pending; onUpgradeFinished
                        // clears the flag for either outcome.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        newVersionText.setText(getString(R.string.find_new_app_version_prefix) + newVersion);
                        messageText.setText(newVersionTips);
                        progressButton.setClickable(true);
                        progressButton.setVisibility(View.VISIBLE);
                        progressButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.user_green_bg));
                        progressButton.setBackgroundResource(R.drawable.upgrade_btn_bg);
                        progressButton.setText(getString(R.string.upgrade_right_now));
                        warningText.setVisibility(View.VISIBLE);
                        Logger.error(TAG, "isNeedAutoUpgrade= " + autoUpgrade);
                        // If the user has already tapped the button, a check result that needs an
                        // upgrade starts the download at once.
                        if (autoUpgrade) {
                            upgrader.downloadFirmware();
                        }
                    } else {
                        newVersionText.setText(R.string.lastest_firmware_version);
                        progressButton.setClickable(false);
                        progressButton.setVisibility(View.VISIBLE);
                    }
                    // Posted for every successful check and carries whether an upgrade is needed.
                    BusProvider.getBus().post(new FirmwareUpgradeEvent(isNeedUpgrade));
                    // The can-upgrade flag is kept set only while an upgrade is pending.
                    DeviceManager.getInstance().setCanUpgradeFirmware(isNeedUpgrade);
                } else {
                    newVersionText.setText(R.string.is_latest_version);
                }
            }
        });
    }

    @Override
    public void showDownloading() {
        Logger.info(TAG, " showDownloadingFirmware() ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newVersionText.setText(R.string.download_firmware);
                progressButton.setClickable(false);
                progressButton.startProgress();
            }
        });
    }

    @Override
    public void onDownloadProgress(final long total, final long current) {
        Logger.info(TAG, " downloadingFirmwareProgress() total = " + total + ", current = " + current);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setVisibility(View.VISIBLE);
                // The percentage is computed in long arithmetic before the cast; for example,
                // current 512 and total 2048 give 51200 / 2048 = 25. A total of zero makes the
                // division throw ArithmeticException.
                int curProgree = (int) (current * 100 / total);
                progressText.setText(curProgree + "%");
                progressButton.setProgress(curProgree);
            }
        });
    }

    @Override
    public void onDownloadError(int errCode, String message) {
        Logger.info(TAG, " showDownloadingFirmwareFailed() errCode = " + errCode + ", message = " + message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newVersionText.setText(R.string.firmware_download_failed);
                progressButton.setText(getString(R.string.download_again));
                progressButton.setClickable(true);
                // The button becomes clickable again, so the next tap reaches the click handler's
                // last branch and either retries the download or shows the app-update dialog.
                progressButton.stopProgress();
                progressButton.restoreText();
            }
        });

    }

    @Override
    public void onTransferStarted() {
        Logger.info(TAG, " showUpgradingView() ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newVersionText.setText(R.string.synchronizing_firmware_to_device);
                progressButton.setClickable(false);
                progressButton.setBackgroundResource(R.drawable.selector_btn_gray_bg);
                progressButton.startProgress();
                progressText.setVisibility(View.VISIBLE);
                // The shown percentage is reset to 0% for the transfer, replacing whatever the
                // download left.
                progressText.setText("0%");
            }
        });
    }

    @Override
    public void onSyncMsgUploading(final int resId) {
        Logger.info(TAG, " showSynchronizingData() msg = " + getString(resId));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newVersionText.setText(resId);
            }
        });
    }

    @Override
    public void onSyncPosition(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only the first sync position after a tap redraws the view and clears the flag;
                // later positions are ignored until the next tap.
                if (syncPending) {
                    newVersionText.setText(R.string.sync_device_data);
                    progressText.setVisibility(View.VISIBLE);
                    progressButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.user_green_bg));

                    progressButton.setBackgroundResource(R.drawable.selector_btn_gray_bg);
                    progressButton.setClickable(false);

                    progressText.setText(position + "%");
                    progressButton.startProgress();
                    progressButton.setProgress(position);
                    syncPending = false;
                }
            }
        });
    }

    @Override
    public void onTransferProgress(final long size, final long current) {
        Logger.info(TAG, " showUpgradingProgress() size = " + size + ", sent = " + current);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, size 1000 and current 250 give 25%. A size of zero makes the
                // division throw ArithmeticException.
                int curProgress = (int) (current * 100 / size);
                Logger.info(TAG, " curProgress = " + curProgress);

                // Once every byte is sent (size equals current), a loading overlay with blank text
                // covers the screen and the button is hidden until onUpgradeFinished calls
                // hideLoading.
                if (size == current) {
                    setLoadingText("");
                    showLoading();
                    progressButton.setVisibility(View.INVISIBLE);
                }
                progressText.setText(curProgress + "%");
                progressButton.setProgress(curProgress);
            }


        });
    }

    @Override
    public void onUpgradeFinished(final boolean success, final String newVersion) {
        Logger.info(TAG, " showUpgradingResult() success = " + success + ", newVersion = " + newVersion);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Set only on success, so a later tap closes the screen only after a successful
                // upgrade; after a failure the button stays clickable for a retry.
                upgradeFinished = success;
                progressButton.setClickable(true);
                // The old-firmware tip dialog is closed for either outcome.
                FirmwareOldTipDialog.dismissTip();
                progressText.setVisibility(View.INVISIBLE);
                progressButton.setBackgroundResource(R.drawable.selector_btn_green_bg);
                if (success) {
                    autoUpgrade = false;
                    progressButton.setText(getString(R.string.finish));
                    progressButton.stopProgress();
                    progressButton.restoreText();
                    progressButton.setVisibility(View.GONE);
                    newVersionText.setText(R.string.finish_upgrade_msg);
                    // The player releases itself when playback completes, through the listener
                    // that captures mp.
                    final MediaPlayer mp = MediaPlayer.create(FirmwareUpgradeActivity.this, R.raw.ota_finish);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mp.release();
                        }
                    });
                    // A successful upgrade posts the event with false, because no upgrade is
                    // pending any longer.
                    BusProvider.getBus().post(new FirmwareUpgradeEvent(false));
                    // Clears the can-upgrade flag that a pending upgrade set.
                    DeviceManager.getInstance().setCanUpgradeFirmware(false);
                } else {
                    progressText.setVisibility(View.GONE);
                    progressButton.setVisibility(View.VISIBLE);
                    progressButton.stopProgress();
                    progressButton.restoreText();
                    progressButton.setBackgroundResource(R.drawable.selector_btn_gray_bg);
                    progressButton.setClickable(true);
                    messageText.setText("");
                    progressButton.setText(getString(R.string.re_upgrade));
                    newVersionText.setText(R.string.upgrade_failed_msg);
                }
                // Runs for both outcomes; clearing syncPending keeps a stray sync callback from
                // redrawing the finished view.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                syncPending = false;
            }
        });
    }

    @Override
    public void onBatteryLow() {
        String okText = getString(R.string.ok);
        String batteryTip = getString(R.string.watch_ota_low_battery_tips);
        // The "battery" tag makes onConfirm finish the screen whichever answer is given.
        ConfirmDialogFragment.showWithRightText(getFragmentManager(), "battery", batteryTip, okText, false);
    }


    /**
     * 初始化固件升级组件
     */
    private void initUpgrader() {
        // The flag is set before the presenter starts, so it is already true when the version
        // request goes out.
        isActivityAlive = true;
        upgrader = new FirmwareUpgradePresenter(this);
        upgrader.start();
        // The version result comes back through showTip, showPreparing and showUpgradeDialog.
        upgrader.requestVersion(this);
        // A maximum of 100 matches the whole-number percentages the progress callbacks pass to
        // setProgress.
        progressButton.setMax(100);
    }

    /**
     * 初始化控件状态
     */
    private void initViews() {
        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.title_line).setVisibility(View.GONE);

        leftButton.setImageResource(R.drawable.back_black);
        leftButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.option_upgrade);

        // Hides the on-screen back arrow when an upgrade is required; the back key still reaches
        // onBackClick.
        if (upgrader.needsUpgrade()) {
            leftButton.setVisibility(View.INVISIBLE);
        }

        titleText.setTextColor(getResources().getColor(R.color.white));
        progressButton.setClickable(false);
        messageText.setMovementMethod(new ScrollingMovementMethod());

    }


    /**
     * A new DeviceFeaturePresenter is created on each call; device types not listed fall back to
     * the generic watch icon.
     */
    private int getDeviceIconRes() {
        DeviceFeaturePresenter presenter = new DeviceFeaturePresenter();
        Logger.info(TAG, " deviceType = " + presenter.getDeviceType().name());
        switch (presenter.getDeviceType()) {
            case WELOOPXH3:
            case WELOOPHEY3S:
                return R.drawable.firmware_upgrade_hey3;
            case WN02B01:
            case WN08B08:
                return R.drawable.firmware_upgrade_xh2;
            case NOW2:
                return R.drawable.firmware_upgrade_now2;

            case BN01L02:
            case BN01SH02:
            case X9K:
            case MyChery:
                return R.drawable.new_device_chery;
            case WELOOPNOW3:
                return R.drawable.firmware_upgrade_now3;
            default:
                return R.drawable.firmware_upgrade_watch;
        }
    }

    private void onBackClick() {
        // Confirmation is asked for only while a transfer runs; otherwise back closes the screen
        // at once.
        if (upgrader.isTransferring()) {
            showExitConfirm();
        } else {
            finish();
        }
    }

    private void showExitConfirm() {
        // The dialog is added under this activity's TAG through showFragment.
        showFragment(MessageDialogs.create(R.string.ota_exit_message), TAG);
    }

    private void showFragment(DialogFragment fragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(fragment, tag);
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // without an IllegalStateException, though the dialog may then be lost when the state is
        // restored.
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onConfirm(String tag, boolean ok) {
        // Only the battery dialog is acted on, and it finishes the screen whether ok is true or
        // false.
        if ("battery".equals(tag)) {
            finish();
        }
    }

    private void showUpdateAppDialog() {

        // A single dialog is created once and then reused for later taps.
        if (updateAppDialog == null) {
            updateAppDialog = new AlertDialog.Builder(this).create();
        }
        // show() comes first, then the custom layout replaces the window content on every call.
        updateAppDialog.show();
        Window window = updateAppDialog.getWindow();
        // A transparent background lets the custom layout's own shape show through.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.confirm_dialog_single_center);
        TextView title = (TextView) window.findViewById(R.id.rv_tv_title);
        title.setVisibility(View.GONE);
        TextView msg = (TextView) window.findViewById(R.id.rv_tv_msg);
        msg.setText(R.string.update_app_first);
        TextView ensure = (TextView) (window.findViewById(R.id.rv_tv_sure));
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
            }
        });
    }
}

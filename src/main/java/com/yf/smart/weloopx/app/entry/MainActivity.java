/*
 * Hosts the home screen: a ViewPager of four fragments behind a TabLayout whose custom tab views
 * are built here, and the device tab at index 2 gets its icon redrawn from the device model,
 * connection state and firmware-upgrade flag. On create it registers the event bus and a local
 * broadcast receiver, and starts a MainEntryPresenter that runs start-up checks and reports back
 * through the EntryView methods, which show toasts and dialogs. It also sets up the database,
 * crash reporting and analytics. Declining several of those dialogs calls runNextChecker so the
 * checks carry on. A watch-face path passed as the WF_PATH extra is parsed on a worker thread once
 * storage permissions are held, and onDestroy undoes the registrations made in onCreate.
 */
package com.yf.smart.weloopx.app.entry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.broadcast.ServiceChecker;
import com.yf.gattlib.notification.NLService;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.ActivityRegistry;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.entry.contract.EntryView;
import com.yf.smart.weloopx.app.entry.contract.MainEntryPresenter;
import com.yf.smart.weloopx.app.entry.contract.NotificationServiceDetector;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.ShareManager;
import com.yf.smart.weloopx.core.model.WeatherManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.event.CityChangeConfirmEvent;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.event.QueryVersionEvent;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.event.third.QqHealthOutOfDateRemindEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.event.DeviceSyncTask;
import com.yf.smart.weloopx.module.base.event.SyncManager;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.device.fragment.TabDeviceFragment;
import com.yf.smart.weloopx.module.device.module.watchface.activity.MyWatchFaceActivity;
import com.yf.smart.weloopx.module.goal.fragment.GoalFragment;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.fragment.PersonalFragment;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;
import com.yf.smart.weloopx.util.DbManager;
import com.yf.smart.weloopx.util.PermissionUtil;
import com.yf.smart.weloopx.util.RomUtils;
import com.yf.smart.weloopx.util.ShellPackageChecker;

import java.util.List;

/**
 * Main screen with bottom tabs for the daily, ranking, device and personal pages.
 */
public class MainActivity extends BaseActivity implements EntryView, PermissionUtil.PermissionCallback, ConfirmDialogFragment.ConfirmListener {
    /**
     * Tab order shared by position with tabTitles and tabIcons, so index 2 is the device tab;
     * setTabIcon and onKeyDown hard-code that index.
     */
    public static final Class[] fragmentClasses = {
            GoalFragment.class,
            SportFragment.class,
            TabDeviceFragment.class,
            PersonalFragment.class
    };

    private final String logTag = "MainActivity";

    private MainEntryPresenter presenter;

    private LayoutInflater inflater;

    /**
     * Zero-based index of the selected page, written only by setupTabs (to 0) and by
     * onPageSelected.
     */
    private int currentTab;

    private final int[] tabTitles = new int[]{
            R.string.daily,
            R.string.ranking,
            R.string.device_settings,
            R.string.me
    };
    /**
     * tab icon.
     */
    private final int[] tabIcons = new int[]{
            R.drawable.icon_chat,
            R.drawable.icon_contacts,
            R.drawable.icon_discover,
            R.drawable.icon_me
    };

    /**
     * Sized from tabTitles (four slots) and filled by createTabView during setupTabs; slots stay
     * null until then, which is why setTabIcon checks for null.
     */
    private ImageView[] tabIconViews = new ImageView[tabTitles.length];

    private ViewPager viewPager;

    private final int startPage = 1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupTabs, because setupTabs looks up the pager and tab
        // layout by id.
        setContentView(R.layout.activity_main);

        setupTabs();

        // Registering here lets the @Subscribe methods below receive events for the whole life of
        // the activity; onDestroy unregisters.
        BusProvider.getBus().register(this);

        final IntentFilter restoreFilter = new IntentFilter();
        restoreFilter.addAction("com.yf.smart.weloop.action.FONT_RESTORE");
        // The receiver is unregistered again in onDestroy, so it never outlives the activity.
        BroadcastManager.getInstance().registerLocalReceiver(localReceiver, restoreFilter);

        // The activity is passed both as the context and as the EntryView the presenter reports
        // to; the launch intent goes along as well.
        presenter = new MainEntryPresenter(this, this, getIntent());
        presenter.start();
        // Starts the first check; later checks are triggered again from onConfirm and from the
        // cancel buttons of the notification dialogs.
        presenter.runNextChecker();
        ActivityRegistry.getInstance().onMainCreated();

        // The database is opened on an AsyncTask so the UI thread does not wait on it.
        new InitDbTask().execute();
        SDKInitializer.initialize(getApplicationContext());

        PermissionUtil.requestPermissionsForGroup(2, this);

        UserReaderEntity userReaderEntity = UserManager.getInstance().getUserReader();
        // With no user record, crash reports are tagged with the id "0"; otherwise the user's
        // mobile number is used.
        if (userReaderEntity == null) {
            CrashReport.setUserId(this, "0");
        } else {
            CrashReport.setUserId(this, userReaderEntity.getMobile());
        }

        Beta.checkUpgrade(false, false);
        UMConfigure.init(this, 1, null);
        UMConfigure.setEncryptEnabled(true);

        // The REDDOT flag is reset to 0 on every create and set to 1 by onQueryVersion; commit
        // writes it synchronously before the method continues.
        SharedPreferences sharedPreferences = getSharedPreferences("REDDOT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("reddot", 0);
        editor.commit();

        // The notification-access prompt is shown at the end of creation only when the listener is
        // not enabled.
        if (!NotificationServiceDetector.isListenerEnabled(getApplicationContext())) {
            showNotificationPermissionTip();
        }
    }

    private void setupTabs() {
        inflater = LayoutInflater.from(this);

        viewPager = (ViewPager) findViewById(R.id.contentPanel);
        // The adapter is built on the platform fragment manager, the same one the dialogs in this
        // class use.
        viewPager.setAdapter(new HomePagerAdapter(getFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per adapter page, and the loop below replaces each
        // tab's view with a custom icon-and-title view.
        tabLayout.setupWithViewPager(viewPager);

        currentTab = 0;
        View currentTabView = null;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt can return null, so such a tab is skipped and gets no custom view.
            if (tab == null) continue;

            final View tabView = createTabView(i);
            tab.setCustomView(tabView);
            if (i == 0) {
                currentTabView = tabView;
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The field is updated before the event is posted, so subscribers that call
                // getCurrentTab see the new index.
                currentTab = i;

                Logger.info(logTag, " BottomTabLayout onTabChanged() mTabId = " + currentTab);

                BusProvider.getBus().post(new MainTabSelectEvent(currentTab));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // This local copy shadows the currentTab field, so inside the Runnable the name means the
        // first tab's view, not the index.
        final View currentTab = currentTabView;
        // The work is posted so it runs after the tab layout has been attached and laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (currentTab != null) {
                    currentTab.setSelected(true);
                }

                // When launched from the account-info registration screen, the pager jumps
                // straight to page 2, the device tab.
                if (getIntent().getBooleanExtra("key_from_register_account_info_activity", false)) {
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }

    /**
     * get Current tab.
     *
     * @return index of the selected tab
     */
    public int getCurrentTab() {
        // Reflects the last page reported by onPageSelected, or 0 before any page change.
        return currentTab;
    }

    private View createTabView(@IntRange(from = 0, to = 3) int position) {
        // Inflated with no parent, so the tab sets the layout params later; a position outside 0
        // to 3 would overrun the four-entry arrays.
        final View view = inflater.inflate(R.layout.item_home_tab, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(tabIcons[position]);
        final TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(tabTitles[position]);
        // The icon view is kept so updateDeviceIcon can swap the device tab's picture later.
        tabIconViews[position] = imageView;
        return view;
    }

    @Override
    public void showIncompleteUserInfo() {
        showToastAndDismiss(R.string.user_info_is_not_complete);
        startActivity(new Intent(MainActivity.this, RegisterAccountInfoActivity.class));
        // Finishing removes the main screen, so the user cannot come back to it without completing
        // the account info.
        finish();
    }

    @Override
    public void openWatchFace() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        // A connection is required first; after that, only the two models checked below open the
        // watch-face screen.
        if (!deviceManager.getState().isConnected()) {
            showToastAndDismiss(R.string.make_sure_connect_device);
        } else if (DeviceModel2.WELOOPXH3 == deviceManager.getDeviceModel() || DeviceModel2.WELOOPHEY3S == deviceManager.getDeviceModel()) {
            startActivity(new Intent(this, MyWatchFaceActivity.class));
        } else {
            showToastAndDismiss(R.string.unsupport_watch_face);
        }
    }

    @Override
    public void showDeviceDamaged() {
        showToastAndDismiss(R.string.device_is_damage);
    }

    @Override
    public void showInvalidWatchFace() {
        showToastAndDismiss(R.string.invalid_watch_face);
    }

    @Override
    public void showMagicMismatch() {
        showToastAndDismiss(R.string.magic_miss_match);
    }

    @Override
    public void onConfirm(String tag, boolean isConfirmed) {
        // Dispatches on the dialog tag; only this tag is compared ignoring case, the others must
        // match exactly.
        if ("qq_out_of_date".equalsIgnoreCase(tag)) {
            if (!isConfirmed) {
                // Declining re-authorization opens the QQ sport screen with the out-of-date flag
                // instead of starting a new login.
                Intent intent = new Intent(this, QqSportActivity.class);
                intent.putExtra("is_out_of_date", true);
                startActivity(intent);
            } else {
                presenter.startQqHealthLogin();
            }
        } else if ("cp".equals(tag)) {
            if (isConfirmed) {
                startActivity(new Intent(Intent.ACTION_VIEW, ApiUrls.getAppIndexUrl().build()));
            } else {
                // Declining lets the presenter move on to its next start-up check.
                presenter.runNextChecker();
            }
        } else if ("ee".equals(tag)) {
            if (isConfirmed) {
                Uri.Builder builder = ApiUrls.getHelp634Url();
                // The upper-cased device model is added as a query parameter so the help page can
                // be matched to the phone.
                builder.appendQueryParameter("phoneModel", Build.MODEL.toUpperCase());
                Uri uri = builder.build();
                Logger.error("SettingsChecker ", uri.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                presenter.runNextChecker();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, such as handleLoginResult and
        // onPresenterIdle in onResume, read the new extras.
        setIntent(intent);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String WF_PATH = "WF_PATH";
            String path = bundle.getString(WF_PATH);
            if (!TextUtils.isEmpty(path)) {
                // The extra is removed before importing; otherwise onPresenterIdle, run from the
                // onResume that follows, would import the same file a second time.
                getIntent().removeExtra(WF_PATH);
                importFromPath(path);
            }
        }
    }

    private void importFromPath(final String path) {
        Log.e(logTag, " ..........getPath = " + path);

        // Both read and write storage permissions must be held; if either is missing, the settings
        // dialog is shown and nothing is imported.
        if (!PermissionUtil.hasAllPermissions(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
            PermissionUtil.showSettingsDialog(this, PermissionUtil.createRequest(this, 3));
        } else {
            // Parsing runs on a new plain thread so the file work stays off the UI thread; results
            // come back through the presenter.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    presenter.parseWatchface(path);
                }
            }).start();
        }
    }


    /**
     * A watch-face file the app was opened with (WF_PATH from the splash) is imported once the
     * start checks are idle.
     */
    private void onPresenterIdle() {
        // Reads the same WF_PATH extra as onNewIntent and removes it before importing, so each
        // path is imported only once.
        final String path = getIntent().getStringExtra("WF_PATH");
        if (!TextUtils.isEmpty(path)) {
            getIntent().removeExtra("WF_PATH");
            importFromPath(path);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the main screen and
        // its state stay alive.
        moveTaskToBack(true);
    }

    private void handleLoginResult() {
        final Intent intent = getIntent();
        // Returns early when there is no intent or no extras; this method runs on every onResume.
        if (intent == null) return;
        final Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        String loginResult = bundle.getString("login_result");
        String loginMsg = bundle.getString("login_msg");
        final String from = bundle.getString("FROM");
        boolean isFromQqHealth = "qqhealth".equalsIgnoreCase(from);

        // When the FROM extra equals qqhealth (ignoring case), a device sync task is submitted to
        // the SyncManager.
        if (isFromQqHealth) {
            SyncManager.getInstance().submit(new DeviceSyncTask());
        }

        Logger.error(logTag, " bundle isFromQqHealth = " + isFromQqHealth);

        if ("2020".equals(loginResult)) { // server maintain.
            showServerMaintainDialog(loginMsg);
        }
    }

    @Subscribe
    public void onCityChangeConfirm(CityChangeConfirmEvent event) {
        // Work is moved onto the UI thread before the activity is started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WeatherManager weatherManager = WeatherManager.getInstance();
                final String cityName = weatherManager.getLastCity();
                // With no stored city the event is ignored and no tip screen is shown.
                if (TextUtils.isEmpty(cityName)) return;
                Intent intent = new Intent(MainActivity.this, CityChangeTipActivity.class);
                intent.putExtra("city_name", cityName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showServerMaintainDialog(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced; getWindow can return null, in
        // which case the method stops and the dialog stays plain.
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) return;
        // A color of 0 is fully transparent, so only the custom layout's own background is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.dialog_only_confirm);
        String serverMaintainTips = getString(R.string.server_maintain);

        final TextView title = (TextView) window.findViewById(R.id.rv_tv_title);
        title.setText(serverMaintainTips);

        final TextView sure = (TextView) window.findViewById(R.id.rv_tv_sure);
        sure.setText(getString(R.string.sure));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        final TextView serverMaintain = (TextView) window.findViewById(R.id.rv_tv_msg);
        // With an empty or null message, the body repeats the generic maintenance text that is
        // also used as the title.
        if (TextUtils.isEmpty(msg)) {
            serverMaintain.setText(serverMaintainTips);
        } else {
            serverMaintain.setText(msg);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.info(logTag, "Main onDestroy");
        // Teardown mirrors onCreate: receiver, presenter, then the bus, all before the superclass
        // call.
        BroadcastManager.getInstance().unregisterLocalReceiver(localReceiver);
        presenter.stop();
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // The version callback is registered before super.onResume, on every resume.
        presenter.registerVersionCallback();

        super.onResume();
        Logger.infoAndRecordAlt(logTag, "Main onResume");
        // The login extras are read on each resume from whatever intent is current, including one
        // set by onNewIntent.
        handleLoginResult();

        ShareManager.getInstance().refreshGrayList();

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.onResume(this);

        // A pending watch-face import runs here only when the presenter reports no resource update
        // is needed.
        if (!presenter.isResourceUpdateNeeded()) {
            onPresenterIdle();
        }

        MainService.startDelayed(this, true, 0L);
    }


    @Override
    protected void onStop() {
        Logger.infoAndRecordAlt(logTag, " onStop");
        super.onStop();
    }

    @Override
    public void onResult(int permissionRequestType, int PermissionResult) {
        // Only logs; permission results for group 2 trigger no further action here.
        Logger.info(logTag, "onPermissionsGranted");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] possibles, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, possibles, results);
    }

    @Subscribe
    public void onQqHealthOutOfDate(QqHealthOutOfDateRemindEvent event) {
        // The answer comes back through onConfirm under the tag qq_out_of_date.
        ConfirmDialogFragment.showWithButtonTexts(getFragmentManager(), "qq_out_of_date",
                getString(R.string.qq_health_out_date_dialog), getString(R.string.authorize),
                getString(R.string.cancel), R.layout.confirm_gray_dialog1);
    }


    /**
     * Updates the device tab icon for the given model and upgrade state.
     *
     * @param deviceModel device model.
     * @param canUpgrade  whether a new firmware version is available.
     */
    @Override
    public void onDeviceState(DeviceModel2 deviceModel, final ConnectionState state, final boolean canUpgrade) {
        // The NLService running state is written to the record log each time the device state is
        // reported.
        Logger.info(logTag, " showDeviceState() canUpgrade = " + canUpgrade);
        Logger.writeRecord("  NLService is running ? = " + ServiceChecker.isServiceRunning(this, NLService.class.getName()));


        // The can-upgrade flag is set exactly when a firmware upgrade is available and cleared
        // otherwise, so this call also clears a previous setting.
        DeviceManager.getInstance().setCanUpgradeFirmware(canUpgrade);
        // The icon is recomputed from the model and flag just stored; updateDeviceIcon also checks
        // the live connection state.
        updateDeviceIcon(deviceModel, canUpgrade);
    }


    @Override
    public void showSettingsIncorrectDialog() {
        // The answer comes back through onConfirm under the tag ee.
        ConfirmDialogFragment.showWithButtonTexts(getFragmentManager(), "ee",
                getString(R.string.settings_incorrect_detail),
                getString(R.string.cancel),
                getString(R.string.more_help),
                R.layout.error_exit_gray_dialog
        );
    }

    @Override
    public void showFirmwareUpgradeDialog() {
        com.yf.smart.weloopx.module.device.module.firmware.FirmwareExceptionTipDialog.show(getFragmentManager());
    }

    @Override
    public void showFirmwareNoticeDialog() {
        com.yf.smart.weloopx.module.device.module.firmware.FirmwareOldTipDialog.show(getFragmentManager());
    }

    /**
     * Asks the user to grant notification access.
     */
    @Override
    public void showNotificationPermissionTip() {
        // Built the same way as the maintenance dialog: shown first, then filled with a custom
        // layout on a transparent background.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.confirm_dialog);

        final TextView titleView = (TextView) window.findViewById(R.id.rv_tv_title);
        titleView.setText(getString(R.string.access_notification_tips_title));

        final TextView contentView = (TextView) window.findViewById(R.id.rv_tv_msg);
        contentView.setText(getString(R.string.access_notification_tips));

        // rv_tv_sure
        final TextView sureView = (TextView) window.findViewById(R.id.rv_tv_sure);
        sureView.setOnClickListener(view -> {

            try {
                final Intent addIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                final PackageManager packageManager = getPackageManager();
                // If no activity handles the notification-listener settings action, the intent is
                // switched to accessibility settings.
                final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(addIntent, 0);
                if (resolveInfos.size() <= 0) {
                    addIntent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                }

                // Request code 1 goes to onActivityResult, which only forwards to the superclass.
                startActivityForResult(addIntent, 1);
            } catch (Exception e) {
                // A failed launch is only logged; the finally block still closes the dialog.
                Logger.error(logTag, "showNotificationPermissionTip, exception = " + e);
            } finally {
                // The dialog closes on success and on failure, but only the cancel button moves
                // the presenter to its next check.
                dialog.cancel();
            }
        });

        // rv_tv_cancel
        final TextView cancelView = (TextView) window.findViewById(R.id.rv_tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Cancelling lets the presenter run its next start-up check.
                presenter.runNextChecker();
            }
        });
    }

    /**
     * Tells the user that notification push is not working.
     */
    @Override
    public void showNotificationInvalidTip() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.confirm_dialog);

        final TextView titleView = (TextView) window.findViewById(R.id.rv_tv_title);
        titleView.setText(getString(R.string.access_notification_tips_title));

        final TextView contentView = (TextView) window.findViewById(R.id.rv_tv_msg);
        contentView.setText(getString(R.string.notification_push_invalid));

        // rv_tv_sure
        final TextView sureView = (TextView) window.findViewById(R.id.rv_tv_sure);
        sureView.setText(R.string.understanding_details);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Opens the problem-diagnosis screen with KEY_SHOW_NOTIFICATION set to true.
                    final Intent addIntent = new Intent(MainActivity.this, ProblemDiagnosisActivity.class);
                    addIntent.putExtra("KEY_SHOW_NOTIFICATION", true);
                    startActivity(addIntent);
                } catch (Exception e) {
                    Logger.error(logTag, "showNotificationInvalidTip, exception = " + e);
                } finally {
                    dialog.cancel();
                }
            }
        });

        // rv_tv_cancel
        final TextView cancelView = (TextView) window.findViewById(R.id.rv_tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // As in showNotificationPermissionTip, only cancelling advances the presenter's
                // check chain.
                presenter.runNextChecker();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onChangeFirmwareUpgradeState(FirmwareUpgradeEvent upgradeEvent) {
        Logger.info(logTag, " onChangeFirmwareUpgradeState() isCanUpgradeFirmware = " + upgradeEvent.isCanUpgradeFirmware());
        // The event carries only the upgrade flag, so the current model is read from
        // DeviceManager.
        updateDeviceIcon(DeviceManager.getInstance().getDeviceModel(), upgradeEvent.isCanUpgradeFirmware());
    }

    private void updateDeviceIcon(DeviceModel2 deviceModel, final boolean canUpgrade) {
        // Only the protocolInstalled state counts as connected, so the new-version icon needs both
        // that state and canUpgrade; for example, a WELOOPXH3 in another state with canUpgrade
        // true still gets icon_watch_normal.
        final boolean isConnected = DeviceManager.getInstance().getState() == ConnectionState.protocolInstalled;
        final boolean hasNewVersion = isConnected && canUpgrade;
        final int resource;
        // Watch-type models get the watch icons, the models in the second group get the now icons,
        // and any other model falls back to icon_discover, the tab's initial icon.
        switch (deviceModel) {
            case WN02B01:
            case WN08B08:
            case WELOOPXH3:
            case WELOOPHEY3S:
            {
                if (hasNewVersion) {
                    resource = R.drawable.icon_watch_new_version;
                } else {
                    resource = R.drawable.icon_watch_normal;
                }
            }
            break;
            case BN01L02:
            case BN01SH02:
            case NOW2:
            case X9K:
            case WELOOPNOW3:
            case MyChery:
            {
                if (hasNewVersion) {
                    resource = R.drawable.icon_now_new_version;
                } else {
                    resource = R.drawable.icon_now_normal;
                }
            }
            break;
            default: {
                resource = R.drawable.icon_discover;
            }
        }

        setTabIcon(resource);
    }

    private void setTabIcon(@DrawableRes final int resource) {
        // Posting to the UI thread lets bus handlers and presenter callbacks on other threads call
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Slot 2 is the device tab's icon; it is null until setupTabs has built the tab
                // views.
                final ImageView imageView = tabIconViews[2];
                if (imageView == null) return;
                imageView.setImageResource(resource);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume and delete keys return false right away, so they skip both the device-tab
        // handling and the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return false;
        }
        // on the device tab the key is consumed and the tab's fragment is reset
        Boolean goBackPressed = false;
        // On the device tab every other key, including back, is consumed here and super.onKeyDown
        // is skipped.
        if (currentTab == 2) {
            goBackPressed = true;
            BusProvider.getBus().post(new ReplaceFragmentEvent(""));
        }

        return goBackPressed || super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onQueryVersion(QueryVersionEvent event) {
        Logger.infoAndRecordAlt("thtest", "onQueryVersion success");
        SharedPreferences sharedPreferences =
                getSharedPreferences("REDDOT", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Sets the REDDOT flag to 1, the opposite of the reset in onCreate, before the update
        // prompt is shown.
        editor.putInt("reddot", 1);
        editor.commit();
        showAppUpdateDialog();
    }

    private void showAppUpdateDialog() {
        Log.d("thtest", " showApplicationCanUpdate()");
        // Unlike the other dialogs here, the window is used without a null check.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.comfirm_tomarket_dialog);
        TextView msg = (TextView) window.findViewById(R.id.rv_tv_msg);
        msg.setText(R.string.detect_app_version_update);
        TextView update = (TextView) window.findViewById(R.id.rv_tv_sure);
        TextView unUpdate = (TextView) window.findViewById(R.id.rv_tv_cancel);
        update.setText(R.string.update_now);
        unUpdate.setText(R.string.unupdate);
        unUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both ROM checks, and otherwise an installed app-market package, lead to
                // openMarket; with none of them the browser download page is opened.
                if (RomUtils.isHuaweiRom()) {
                    String packageName = "com.huawei.appmarket";
                    openMarket(getApplicationContext(), packageName);
                } else if (RomUtils.isHonorRom()) {
                    String packageName = "com.huawei.appmarket";
                    openMarket(getApplicationContext(), packageName);
                } else {
                    if (ShellPackageChecker.isThirdPartyPackageInstalled(getApplicationContext(), "com.huawei.appmarket")) {
                        String packageName = "com.huawei.appmarket";
                        openMarket(getApplicationContext(), packageName);
                    } else {
                        openBaiduMobileDownload();
                    }
                }
            }
        });
    }

    public void openMarket(Context context, String packageName) {
        // The URI is built from the context's own package name, so the market shows this app's
        // details page.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the caller passes the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any launch failure, for example when no market app handles the URI, is caught and
            // only its stack trace is printed.
            context.startActivity(intent);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void openBaiduMobileDownload() {
        Uri uri = Uri.parse("https://mobile.baidu.com/item?docid=25101241&source=mobres&from=1010680m");
        // Opens the fixed download page in whatever app handles an https view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Subscribe
    public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
    }


    /**
     * Runs DbManager.init off the UI thread; the result is always null and no onPostExecute is
     * defined.
     */
    private class InitDbTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... values) {
            try {
                DbManager.init(getApplication());
                // Logs whether the call database opened, as a check after init.
                Logger.info(logTag, " call db is open = " + DbManager.getInstance().getDatabase("newCall.db").isOpen());
            } catch (Exception e) {
                // A failed init is only printed, and the activity carries on without a retry.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            return null;
        }
    }
}

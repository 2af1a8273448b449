/*
 * Shows the connected device's settings as a sectioned RecyclerView list and routes taps, dialog
 * answers, activity results and bus events to a DeviceFeaturePresenter. The presenter reports
 * features through onFeaturesLoaded and updateFeature. buildItemInfo turns each FeatureItem into
 * an ItemInfo carrying its section, row type, labels and colors, and the adapter is then updated
 * on the UI thread. Confirmation dialogs are shown under a string tag, and onConfirm dispatches on
 * that tag when the user answers. Screens opened for a result use request codes 1, 2, 3 and 4, and
 * onActivityResult acts on 1, 2 and 4. The fragment stays registered on the event bus from view
 * creation until onDestroy.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.notification.PackageFilter;
import com.yf.gattlib.notification.PhonecallReceiver;
import com.yf.gattlib.notification.SmsReceiver;
import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.event.ChoiceWearModelEvent;
import com.yf.smart.weloopx.event.FinishDeviceSettingEvent;
import com.yf.smart.weloopx.event.LocationCityEvent;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.event.SyncWeatherSwitchEvent;
import com.yf.smart.weloopx.event.third.StatisticsResetDevice;
import com.yf.smart.weloopx.module.base.address.SelectCityActivity;
import com.yf.smart.weloopx.module.base.dialog.ChoiceWearModelFragment;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.dialog.MessageOnlyDialog;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.activity.ChoiceMediaPlayerActivity;
import com.yf.smart.weloopx.module.device.activity.PlayWristbandActivity;
import com.yf.smart.weloopx.module.device.activity.ScanIdActivity;
import com.yf.smart.weloopx.module.device.activity.SedentaryReminderActivity;
import com.yf.smart.weloopx.module.device.fragment.BackLightFragment;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.device.module.setting.adapter.FeatureAdapter;
import com.yf.smart.weloopx.module.device.module.setting.adapter.ItemInfo;
import com.yf.smart.weloopx.module.device.module.setting.adapter.SectionDividerDecoration;
import com.yf.smart.weloopx.module.device.module.setting.adapter.SettingLevel;
import com.yf.smart.weloopx.module.device.module.setting.adapter.SettingOptionType;
import com.yf.smart.weloopx.module.device.module.setting.feature.BaseFeatureView;
import com.yf.smart.weloopx.module.device.module.setting.feature.DeviceFeaturePresenter;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;
import com.yf.smart.weloopx.module.login.activity.AboutUsActivity;
import com.yf.smart.weloopx.module.weather.WeatherModel;
import com.yf.smart.weloopx.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view. Callbacks that touch the adapter or the loading dialog post
 * their work with runOnUiThread, so they can be called from any thread.
 */
public class BaseFeatureFragment extends BaseFragment implements ConfirmDialogFragment.ConfirmListener,
        BaseFeatureView {

    private static final String TAG = "BaseFeatureFragment";
    /**
     * Dialog tags: each one is passed to ConfirmDialogFragment.showWithTitle and matched in
     * onConfirm to decide what the user's answer does.
     */
    private static final String TAG_RESTART_DEVICE = "restartDevice";
    private static final String TAG_RESET_DEVICE = "resetDevice";
    private static final String TAG_WEATHER_CONFIRM = "weatherConfirm";
    private static final String TAG_RUNNING_TRACK = "runningTrack";
    private static final String TAG_TRACK_LOCATION = "trackLocation";
    private static final String TAG_LANDSCAPE_DISPLAY = "landscapeDisplay";
    private static final String TAG_GESTURE_LIGTHT = "TAG_GESTURE_LIGTHT";

    /**
     * Created in onAttach and given this view in onCreateView. onResume, onPause and
     * setUserVisibleHint start and stop it.
     */
    private DeviceFeaturePresenter presenter;
    private FeatureAdapter adapter;
    /**
     * The loading dialog now on screen, or null. showProgressDialog replaces it and
     * hideProgressDialog clears it.
     */
    private DialogFragment progressDialog;

    /**
     * Written by setGestureLight just before its dialog opens, and read by onConfirm when the user
     * accepts.
     */
    private boolean gestureLightEnabled = false;
    /**
     * These colors are resolved once in onAttach, so buildItemInfo can use them for every row
     * without looking up resources each time.
     */
    private int mainTextColor;
    private int redColor;
    private int greenColor;
    private int grayColor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because the presenter is created here, any setUserVisibleHint call that arrives before
        // attach finds it null and skips it.
        presenter = new DeviceFeaturePresenter();
        mainTextColor = getResources().getColor(R.color.item_txt_main);
        redColor = getResources().getColor(R.color.base_setting_red);
        greenColor = getResources().getColor(R.color.green);
        grayColor = getResources().getColor(R.color.text_gray2);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // The view is set here so the presenter has it before onResume can start it.
        presenter.setView(this);
        // Inflated with a null parent, so the layout's root is the RecyclerView itself and the
        // inflater does not attach it.
        RecyclerView view = (RecyclerView) paramLayoutInflater.inflate(R.layout.fragment_base_feature, null);
        view.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(getActivity()));
        adapter = new FeatureAdapter(getActivity(), presenter);
        view.setAdapter(adapter);
        final Resources res = getResources();
        // Dividers are drawn with the device_bg_gray color, using separate heights for gaps
        // between items and gaps between sections.
        SectionDividerDecoration decoration = new
                SectionDividerDecoration(new ColorDrawable(res.getColor(R.color.device_bg_gray)),
                res.getDimensionPixelSize(R.dimen.base_feature_item_divider_height),
                res.getDimensionPixelSize(R.dimen.base_feature_section_divider_height));
        view.addItemDecoration(decoration);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // only between those two points.
        BusProvider.getBus().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the device has disconnected, the host activity is closed and the early return keeps
        // the presenter from starting.
        boolean disconnected = DeviceManager.getInstance().getState().isDisconnected();

        if (disconnected) {
            getActivity().finish();
            return;
        }

        if (presenter != null) {
            // The fragment can resume while it is not visible to the user. The presenter runs only
            // while the visible hint is true.
            if (getUserVisibleHint()) {
                presenter.start();
            } else {
                presenter.stop();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the presenter each time the fragment leaves the foreground; onResume restarts it
        // if the fragment is visible.
        presenter.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (presenter != null) {
            if (isVisibleToUser) {
                presenter.start();
            } else {
                presenter.stop();
            }
        }
    }

    @Override
    public void onFeaturesLoaded(List<FeatureItem> items) {
        final List<ItemInfo> itemInfos = new ArrayList<>();
        for (FeatureItem item : items) {
            itemInfos.add(buildItemInfo(item));
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.replaceItems(itemInfos);
            }
        });
    }

    @Override
    public void updateFeature(FeatureItem item) {
        final ItemInfo itemInfo = buildItemInfo(item);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateItem2(itemInfo);
            }
        });
    }

    /**
     * Each row starts with the default name, value and message colors. The cases below set
     * section, row type and text, and some override colors. A feature with no case keeps only
     * those defaults.
     */
    private ItemInfo buildItemInfo(FeatureItem item) {
        ItemInfo info = new ItemInfo().setFeatureItem(item);
        info.setNameColor(mainTextColor)
                .setMoreValueColor(greenColor)
                .setMsgColor(grayColor);
        switch (item.getFeature()) {
            // Message res id -1 is used here, and the time range text from getAntiDisturbText is
            // supplied as the message content instead.
            case antiDisturb:
                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.night_anti_disturb)
                        .setMessageResId(-1)
                        .setMsgContent(getAntiDisturbText())
                        .setShowTitle(true)
                        .setShowSet(true);
                break;
            case messageLight:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle)
                        .setNameResId(R.string.real_time_display);
                break;
            case scanId:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.text)
                        .setNameResId(R.string.scan_id);
                break;
            case backLight:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.more)
                        .setNameResId(R.string.back_light)
                        .setMoreValue(backLightText((LightModeWithAuto) item.getValue()));
                break;
            case highLight:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.high_light)
                        .setMessageResId(R.string.high_light_message);
                break;
            case wearMode:
                // Vertical right hand counts as right hand. Every other value, null included,
                // shows the left-hand label; for example verticalRightHand shows "right hand".
                WearHand wearHand = (WearHand) item.getValue();
                WearHand leftOrRight = wearHand == WearHand.rightHand
                        || wearHand == WearHand.verticalRightHand
                        ? WearHand.rightHand : WearHand.leftHand;
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.more)
                        .setNameResId(R.string.wear_mode)
                        .setMoreValue(getStringSafe(leftOrRight == WearHand.leftHand
                                ? R.string.left_hand : R.string.right_hand));
                break;
            case autoHeartRate:
                Logger.info(TAG, " case autoHeartRate");
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle)
                        .setNameResId(R.string.auto_heart_rate);
                break;
            case enhancedVibrate:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle)
                        .setNameResId(R.string.ehanced_vibrate);
                break;
            case messagePush:
                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.more)
                        .setNameResId(R.string.message_filter);
                break;
            case sedentaryRemind:
                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.sedentary_remind)
                        .setMessageResId(R.string.sedentary_remind_message);
                break;
            case weather:
                // The cached WeatherModel city takes priority when it is non-empty; otherwise the
                // item's own value is used. For example, a cached "" with an item value of "Paris"
                // shows "Paris".
                String cityV2 = (String) item.getValue();

                String cityV1 = WeatherModel.getInstance().getCachedCity().getCityName();

                cityV2 = !TextUtils.isEmpty(cityV1) ? cityV1 : cityV2;

                boolean isLocationEnable = info.getFeatureItem().getSwitchOn();

                // With no city at all, the row shows the locating text. A RequestLocationEvent(1)
                // is posted only when the weather switch is on.
                if (TextUtils.isEmpty(cityV2)) {
                    cityV2 = getStringSafe(R.string.location_doing);
                    if (isLocationEnable) {
                        Logger.error(TAG, " 1. When init base feature 定位城市为空 send event to notify location service update location ");
                        BusProvider.getBus().post(new RequestLocationEvent(1));
                    }
                }

                Logger.info(TAG, " Will show view's cityName = " + cityV2);

                // Names longer than two characters are cut to two characters plus "...", so
                // "Paris" becomes "Pa..." while a two-character name is kept whole. The locating
                // placeholder is never cut.
                int maxCityLength = 2;

                if (cityV2.length() > maxCityLength && !(cityV2.equals(getStringSafe(R.string.location_doing)))) {
                    cityV2 = cityV2.substring(0, maxCityLength) + "...";
                }

                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.real_time_weather)
                        .setMessageResId(R.string.weather_message)
                        .setShowTitle(true)
                        .setTitleResId(cityV2)
                        .setTitleColor(greenColor)
                        .setShowSet(true);

                // The row is marked enabled only while the weather switch is off.
                info.getFeatureItem().setEnabled(!isLocationEnable);
                Logger.info(TAG, " Weather‘s itemInfo = " + info);

                break;
            case antiLost:
                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.anti_lost)
                        .setMessageResId(R.string.prompt_to_loss);
                break;
            case runningTrack:
                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.trajectory)
                        .setMessageResId(R.string.running_track_message);
                break;
            case autoSync:
                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.auto_sync_data)
                        .setMessageResId(R.string.auto_sync_title);
                break;
            case restartDevice:
                info.setViewSection(SettingLevel.third)
                        .setViewType(SettingOptionType.text)
                        .setNameResId(R.string.restart_device)
                        .setNameColor(redColor);
                break;
            case resetDevice:
                BusProvider.getBus().post(new StatisticsResetDevice());
                info.setViewSection(SettingLevel.third)
                        .setViewType(SettingOptionType.text)
                        .setNameResId(R.string.recover_device)
                        .setNameColor(redColor);
                break;
            case aboutUs:
                info.setViewSection(SettingLevel.third)
                        .setViewType(SettingOptionType.text)
                        .setNameResId(R.string.about_us);
                break;
            case firmwareUpgrade:
                // When an upgrade exists, the value shows the upgrade text in red; otherwise it is
                // an empty string in white.
                boolean hasUpgrade = presenter.hasFirmwareUpgrade();
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.more)
                        .setNameResId(R.string.firmware_upgrade)
                        .setMoreValue(hasUpgrade ? getString(R.string.find_upgrade_firmware) : "")
                        .setMoreValueColor(hasUpgrade ? redColor : getResources().getColor(R.color.white));
                break;
            case music:
                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.more)
                        .setNameResId(R.string.music_player)
                        .setMoreValue(presenter.getMusicPlayerName())
                        .setMoreValueColor(getResources().getColor(R.color.title_right));
                break;
            case verticalDisplay:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle)
                        .setNameResId(R.string.vertical_screen);
                break;
            case landscapeDisplay:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle)
                        .setNameResId(R.string.landscape_screen);
                break;
            case gestureLight:
                Logger.info(TAG, "翻腕亮屏：初始化");
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle)
                        .setNameResId(presenter.getWeatherHintRes());
                break;
            case autoLockScreen:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle)
                        .setNameResId(R.string.auto_lock_screen);
                break;
            case startEngine:
                info.setViewSection(SettingLevel.first)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.remote_start_engine)
                        .setMessageResId(R.string.remote_start_engine_message);
                break;
            case findCar:
                info.setViewSection(SettingLevel.second)
                        .setViewType(SettingOptionType.toggle_text)
                        .setNameResId(R.string.find_car)
                        .setMessageResId(R.string.find_car_message);
                break;

            case playWristband:
                info.setViewSection(SettingLevel.third)
                        .setViewType(SettingOptionType.more)
                        .setNameResId(R.string.play_wristband);
                break;

            case findBand:
                info.setViewSection(SettingLevel.third)
                        .setViewType(SettingOptionType.more_text_not_go)
                        .setNameResId(R.string.find_band)
                        .setMessageResId(R.string.find_band_message);
                break;
        }
        return info;
    }

    private String backLightText(LightModeWithAuto lightMode) {
        // Off, on and night map to their own labels, and any other mode falls back to the off
        // label.
        int res = 0;
        switch (lightMode) {
            case off:
                res = R.string.state_off;
                break;
            case on:
                res = R.string.state_on;
                break;
            case night:
                res = R.string.state_nite;
                break;
            default:
                res = R.string.state_off;
                break;
        }
        return getStringSafe(res);
    }

    @Override
    public void onSyncSuccess() {
        showToast(getStringSafe(R.string.set_success));
    }

    @Override
    public void onSyncError() {
        showToast(getStringSafe(R.string.set_failed));
    }

    @Override
    public void showWearModePicker(WearHand wearHand) {
        ChoiceWearModelFragment.showPicker(getFragmentManager(), "choiceWearModel");
    }

    @Override
    public void showBackLight(LightModeWithAuto itemValue) {
        // The current light mode is not passed; BackLightFragment is shown in the child fragment
        // manager.
        BackLightFragment.show(getChildFragmentManager());
    }

    @Override
    public void showCityList(String currentCity) {

        Logger.info(TAG, " showCityList() currentCity = " + currentCity);

        ItemInfo info = adapter.findItem(FeatureType.weather);

        if (null != info && null != info.getFeatureItem()) {
            WeatherModel.getInstance().setAutoLocation(info.getFeatureItem().getSwitchOn());
        }

        startActivityForResult(new
                Intent(getActivity(), SelectCityActivity.class), 1);
    }

    @Override
    public void showWeatherConfirm() {
        ConfirmDialogFragment.showWithTitle(getChildFragmentManager(),
                TAG_WEATHER_CONFIRM,
                getStringSafe(R.string.real_time_weather),
                getStringSafe(R.string.open_gps_tips),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.action_settings),
                0);
    }

    @Override
    public boolean isGpsLocationEnabled() {
        Logger.info(TAG, " isGpsLocationEnabled() ");

        Context context = WeLoopApplication.getInstance();
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void showRestartConfirm() {
        ConfirmDialogFragment.showWithTitle(getChildFragmentManager(),
                TAG_RESTART_DEVICE,
                getStringSafe(R.string.restart_device),
                getStringSafe(R.string.reset_device_msg),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.ok),
                0);
    }

    @Override
    public void showResetConfirm() {
        ConfirmDialogFragment.showWithTitle(getChildFragmentManager(),
                TAG_RESET_DEVICE,
                getStringSafe(R.string.recover_device),
                getStringSafe(R.string.recover_remand_msg),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.ok),
                0);
    }

    @Override
    public void showRunningTrackConfirm() {
        ConfirmDialogFragment.showWithTitle(getChildFragmentManager(),
                TAG_TRACK_LOCATION,
                getStringSafe(R.string.location_need),
                getStringSafe(R.string.location_need_msg),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.action_settings),
                0);
    }

    @Override
    public void setWeatherEnabled(boolean enabled) {
        Logger.info(TAG, " 设置device天气开关成功之后,执行发送天气数据 isOpen = " + enabled);
        if (enabled) {
            enableWeatherSync();
        } else {
            BusProvider.getBus().post(new SyncWeatherSwitchEvent(false));
        }
    }

    /**
     * The switch-on event is posted first, then the location request.
     */
    private void enableWeatherSync() {
        BusProvider.getBus().post(new SyncWeatherSwitchEvent(true));
        BusProvider.getBus().post(new RequestLocationEvent(2));
    }

    @Override
    public void updateWeatherSwitch(boolean isEnable) {
        Logger.info(TAG, " setWeatherSwitchFailed()");
        String localCity = WeatherModel.getInstance().getCachedCity().getCityName();
        localCity = TextUtils.isEmpty(localCity) ? getStringSafe(R.string.gps_location_fail) : localCity;
        updateFeature(new FeatureItem(FeatureType.weather, isEnable, localCity));
    }

    /**
     * Posts the same event as onResetSuccess.
     */
    @Override
    public void onRestartSuccess() {
        BusProvider.getBus().post(new FinishDeviceSettingEvent());
    }

    @Override
    public void onConfirm(String tag, boolean ok) {
        if (TAG_RESTART_DEVICE.equals(tag)) {
            if (ok) {
                presenter.restartDevice();
            }
        } else if (TAG_RESET_DEVICE.equals(tag)) {
            if (ok) {
                //  恢复原厂设置需要重置免打扰时间
                UserManager.getInstance().getUserDao().setBytes("antiDisturbTime", (byte[]) null);
                UserManager.getInstance().getUserDao().setInt("enableDisturbTime", 0);
                //  恢复原厂设置需要重置 APP 白名单配置，重置完之后手机发送重置广播
                resetWhiteApps();
                presenter.resetDevice();
            }
        } else if (TAG_WEATHER_CONFIRM.equals(tag)) {
            if (ok) {
                // Request code 2 returns to onActivityResult, which turns weather on only if GPS
                // is now enabled.
                openLocationSettings(2);
            } else {
                // On cancel, the weather toggle is redrawn from its stored state, the
                // auto-location flag follows it, and the user picks a city by hand (request code
                // 1).
                adapter.refreshItem(FeatureType.weather);
                ItemInfo info = adapter.findItem(FeatureType.weather);
                if (null != info && null != info.getFeatureItem()) {
                    WeatherModel.getInstance().setAutoLocation(info.getFeatureItem().getSwitchOn());
                }
                startActivityForResult(new
                        Intent(getActivity(), SelectCityActivity.class), 1);
            }
        } else if (TAG_RUNNING_TRACK.equals(tag)) {
            // The running-track answer is passed straight to the presenter, and the row is then
            // redrawn to show the result.
            presenter.enableRunningTrack(ok);
            adapter.refreshItem(FeatureType.runningTrack);
        } else if (TAG_TRACK_LOCATION.equals(tag)) {
            if (ok) {
                // Track recording is turned on before location settings open with request code 3,
                // which onActivityResult leaves to its default branch.
                presenter.enableRunningTrack(true);
                adapter.refreshItem(FeatureType.runningTrack);
                openLocationSettings(3);
            } else {
                adapter.refreshItem(FeatureType.runningTrack);
            }
        } else if (TAG_LANDSCAPE_DISPLAY.equals(tag)) {
            // Landscape display is turned on for either answer. The negative button carries the
            // about text, so choosing it also opens the guide URL in a view intent.
            presenter.setLandscapeDisplay(true);
            if (!ok) {
                openHelpPage();
            }
        } else if (TAG_GESTURE_LIGTHT.equals(tag)) {
            // The on/off value comes from the field saved by setGestureLight, because
            // onConfirm only receives the tag and the answer. On cancel the row is redrawn so the
            // toggle snaps back to the stored state.
            if (ok) {
                presenter.setGestureLight(gestureLightEnabled);
            } else {
                runOnUiThread(() -> adapter.refreshItem(FeatureType.gestureLight));
            }
        }
    }

    private void openHelpPage() {
        startActivity(
                new Intent(Intent.ACTION_VIEW, ApiUrls.getT3GuideUrl().build())
        );
    }

    /**
     * The caller chooses the request code (2 for weather, 3 for running track). If no activity
     * handles the settings intent, the exception is printed and nothing opens.
     */
    private void openLocationSettings(int location) {
        try {
            startActivityForResult(new
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), location);
        } catch (ActivityNotFoundException ann) {
            ThrowableExtension.printStackTrace(ann);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: city picker, 2: GPS settings for weather, 4: ID scanner
        switch (requestCode) {
            case 2:
                // resultCode is not checked here; only the current GPS state decides whether
                // weather is turned on.
                if (isGpsLocationEnabled()) {
                    presenter.enableWeather2(true);
                }
                break;
            case 1:
                // A missing intent or missing extras ends handling with no change.
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }

                boolean isChoiceCity = bundle.getBoolean("isChoiceCity");
                if (isChoiceCity) {
                    // A choice counts only if the presenter then reports a city name. Otherwise
                    // the weather row shows the location-failed text with its switch on.
                    if (!TextUtils.isEmpty(presenter.getCurrentCity().getCityName())) {
                        Logger.info(TAG, " onActivityResult() 开始设置天气开关，开始调用enableWeather()");
                        presenter.enableWeather2(true);
                    } else {
                        Logger.info(TAG, " onActivityResult() 更新选择失败的文字,开始onUpdateFeature()");
                        updateFeature(new FeatureItem(FeatureType.weather, true, getStringSafe(R.string.gps_location_fail)));
                    }
                }
                break;
            case 4:
                // Only an OK result with data passes the "ID" extra to setSmbMac; if that extra is
                // absent, null is passed.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String id = data.getStringExtra("ID");
                    presenter.setSmbMac(id);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void showSedentaryRemind(SedentaryConfig config) {
        startActivity(new Intent(getActivity(), SedentaryReminderActivity.class));
    }

    @Override
    public void onResetSuccess() {
        BusProvider.getBus().post(new FinishDeviceSettingEvent());
    }

    @Override
    public void showFirmwareUpgrade() {
        startActivity(new Intent(getActivity(), FirmwareUpgradeActivity.class));
    }

    @Override
    public void showScanId() {
        startActivityForResult(new Intent(getActivity(), ScanIdActivity.class), 4);
    }

    @Override
    public void showAntiDisturb() {
        Intent intent = null;
        // A time format of 1 opens DisturbActivity, and any other value opens
        // DisturbGenerationAcitivity.
        if (FeatureManager.getInstance().getDeviceConfig().getTimeFormat() == 1) {
            intent = new Intent(getActivity(), DisturbActivity.class);
        } else {
            intent = new Intent(getActivity(), DisturbGenerationAcitivity.class);
        }

        startActivity(intent);
    }

    @Override
    public void requestNotificationAccess() {
        // Requests permission group 4. The answer arrives in onRequestResult with request code 4.
        PermissionUtil.requestPermissionsForGroup(4, this);
    }

    @Override
    public void onAutoLockScreenChanged(boolean checked) {
        presenter.setAutoLockScreen(checked);
    }

    @Override
    public void onStartEngineChanged(boolean checked) {
        presenter.setStartEngine(checked);
    }

    @Override
    public void onFindCarChanged(boolean checked) {
        presenter.setFindCar(checked);
    }

    @Override
    public void showPlayWristband() {
        startActivity(new Intent(getActivity(), PlayWristbandActivity.class));
    }

    @Override
    public void updateFindBand(Boolean check) {
        Log.d("thtest", "setFindBand");
        presenter.setFindBand(check);
    }


    @Override
    public void setGestureLight(boolean enabled) {
        gestureLightEnabled = enabled;
        Logger.info(TAG, "showGestureLightConfirm()方法: 显示翻腕亮屏的弹框 isEnable = " + enabled);
        ConfirmDialogFragment.showWithTitle(getChildFragmentManager(),
                TAG_GESTURE_LIGTHT,
                getStringSafe(R.string.motion_display),
                getStringSafe(R.string.gesture_option_msg),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.sure),
                0);
    }

    /**
     * Builds "first-day label + start -- end label + end". The end gets the next-day label when
     * the range crosses midnight: 22:00 to 07:00 (22 > 7), or 22:30 to 22:10 (same hour, 30 > 10).
     * 08:00 to 08:00 keeps the first-day label. Returns "" when there is no item or no TimeRange.
     */
    public String getAntiDisturbText() {
        FeatureItem item = presenter.getAntiDisturbItem();
        if (item == null) {
            return "";
        }
        TimeRange time = (TimeRange) item.getValue();
        if (time == null) {
            return "";
        }
        int startHour = time.getStartHour();
        int endHour = time.getEndHour();
        int startMinute = time.getStartMinute();
        int endMinute = time.getEndMinute();
        String end = getStringSafe(R.string.anti_disturb_first_day);
        if (startHour > endHour) {
            end = getStringSafe(R.string.anti_disturb_next_day);
        } else if (startHour == endHour && startMinute > endMinute) {
            end = getStringSafe(R.string.anti_disturb_next_day);
        }
        return getStringSafe(R.string.anti_disturb_first_day) +
                formatTime(time.getStartHour(), time.getStartMinute()) +
                "--" + end +
                formatTime(time.getEndHour(), time.getEndMinute());
    }

    /**
     * Zero-pads both parts, so (9, 5) gives "09:05". If formatting throws, "00:00" is returned.
     */
    private String formatTime(int hour, int minute) {
        try {
            return String.format("%02d:%02d", hour, minute);
        } catch (Throwable err) {
        }
        return "00:00";
    }

    @Override
    public void onRequestResult(int requestCode, int result) {
        super.onRequestResult(requestCode, result);
        if (requestCode == 4) {
            if (result == 0) {
                startActivity(new Intent(getActivity(), WhiteListActivity.class));
            }
        }
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(getStringSafe(R.string.synchronizing));
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    private void showProgressDialog(String msg) {
        // Any dialog already on screen is dismissed first, so at most one loading dialog is kept.
        hideProgressDialog();
        progressDialog = MessageOnlyDialog.showNoAction(getChildFragmentManager(), msg);
    }

    private void hideProgressDialog() {
        // When the fragment is not added, this returns early and leaves progressDialog unchanged.
        if (!isAdded()) {
            return;
        }
        LoadingDialog.dismiss(progressDialog);
        if (progressDialog != null) {
            LoadingDialog.dismiss(progressDialog);
            progressDialog = null;
        }
    }

    @Override
    public void showAboutUs() {
        startActivity(new Intent(getActivity(), AboutUsActivity.class));
    }

    @Override
    public void showMusicPlayerChoice() {
        startActivity(new Intent(getActivity(), ChoiceMediaPlayerActivity.class));
    }

    @Subscribe
    public void choiceWearModel(ChoiceWearModelEvent event) {
        Logger.info(TAG, " choiceWearModelEvent = " + event.getWearMode().name() + ", and to send device ");
        presenter.setWearMode(event.getWearMode());
    }

    @Subscribe
    public void receiveLocationCityChange(LocationCityEvent event) {
        String city = WeatherModel.getInstance().getCachedCity().getCityName();

        if (TextUtils.isEmpty(city)) {
            city = getStringSafe(R.string.gps_location_fail);
        }

        boolean enable = presenter.isWeatherEnabled();
        Logger.info(TAG, " 接收到更新界面的 city = " + city + ", isEnable = " + enable);
        updateFeature(new FeatureItem(FeatureType.weather, enable, city));
    }

    @Override
    public void showLandscapeConfirm() {
        ConfirmDialogFragment.showWithTitle(getChildFragmentManager(),
                TAG_LANDSCAPE_DISPLAY,
                getStringSafe(R.string.title_tips_landscapeDisplay),
                getStringSafe(R.string.tips_landscapeDisplay),
                getStringSafe(R.string.about_landscapeDisplay),
                getStringSafe(R.string.ok),
                0);
    }

    /**
     * Rebuilds the white list: every stored entry is removed, the defaults from PackageFilter are
     * added, a broadcast announces the update, and the phone-call and SMS receivers are switched
     * to match whether their packages are now listed. Nothing happens when the stored list is
     * null.
     */
    private void resetWhiteApps() {
        List<WhiteApp> list = WhiteApp.obtainAllWhiteApp();
        if (list != null) {
            for (WhiteApp app : list) {
                WhiteApp.removeWhiteApp(app.pkg);
            }
            for (String pkg : PackageFilter.getWhiteApps()) {
                WhiteApp.addWhiteApp(pkg);
            }
            Intent intent = new Intent();
            intent.setAction("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP");
            BroadcastManager.getInstance().sendPackageBroadcast(intent);
            PhonecallReceiver.setTurnedOn(hasWhiteApp("com.yf.smart.phone"));
            SmsReceiver.setSmsEnabled(hasWhiteApp("com.yf.smart.sms"));
        }
    }

    /**
     * Re-reads the stored list on every call and compares package names by exact string equality.
     */
    private boolean hasWhiteApp(String pkg) {
        List<WhiteApp> list = WhiteApp.obtainAllWhiteApp();
        for (WhiteApp app : list) {
            if (app.pkg.equals(pkg)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Lets the user set a quiet-hours window on a time picker, choose all-day or timed mode, and push
 * the choice to the device through FeatureManager. The window is loaded from the antiDisturb
 * feature into timeRange. editingSlot routes picker changes to the start or the end, and each
 * change refreshes the shown time and the end's first-day or next-day label. The two toggles
 * exclude each other, and leaving timed mode grays out and locks the start and end rows. Saving
 * rejects an equal start and end, then sends the all-day switch followed by either the picked
 * range or a range filled with 255.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingStore;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.TimePicker;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DisturbActivity extends BaseActivity implements View.OnClickListener, ConfirmDialogFragment.ConfirmListener {

    /**
     * These fields are bound by id through x.view().inject in onCreate, so they are null until
     * that call.
     */
    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;
    @ViewInject(R.id.tvRight)
    AlphaTextView saveButton;
    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.ad_ll_disturb_start)
    View startLayout;
    @ViewInject(R.id.ad_ll_disturb_end)
    View endLayout;
    @ViewInject(R.id.all_time)
    View allTimeLayout;
    @ViewInject(R.id.timing_time)
    View timingLayout;
    @ViewInject(R.id.ad_ll_tp)
    TimePicker timePicker;

    /**
     * Found inside startLayout and endLayout, which reuse the same child ids, so each view must be
     * looked up from its own row.
     */
    private TextView startTitleView;
    private TextView endTitleView;
    private TextView startDayView;
    private TextView endDayView;
    private TextView startTimeView;
    private TextView endTimeView;

    private TextView allTimeTitleView;
    private TextView timingTitleView;
    private OptionToggleButton allTimeToggle;
    private OptionToggleButton timingToggle;

    /**
     * Resolved once in initData. activeColor marks the row being edited, and black and gray mark
     * the other row.
     */
    private int blackColor;
    private int grayColor;
    private int activeColor;

    // 1: editing start time, 2: editing end time
    private int editingSlot;

    /**
     * User config store, read only to log the enableDisturbTime value before each range sync.
     */
    private ConfigStore preferenceStore;

    /**
     * timeRange holds the user's window and is what the picker edits. noTimeRange is filled and
     * sent only when timed mode is off.
     */
    private TimeRange timeRange;
    private TimeRange noTimeRange;

    /**
     * Toggle states read on save: allTimeChecked becomes the silentSwitch value, and timingChecked
     * decides which range is sent.
     */
    boolean allTimeChecked = false;
    boolean timingChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_disturb);
        // Must run before initViews and bindTexts touch the injected views.
        x.view().inject(this);
        getIntent();

        // Initial toggle states come from DeviceSettingStore: timed mode from isDeviceReady and
        // all-day mode from isAutoSyncEnabled.
        timingChecked = DeviceSettingStore.getInstance().isDeviceReady();
        allTimeChecked = DeviceSettingStore.getInstance().isAutoSyncEnabled();
        Logger.debug("thtest","isTimingCheck = "+timingChecked+"isAllTimeCheck = "+allTimeChecked);
        // Order matters: initData fills the colors and timeRange, initViews finds the row views,
        // and bindTexts writes the times from timeRange into them; only after that can the row
        // colors be applied.
        initData();
        initViews();
        bindTexts();
        setStartSelectedColors();
        setLoadingText(getString(R.string.synchronizing));
        // Fetched after the views are built; it is used only inside the sync methods.
        preferenceStore = UserManager.getInstance().getUserDao();

        // Applies the loaded toggle states last, after the toggles and their listeners have been
        // set up in initViews.
        updateToggles();
    }

    /**
     * Copies both flags onto the toggles and the picker. Timed mode shows the picker and unlocks
     * the rows; otherwise the rows are grayed and locked. The title is black either way.
     */
    private void updateToggles(){
        timingToggle.setChecked(timingChecked);
        allTimeToggle.setChecked(allTimeChecked);

        if (allTimeChecked){
            timePicker.setVisibility(View.INVISIBLE);
        }

        if (timingChecked){
            timingTitleView.setTextColor(blackColor);
            timePicker.setVisibility(View.VISIBLE);
            enableStartEnd();
        } else {
            timingTitleView.setTextColor(blackColor);
            disableStartEnd();
        }
    }

    /**
     * Resolves the colors, creates both ranges, and copies the stored antiDisturb window into
     * timeRange only when it is present and valid; otherwise timeRange keeps the fields of a new
     * TimeRange.
     */
    private void initData() {
        blackColor = getResources().getColor(R.color.black);
        grayColor = getResources().getColor(R.color.login_number_hint_color);
        activeColor = getResources().getColor(R.color.user_green_bg);
        timeRange = new TimeRange();
        noTimeRange = new TimeRange();

        FeatureItem featureItem = FeatureManager.getInstance().getFeatureItem(FeatureType.antiDisturb);

        // A missing feature item finishes the activity, but onCreate still runs the rest of its
        // setup afterwards.
        if(null == featureItem){
            Logger.error("DisturbActivity","initData, featureItem is null");
            showToast(getResources().getString(R.string.error));
            finish();
            return;
        }

        TimeRange t = (TimeRange)featureItem.getValue();
        if(null != t && t.isValid())
        {
            timeRange.copyFrom(t);
        }
        // Start time is edited first, which matches the start-row colors set in onCreate and the
        // picker seeded from the start time in bindTexts.
        editingSlot = 1;
    }

    private void initViews() {

        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);

        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        startTitleView = (TextView) startLayout.findViewById(R.id.di_tv_title);
        startDayView = (TextView) startLayout.findViewById(R.id.di_tv_disturb_day);
        endDayView = (TextView) endLayout.findViewById(R.id.di_tv_disturb_day);
        endTitleView = (TextView) endLayout.findViewById(R.id.di_tv_title);
        startTimeView = (TextView) startLayout.findViewById(R.id.di_tv_disturb_time);
        endTimeView = (TextView) endLayout.findViewById(R.id.di_tv_disturb_time);
        allTimeToggle = allTimeLayout.findViewById(R.id.alltime_toggle);
        allTimeTitleView = allTimeLayout.findViewById(R.id.di_tv_title);
        timingToggle = timingLayout.findViewById(R.id.timing_toggle);
        timingTitleView = timingLayout.findViewById(R.id.di_tv_title);
        // Picker state is saved on its own rather than through the parent's dispatch, its children
        // never take focus, and it shows 24-hour time to match the HH:mm strings.
        timePicker.setSaveFromParentEnabled(false);
        timePicker.setSaveEnabled(true);
        timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker v, int hour, int minute) {
                // Updates only the half of timeRange being edited, then compares the two shown
                // strings. When start is not after end the end is labelled first day (for example,
                // 08:00 to 12:00); when start is after end it is labelled next day (for example,
                // 22:00 to 07:00).
                if (editingSlot == 1) {
                    timeRange.setStartHour(hour).setStartMinute(minute);
                    String startTime = formatTime(hour, minute);
                    startTimeView.setText(startTime);
                    if (compareTimes(startTimeView.getText().toString(), endTimeView.getText().toString()) <= 0) {
                        endDayView.setText(R.string.anti_disturb_first_day);
                    } else {
                        endDayView.setText(R.string.anti_disturb_next_day);
                    }
                } else if (editingSlot == 2) {
                    timeRange.setEndHour(hour).setEndMinute(minute);
                    String endTime = formatTime(hour, minute);
                    endTimeView.setText(endTime);
                    if (compareTimes(startTimeView.getText().toString(), endTimeView.getText().toString()) <= 0) {
                        endDayView.setText(R.string.anti_disturb_first_day);
                    } else {
                        endDayView.setText(R.string.anti_disturb_next_day);
                    }
                }
            }
        });

        // Checking all-day unchecks timed mode and locks the rows. Unchecking it only makes the
        // rows clickable again, without changing colors or picker visibility.
        allTimeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.info("DisturbActivity"," isChecked = "+isChecked);
                allTimeChecked = isChecked;
                if(isChecked){
                    timingChecked=false;
                    timingToggle.setChecked(false);
                    disableStartEnd();
                } else {
                    enableStartEnd();
                }
            }
        });

        // Checking timed mode unchecks all-day, shows the picker and restores the start-row
        // highlight. Unchecking it hides the picker and locks the rows.
        timingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timingChecked = isChecked;
                if(isChecked){
                    allTimeChecked=false;
                    allTimeToggle.setChecked(false);
                    timingTitleView.setTextColor(blackColor);
                    timePicker.setVisibility(View.VISIBLE);
                    enableStartEnd();
                    setStartSelectedColors();
                }else{
                    timingTitleView.setTextColor(blackColor);
                    disableStartEnd();
                }
            }
        });


    }

    /**
     * Hides the picker, paints all six row texts in the statistics title color, and stops both
     * rows from taking clicks, so onClick cannot change editingSlot while the rows are locked.
     */
    private void disableStartEnd(){

        timePicker.setVisibility(View.INVISIBLE);
        startTitleView.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
        startDayView.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
        endDayView.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
        endTitleView.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
        startTimeView.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
        endTimeView.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
        startLayout.setClickable(false);
        endLayout.setClickable(false);
    }

    /**
     * Only restores clickability; row colors are reset by setStartSelectedColors or
     * setEndSelectedColors when the caller needs them.
     */
    private void enableStartEnd(){
        startLayout.setClickable(true);
        endLayout.setClickable(true);
    }

    @SuppressLint("SimpleDateFormat")
    private int compareTimes(String before, String after) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            Date d1 = format.parse(before);
            Date d2 = format.parse(after);
            return d1.compareTo(d2);

        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    @SuppressLint("DefaultLocale")
    private String formatTime(int hour, int min) {
        try{
            return String.format("%02d:%02d", hour, min);
        }catch (Throwable e){

        }

        return "00:00";
    }

    /**
     * Reverses formatTime for the shown times by splitting on the colon and reading hour and
     * minute. A string without a colon or with non-digit parts throws.
     */
    private int[] parseTime(String time) {
        int parsedTime[] = new int[2];
        String temp[] = time.split(":");
        parsedTime[0] = Integer.parseInt(temp[0].trim());
        parsedTime[1] = Integer.parseInt(temp[1].trim());
        return parsedTime;
    }

    /**
     * Writes the row titles and the stored times, sets the end label from the start-to-end
     * comparison, then seeds the picker from the start time because editingSlot starts at 1.
     */
    private void bindTexts() {
        titleView.setText(R.string.disturb_setting);
        startTitleView.setText(getString(R.string.anti_disturb_start));
        endTitleView.setText(getString(R.string.anti_disturb_end));
        startDayView.setText(R.string.anti_disturb_first_day);
        // Provisional label, replaced by the comparison just below.
        endDayView.setText(R.string.anti_disturb_next_day);
        String start = formatTime(timeRange.getStartHour(), timeRange.getStartMinute());
        startTimeView.setText(start);
        String end = formatTime(timeRange.getEndHour(), timeRange.getEndMinute());
        endTimeView.setText(end);

        if (compareTimes(startTimeView.getText().toString(), endTimeView.getText().toString()) <= 0) {
            endDayView.setText(R.string.anti_disturb_first_day);
        } else {
            endDayView.setText(R.string.anti_disturb_next_day);
        }
        int parsedTime[] = parseTime(startTimeView.getText().toString());
        timePicker.setCurrentHour(parsedTime[0]);
        timePicker.setCurrentMinute(parsedTime[1]);
    }

    /**
     * Row clicks switch editingSlot, load that row's shown time into the picker and recolor the
     * rows. The save button validates and then syncs; the back button closes without saving.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ad_ll_disturb_end: {
                editingSlot = 2;
                // The picker is loaded from the row text, which onTimeChanged keeps in step with
                // timeRange.
                int parsedTime[] = parseTime(endTimeView.getText().toString());
                timePicker.setCurrentHour(parsedTime[0]);
                timePicker.setCurrentMinute(parsedTime[1]);
                setEndSelectedColors();
                break;
            }
            case R.id.ad_ll_disturb_start: {
                editingSlot = 1;
                int parsedTime[] = parseTime(startTimeView.getText().toString());
                timePicker.setCurrentHour(parsedTime[0]);
                timePicker.setCurrentMinute(parsedTime[1]);
                setStartSelectedColors();
                break;
            }
            case R.id.tvRight:
                // Checked whatever the toggles say, so an equal start and end blocks saving in
                // every mode; the dialog explains why and nothing is sent.
                if (timeRange.isSameStartAndEnd()) {
                    showSameTimeDialog();
                    return;
                }

                // The all-day switch is always sent first. Then exactly one antiDisturb request
                // follows, carrying timeRange in timed mode and the 255-filled range otherwise.
                syncAllTimeDisturb(allTimeChecked);

                if (timingChecked) {
                    syncAntiDisturb();
                } else {
                    syncNoTimeDisturb();
                }

                break;
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    //同步全天模式
    private void syncAllTimeDisturb(final boolean isEnable) {
        Logger.info("DisturbActivity"," onSyncAllTimeDisturb isEnable = "+isEnable);
        // Sends the silentSwitch feature with the all-day flag and no value.
        FeatureItem featureItem = new FeatureItem(FeatureType.silentSwitch, isEnable, null);
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), featureItem, new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem result) {
                Logger.info("DisturbActivity","onSyncAllTimeDisturb onSuccess()  result = "+result);
                // Callbacks move to the UI thread because they hide the loading dialog and show a
                // toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(R.string.set_success);
                    }
                });
            }

            @Override
            public void onError(final int errCode, final String message) {
                Logger.info("DisturbActivity","onSyncAllTimeDisturb onError()"+" errCode = "+errCode+", message = "+message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(R.string.sync_failed);
                    }
                });
            }
        });
    }

    //同步防打扰模式
    private void syncAntiDisturb() {
        Log.d("DisturbActivity",
                "enableDisturbTime = " + preferenceStore.getInt("enableDisturbTime", 0));
        // Shows the loading dialog that the callbacks below, and those of the all-day request,
        // hide.
        LoadingDialog.show(loadingDialog, getFragmentManager(), "DisturbActivity");

        // The feature carries the timed flag, which is true on this path, and the live timeRange
        // set on the picker.
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), new FeatureItem(FeatureType.antiDisturb, timingChecked, timeRange), new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem result) {
                Logger.info("DisturbActivity"," onSyncAntiDisturb onSuccess()"+"  result = "+result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(R.string.set_success);
                    }
                });
            }

            @Override
            public void onError(final int errCode, final String message) {
                Logger.info("DisturbActivity"," onSyncAntiDisturb onError() ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(R.string.sync_failed);
                    }
                });
            }
        });
    }

    //同步无时间防打扰模式
    private void syncNoTimeDisturb() {
        Log.d("DisturbActivity",
                "enableDisturbTime = " + preferenceStore.getInt("enableDisturbTime", 0));

        // All four fields are set to 255, and this range, not timeRange, is sent, so the picked
        // times stay unchanged in timeRange.
        noTimeRange.setStartHour(255);
        noTimeRange.setEndHour(255);
        noTimeRange.setStartMinute(255);
        noTimeRange.setEndMinute(255);

        Log.d("DisturbActivity",
                "timeRange = " + noTimeRange);
        LoadingDialog.show(loadingDialog, getFragmentManager(), "DisturbActivity");
        // timingChecked is false on this path. These callbacks only log, so hiding the dialog and
        // showing a toast are left to the all-day request's callbacks.
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), new FeatureItem(FeatureType.antiDisturb, timingChecked, noTimeRange), new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("DisturbActivity","onSyncAntiNotimeDisturb onSuccess");
                    }
                });
            }

            @Override
            public void onError(final int errCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("DisturbActivity","onSyncAntiNotimeDisturb onError");
                    }
                });
            }
        });
    }

    @Override
    public void onConfirm(String tag, final boolean isConfirm) {
        // Only the outSave tag closes the screen. The same-time dialog uses a different tag, so
        // confirming it does nothing here.
        if (isConfirm && tag.equals("outSave")) {
            finish();
        }
    }


    public void showSameTimeDialog() {
        // Posted to the UI thread so any caller can show the dialog. The title, the tip and the
        // i_know button text come from resources.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfirmDialogFragment.showFull(getFragmentManager(), "can_not_the_same_time", getString(R.string.anti_disturb_model),
                        getString(R.string.disturb_same_time_tips), R.layout.confirm_dialog, true, false, getString(R.string.i_know));
            }
        });
    }

    /**
     * Highlights the start row by putting its title, day and time in activeColor, with the end
     * title in black and the end day and time in gray.
     */
    private void setStartSelectedColors() {
        startTitleView.setTextColor(activeColor);
        startDayView.setTextColor(activeColor);
        startTimeView.setTextColor(activeColor);
        endTitleView.setTextColor(blackColor);
        endDayView.setTextColor(grayColor);
        endTimeView.setTextColor(grayColor);

    }

    /**
     * Mirror of setStartSelectedColors, used when the end row becomes the edited slot.
     */
    private void setEndSelectedColors() {
        startTitleView.setTextColor(blackColor);
        startDayView.setTextColor(grayColor);
        startTimeView.setTextColor(grayColor);
        endTitleView.setTextColor(activeColor);
        endDayView.setTextColor(activeColor);
        endTimeView.setTextColor(activeColor);
    }

}

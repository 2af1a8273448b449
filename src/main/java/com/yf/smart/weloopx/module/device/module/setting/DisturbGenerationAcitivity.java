/*
 * Edits the start and end of the do-not-disturb time window and sends it to the device. On
 * creation the stored anti-disturb TimeRange is copied into disturbFeature, its times are shown as
 * HH:mm text, and the picker begins on the start row. Tapping a row sets pickingStart and loads
 * that row's text into the one shared TimePicker. Each picker change then writes into
 * disturbFeature and refreshes the row text and the end's first-day or next-day label. Save
 * refuses equal start and end times; otherwise it hands the range to FeatureManager behind a
 * loading dialog.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.base.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DisturbGenerationAcitivity extends BaseActivity implements View.OnClickListener, ConfirmDialogFragment.ConfirmListener {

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

    @ViewInject(R.id.ad_ll_tp)
    TimePicker timePicker;

    private TextView startTitleView;
    private TextView endTitleView;

    private TextView startDayView;
    private TextView endDayView;
    private TextView startTimeView;
    private TextView endTimeView;

    private ConfigStore preferences;

    /**
     * Selects which time the shared picker edits: 1 for the start, 2 for the end. Any other value
     * makes picker changes do nothing.
     */
    private int pickingStart;

    /**
     * Working copy of the range, and the object sent on save. It begins as a new TimeRange and
     * takes the stored value only when that value is valid.
     */
    private TimeRange disturbFeature;
    private int greenColor;
    private int blackColor;
    private int hintColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // setting the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_disturb_generation);
        // Fills the @ViewInject fields. initViews and initTexts read them, so injection must come
        // first.
        x.view().inject(this);
        // initData runs before initTexts because the texts are formatted from disturbFeature.
        initData();
        initViews();
        initTexts();
        highlightStartTab();
        setLoadingText(getString(R.string.synchronizing));
        // Only saveToDevice reads this, so assigning it last in onCreate is enough.
        preferences = UserManager.getInstance().getUserDao();
    }


    private void initData(){
        blackColor = getResources().getColor(R.color.black);
        hintColor = getResources().getColor(R.color.login_number_hint_color);
        greenColor = getResources().getColor(R.color.user_green_bg);
        disturbFeature = new TimeRange();
        // If no anti-disturb feature is registered, the screen shows an error and closes.
        FeatureItem featureItem = FeatureManager.getInstance().getFeatureItem(FeatureType.antiDisturb);
        if(featureItem == null ) {
            Logger.error("DisturbActivity", "initData, featureItem is null");
            showToast(getResources().getString(R.string.error));
            finish();
            return;
        }
        TimeRange remoteFeature = (TimeRange)featureItem.getValue();
        // A null or invalid stored range is ignored, and disturbFeature keeps the TimeRange
        // defaults.
        if(null!= remoteFeature && remoteFeature.isValid()){
            disturbFeature.copyFrom(remoteFeature);
        }
        pickingStart =1;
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
        // The start and end rows share one item layout, so each child is looked up inside its own
        // row by the same ids.
        startTitleView = startLayout.findViewById(R.id.di_tv_title);
        startDayView = startLayout.findViewById(R.id.di_tv_disturb_day);
        endDayView = endLayout.findViewById(R.id.di_tv_disturb_day);
        endTitleView=endLayout.findViewById(R.id.di_tv_title);
        startTimeView=startLayout.findViewById(R.id.di_tv_disturb_time);
        endTimeView=endLayout.findViewById(R.id.di_tv_disturb_time);

        // Turns off saving and restoring of the picker's state through its parent's pass over the
        // hierarchy, while the view itself stays save-enabled.
        timePicker.setSaveFromParentEnabled(false);
        timePicker.setSaveEnabled(true);
        // Keeps the picker's child views from taking focus.
        timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);//设置为24小时制
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // Writes the picked value into the side being edited, then relabels the end's day.
                // For example, start 22:30 and end 06:00 compare positive, so the end gets the
                // next-day label; 08:00 and 12:00 compare negative, so it gets the first-day
                // label.
                if(pickingStart ==1) {
                    disturbFeature.setStartHour(hour).setStartMinute(minute);
                    String timestamp = formatTime(hour,minute);
                    startTimeView.setText(timestamp);
                    //根据指定时间调整结束时间的文本显示
                    if (compareTimes(startTimeView.getText().toString(), endTimeView.getText().toString()) <= 0) {
                        endDayView.setText(R.string.anti_disturb_first_day);
                    } else {
                        endDayView.setText(R.string.anti_disturb_next_day);
                    }
                }else if(pickingStart ==2) {
                    disturbFeature.setEndHour(hour).setEndMinute(minute);
                    String timestamp = formatTime(hour,minute);
                    endTimeView.setText(timestamp);

                    if (compareTimes(startTimeView.getText().toString(), endTimeView.getText().toString()) <= 0) {
                        endDayView.setText(R.string.anti_disturb_first_day);
                    } else {
                        endDayView.setText(R.string.anti_disturb_next_day);
                    }
                }
            }
        });
    }

    /**
     * 按照时间格式，比较起始时间是否大于结束时间。
     * */
    @SuppressLint("SimpleDateFormat")
    private int compareTimes(String start, String end) {
        // Parses both HH:mm strings onto the same base day and returns the sign of start against
        // end. For example, 08:00 vs 12:00 gives a negative value, 23:00 vs 07:00 a positive one,
        // and equal times give zero. A parse failure also yields 0, which callers treat like an
        // equal or earlier start.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try{
            return format.parse(start).compareTo(format.parse(end));
        }catch (ParseException pt){
            ThrowableExtension.printStackTrace(pt);
        }
        return 0;
    }

    @SuppressLint("DefaultLocale")
    private String formatTime(int hour, int min){
        try{
            // Zero-pads both parts, so hour 7 and minute 5 give 07:05. Any exception from
            // formatting falls back to 00:00.
            return String.format("%02d:%02d", hour, min);
        }catch (Throwable th){
            return "00:00";
        }
    }

    /**
     * Reverses formatTime, so 07:05 yields {7, 5}. The text must hold a colon with a number on
     * each side, or split indexing or parseInt throws.
     */
    private int[] parseTime(String time){
        int[] timeInt = new int[2];
        String[] timeStr = time.split(":");
        timeInt[0] = Integer.parseInt(timeStr[0].trim());
        timeInt[1] = Integer.parseInt(timeStr[1].trim());
        return timeInt;
    }


    private void initTexts(){
        titleView.setText(R.string.timing_disturb);
        startTitleView.setText(getString(R.string.anti_disturb_start));
        endTitleView.setText(getString(R.string.anti_disturb_end));
        startDayView.setText(R.string.anti_disturb_first_day);
        // Placeholder label only; the comparison below replaces it with the real one.
        endDayView.setText(R.string.anti_disturb_next_day);
        final String strStart = formatTime(disturbFeature.getStartHour(),disturbFeature.getStartMinute());
        startTimeView.setText(strStart);

        final String strEnd = formatTime(disturbFeature.getEndHour(),disturbFeature.getEndMinute());
        endTimeView.setText(strEnd);

        //根据指定时间调整结束时间的文本显示
        if(compareTimes(startTimeView.getText().toString(), endTimeView.getText().toString()) <= 0){
            endDayView.setText(R.string.anti_disturb_first_day);
        }else {
            endDayView.setText(R.string.anti_disturb_next_day);
        }
        // The picker starts on the start time, to match the start row that onCreate highlights.
        int[] time = parseTime(startTimeView.getText().toString());
        timePicker.setCurrentHour(time[0]);
        timePicker.setCurrentMinute(time[1]);
    }


    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.tvRight://save
                // Equal start and end are refused with an explanatory dialog, and nothing is sent.
                if(disturbFeature.isSameStartAndEnd()) {
                    showSameTimeDialog();
                    return;
                }
                saveToDevice();
                break;
            case R.id.ad_ll_disturb_start:
                pickingStart = 1;
                // pickingStart is set first so that, if setting the picker fires the change
                // listener, the value lands on the start side. The shown text is loaded so the
                // picker resumes from this row's current value.
                int[] time = parseTime(startTimeView.getText().toString());
                timePicker.setCurrentHour(time[0]);
                timePicker.setCurrentMinute(time[1]);
                highlightStartTab();
                break;
            case R.id.ad_ll_disturb_end:
                // Same steps as the start case, applied to the end row.
                pickingStart = 2;
                int[] timeEnd = parseTime(endTimeView.getText().toString());
                timePicker.setCurrentHour(timeEnd[0]);
                timePicker.setCurrentMinute(timeEnd[1]);
                highlightEndTab();
                break;
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    private void saveToDevice(){
        Log.d("thtest", "enableDisturbTime = "+preferences.getInt("enableDisturbTime", 0));

        // The loading dialog stays up until one of the callbacks below hides it.
        LoadingDialog.show(loadingDialog, this.getFragmentManager(), "DisturbActivity");
        // Sends the whole disturbFeature as an anti-disturb FeatureItem through DeviceManager.
        // Both callbacks switch to the UI thread before touching views, whichever thread invokes
        // them.
        FeatureManager.getInstance().saveFeature(DeviceManager.getInstance(), new FeatureItem(FeatureType.antiDisturb, true, disturbFeature), new NetCallback<FeatureItem>() {
            @Override
            public void onSuccess(FeatureItem featureItem) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(R.string.set_success);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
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

    @Override
    public void onConfirm(String dialogTag, boolean ok) {
        // Only a dialog tagged outSave closes the screen. The same-time dialog uses a different
        // tag, so dismissing it leaves the user editing.
        if(ok && dialogTag.equals("outSave")) {
            finish();
        }
    }

    public void showSameTimeDialog(){
        // Posted to the UI thread so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfirmDialogFragment.showFull((getFragmentManager()), "can_not_the_same_time",
                        getString(R.string.anti_disturb_model),
                        getString(R.string.disturb_same_time_tips),R.layout.confirm_dialog, true, false, getString(R.string.i_know ));
            }
        });
    }

    /**
     * Marks the active row in green; the inactive row gets a black title and hint-colored day and
     * time.
     */
    private void highlightStartTab(){
        startTitleView.setTextColor(greenColor);
        startDayView.setTextColor(greenColor);
        startTimeView.setTextColor(greenColor);

        endTitleView.setTextColor(blackColor);
        endDayView.setTextColor(hintColor);
        endTimeView.setTextColor(hintColor);
    }

    private void highlightEndTab(){
        startTitleView.setTextColor(blackColor);
        startDayView.setTextColor(hintColor);
        startTimeView.setTextColor(hintColor);

        endTitleView.setTextColor(greenColor);
        endDayView.setTextColor(greenColor);
        endTimeView.setTextColor(greenColor);
    }
}

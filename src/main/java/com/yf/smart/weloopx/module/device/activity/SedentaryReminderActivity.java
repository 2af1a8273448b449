/*
 * Lets the user view and edit a sedentary-reminder schedule and save it through
 * SedentaryReminderPresenter. The schedule has an on/off switch, a start and end time, and weekday
 * toggles. onCreate loads the stored SedentaryConfig into local fields, draws the views from those
 * fields, then wires the listeners. Tapping a time row opens ChoiceTimeFragment and records in
 * settingStart which end is being edited; the picked time returns as a ChoiceTimeEvent on the
 * event bus, which the activity listens to from onCreate until onDestroy. Save copies the fields
 * into the loaded config and hands it to the presenter, whose outcome arrives through
 * onTimeRangeSaved or onTimeRangeError.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.event.ChoiceTimeEvent;
import com.yf.smart.weloopx.module.base.dialog.ChoiceTimeFragment;
import com.yf.smart.weloopx.module.device.presenter.SedentaryReminderPresenter;
import com.yf.smart.weloopx.module.device.presenter.SedentaryReminderView;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

import java.util.HashMap;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SedentaryReminderActivity extends BaseActivity implements SedentaryReminderView {

    /**
     * Log tag used by every Logger call in this class.
     */
    private final String TAG = "SedentaryReminderFragment";
    /**
     * Created in loadSettings; supplies the stored config and receives the edited one on save.
     */
    private SedentaryReminderPresenter presenter;

    @ViewInject(R.id.rlTitleRoot)
    RelativeLayout titleRoot;

    @ViewInject(R.id.at_tv_title)
    TextView titleText;

    @ViewInject(R.id.at_btn_left)
    Button leftButton;

    @ViewInject(R.id.at_btn_right)
    Button rightButton;

    @ViewInject(R.id.option_name)
    TextView optionName;

    @ViewInject(R.id.option_toggle)
    OptionToggleButton optionToggle;

    @ViewInject(R.id.tv_message)
    TextView messageText;

    @ViewInject(R.id.layoutStartTime)
    RelativeLayout startTimeLayout;

    private TextView startTimeText;

    @ViewInject(R.id.layoutEndTime)
    RelativeLayout endTimeLayout;

    private TextView endTimeText;

    @ViewInject(R.id.btnMonday)
    Button mondayButton;

    @ViewInject(R.id.btnTuesday)
    Button tuesdayButton;

    @ViewInject(R.id.btnWednesday)
    Button wednesdayButton;

    @ViewInject(R.id.btnThursday)
    Button thursdayButton;

    @ViewInject(R.id.btnFriday)
    Button fridayButton;

    @ViewInject(R.id.btnSaturday)
    Button saturdayButton;

    @ViewInject(R.id.btnSunday)
    Button sundayButton;


    // selected weekday numbers (1-7), concatenated as digits
    private String selectedDays = "";
    private boolean reminderEnabled = false;
    /**
     * True while the start time is being picked, false for the end time; showTimePicker sets it
     * before opening the dialog, and acceptTimeChange reads it to decide which pair of fields the
     * result goes to.
     */
    private boolean settingStart = true;
    /**
     * Maps each weekday button's view id to its day number, Monday 1 through Sunday 7; filled in
     * loadSettings and read by dayClickListener.
     */
    private HashMap<Integer, Integer> dayIdMap = new HashMap<>();
    /**
     * Flags passed to showTimePicker; each is also turned into the fragment tag, so the start
     * picker is tagged "1" and the end picker "2".
     */
    private final int startFlag = 1;
    private final int endFlag = 2;

    /**
     * Default window is 8:00 to 18:00, kept only when the presenter returns no config.
     */
    private int startHour = 8;
    private int startMinute = 0;

    private int endHour = 18;
    private int endMinute = 0;

    /**
     * Config returned by the presenter and reused on save; when it is null, save shows a failure
     * toast instead of writing anything.
     */
    private  SedentaryConfig settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_sedentary_reminder, null);
        setContentView(contentView);
        // Fills the @ViewInject fields from the content view, so it must run after setContentView
        // and before initViews uses those fields.
        x.view().inject(this);
        // Registration lets acceptTimeChange receive ChoiceTimeEvent; onDestroy undoes it.
        BusProvider.getBus().register(this);

        // Order matters: loadSettings sets the fields that initViews then displays.
        loadSettings();
        
        initViews();
        initListeners();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    private void loadSettings() {
        dayIdMap.put(R.id.btnMonday, 1);
        dayIdMap.put(R.id.btnTuesday, 2);
        dayIdMap.put(R.id.btnWednesday, 3);
        dayIdMap.put(R.id.btnThursday, 4);
        dayIdMap.put(R.id.btnFriday, 5);
        dayIdMap.put(R.id.btnSaturday, 6);
        dayIdMap.put(R.id.btnSunday, 7);

        selectedDays = "";
        reminderEnabled = false;
        // Stored values overwrite the 8:00–18:00 defaults only when a config exists.
        presenter=new SedentaryReminderPresenter(this);
        settings=presenter.getTimeRange();
        if(settings!=null){
            startHour=settings.getStartHour();
            startMinute=settings.getStartMinute();
            endHour=settings.getEndHour();
            endMinute=settings.getEndMinute();
            reminderEnabled=settings.isEnabled();
        }
    }


    private void initViews() {

        titleRoot.setBackgroundColor(Color.WHITE);
        titleText.setText(R.string.sedentary_remind);
        leftButton.setText("");
        rightButton.setText(R.string.save);

        optionName.setText(R.string.sedentary_remind);
        messageText.setText(R.string.sedentary_reminder_desc);

        // The toggle only updates reminderEnabled; nothing reaches the presenter until Save is
        // pressed.
        optionToggle.setChecked(reminderEnabled);
        optionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.info(TAG, " _isChecked = " + isChecked);
                reminderEnabled = isChecked;
            }
        });

        // Both time rows use the same child ids, so in each row tvStartTxt is the label and
        // tvEndTxt shows the time.
        TextView startTitleText = (TextView) startTimeLayout.findViewById(R.id.tvStartTxt);
        startTimeText = (TextView) startTimeLayout.findViewById(R.id.tvEndTxt);
        startTimeText.setText(formatTime(startHour, startMinute));
        TextView endTitleText = (TextView) endTimeLayout.findViewById(R.id.tvStartTxt);
        endTimeText = (TextView) endTimeLayout.findViewById(R.id.tvEndTxt);
        endTimeText.setText(formatTime(endHour, endMinute));
        startTitleText.setText(R.string.start);
        endTitleText.setText(R.string.end);

        // Each button's background reflects whether its day number is in selectedDays; since
        // loadSettings empties it, all start gray.
        mondayButton.setBackgroundResource(getDayBackgroundRes(1));
        tuesdayButton.setBackgroundResource(getDayBackgroundRes(2));
        wednesdayButton.setBackgroundResource(getDayBackgroundRes(3));
        thursdayButton.setBackgroundResource(getDayBackgroundRes(4));
        fridayButton.setBackgroundResource(getDayBackgroundRes(5));
        saturdayButton.setBackgroundResource(getDayBackgroundRes(6));
        sundayButton.setBackgroundResource(getDayBackgroundRes(7));
    }

    @Subscribe
    public void acceptTimeChange(ChoiceTimeEvent event) {
        Logger.info(TAG, " accept hour = " + event.getHour() + ", minute = " + event.getMinute());

        int hour = event.getHour();
        int minute = event.getMinute();

        // For example, picking 7:30 after tapping the end row stores endHour 7 and endMinute 30
        // and shows "7:30" in the end row.
        if (settingStart) {
            startHour = hour;
            startMinute = minute;
            startTimeText.setText(formatTime(hour, minute));
        } else {
            endHour = hour;
            endMinute = minute;
            endTimeText.setText(formatTime(hour, minute));
        }
    }

    private void initListeners() {
        findViewById(R.id.at_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        findViewById(R.id.at_btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info(TAG, " save()");
                // Without a loaded config there is nothing to write into, so the save is reported
                // as failed.
                if (settings == null) {
                    showToast(R.string.sync_failed);
                    return;
                }
                settings.setStartHour(startHour);
                settings.setStartMinute(startMinute);
                settings.setEndHour(endHour);
                settings.setEndMinute(endMinute);
                settings.setEnabled(reminderEnabled);
                presenter.setTimeRange(settings);
            }
        });

        findViewById(R.id.layoutStartTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(startHour, startMinute, startFlag);
            }
        });

        findViewById(R.id.layoutEndTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(endHour, endMinute, endFlag);
            }
        });

        findViewById(R.id.btnMonday).setOnClickListener(dayClickListener);
        findViewById(R.id.btnTuesday).setOnClickListener(dayClickListener);
        findViewById(R.id.btnWednesday).setOnClickListener(dayClickListener);
        findViewById(R.id.btnThursday).setOnClickListener(dayClickListener);
        findViewById(R.id.btnFriday).setOnClickListener(dayClickListener);
        findViewById(R.id.btnSaturday).setOnClickListener(dayClickListener);
        findViewById(R.id.btnSunday).setOnClickListener(dayClickListener);
    }

    /**
     * Looks up the clicked button's day number in dayIdMap and toggles that day.
     */
    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleDay(dayIdMap.get(view.getId()), view);
        }
    };

    private void toggleDay(int day, View dayView) {
        // Day numbers are single digits 1–7, so a digit check cannot confuse two days. For
        // example, with "135" tapping Wednesday removes "3", leaving "15"; tapping it again
        // appends it, giving "153".
        if (selectedDays.contains(String.valueOf(day))) {
            selectedDays = selectedDays.replace(String.valueOf(day), "");
        } else {
            selectedDays += String.valueOf(day);
        }
        Logger.info(TAG, " choiceWeekDay = " + selectedDays);

        // Redraws only the tapped button, using the updated selection.
        dayView.setBackgroundResource(getDayBackgroundRes(day));
    }

    private int getDayBackgroundRes(int day) {
        // Green background when the day is selected, gray otherwise.
        return selectedDays.contains(String.valueOf(day)) ? R.drawable.selector_btn_green_bg : R.drawable.selector_btn_gray_bg;
    }


    private void showTimePicker(int hour, int minute, int flag) {
        // Must be set before the dialog opens so the answering ChoiceTimeEvent is routed to the
        // right end.
        settingStart = flag == startFlag;
        ChoiceTimeFragment choiceTimeFragment = ChoiceTimeFragment.newInstance(hour, minute, getString(settingStart ? R.string.set_start_time : R.string.set_end_time));
        choiceTimeFragment.show(getFragmentManager(), String.valueOf(flag));
    }

    @Override
    public void onTimeRangeSaved() {
        showToast(R.string.sync_success);
    }

    @Override
    public void onTimeRangeError(int errorCode, String msg) {
        showToast(R.string.sync_failed);
    }

    private String formatTime(int hour, int minute) {
        // Masks each value to its low 8 bits and pads minutes to two digits. For example, 8 and 5
        // give "8:05", and a value of -1 would show as 255.
        return String.format(Locale.getDefault(), "%d:%02d", hour & 0xff, minute & 0xff);
    }


}

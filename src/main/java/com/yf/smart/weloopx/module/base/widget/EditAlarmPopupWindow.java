/*
 * A bottom popup for creating or editing one alarm. The constructor inflates the views, then loads
 * either a new alarm at the current time or the given alarm into the time picker, the type radio
 * group and the seven day boxes. Picker changes, day clicks and type switches update the hour,
 * minute and alarm-type fields and set the edited flag, which stops the weekday defaults from
 * overwriting the user's choices. Save builds a fresh AlarmEntity from those fields, hands it with
 * the type to the listener and closes the window; a tap above the panel closes it without saving.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;

import java.util.TimeZone;

/**
 * Description : 添加或者编辑闹钟的PopupWindow
 */
public class EditAlarmPopupWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    private final String TAG = "EditAlarmPopUpWindow";

    /**
     * 监听器
     */
    private OnAlarmSaveListener listener;

    /**
     * TYPE_SIGNAL is the one-time alarm (radio rbSignal) and TYPE_REPEAT the weekly one; saveAlarm
     * clears every weekday for TYPE_SIGNAL.
     */
    public enum AlarmType {
        TYPE_REPEAT, TYPE_SIGNAL
    }

    private View rootView;
    /**
     * 每周的复选框
     */
    private CheckBox[] dayBoxes = new CheckBox[7];
    /**
     * 闹钟类型选择
     */
    private RadioGroup typeGroup;
    /**
     * 时间选择器
     */
    private TimePicker timePicker;

    private Context context;

    /**
     * Kept in step with the radio group by onCheckedChanged and sent to the listener on save.
     */
    private AlarmType alarmType = AlarmType.TYPE_SIGNAL;

    private AlarmEntity          alarm       = null;

    /**
     * These mirror the time picker: the listener attached in initData updates them on each change,
     * and saveAlarm reads them rather than the picker.
     */
    private int hour = 0;
    private int minute = 0;

    /**
     * Set once the user changes the time, clicks a day box or switches away from the saved type;
     * while it is false, setDaysEnabled ticks Monday to Friday.
     */
    private boolean edited = false;
    private LinearLayout repeatTimesLayout;

    /**
     * When false, the type group is hidden and a choice of single is refused in onCheckedChanged.
     */
    private boolean supportsSignal = false;

    public EditAlarmPopupWindow(Context context, OnAlarmSaveListener listener,
                                AlarmEntity alarm, boolean supportsSignal) {
        super(context);
        this.supportsSignal = supportsSignal;
        this.alarm = alarm;
        this.context = context;
        this.listener = listener;
        // The views must exist before initData, because it checks the radio group and fills the
        // picker and the boxes.
        initViews();
        initData();
    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_alarm_edit, null);
        rootView.setOnTouchListener(this);
        // 设置PopupWindow的View
        this.setContentView(rootView);
        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        repeatTimesLayout = (LinearLayout) rootView.findViewById(R.id.ae_ll_repeat_times);

        // Index 0 is Monday through index 6 Sunday, the same order as the alarm's week array that
        // initData reads and saveAlarm writes.
        dayBoxes[0] = (CheckBox) rootView.findViewById(R.id.Monday);
        dayBoxes[1] = (CheckBox) rootView.findViewById(R.id.Tuesday);
        dayBoxes[2] = (CheckBox) rootView.findViewById(R.id.Wednesday);
        dayBoxes[3] = (CheckBox) rootView.findViewById(R.id.Thursday);
        dayBoxes[4] = (CheckBox) rootView.findViewById(R.id.Friday);
        dayBoxes[5] = (CheckBox) rootView.findViewById(R.id.Saturday);
        dayBoxes[6] = (CheckBox) rootView.findViewById(R.id.Sunday);
        // Only the day boxes and the save button use this class as click listener, so onClick
        // treats every non-save click as an edit.
        for (CheckBox box : dayBoxes) {
            box.setOnClickListener(this);
        }
        timePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        typeGroup = (RadioGroup) rootView.findViewById(R.id.rgTimeSet);
        // Registered before initData, so its typeGroup.check call runs onCheckedChanged and sets
        // the days and type for the initial alarm.
        typeGroup.setOnCheckedChangeListener(this);
        typeGroup.setVisibility(supportsSignal ? View.VISIBLE : View.INVISIBLE);

        rootView.findViewById(R.id.ae_btn_save).setOnClickListener(this);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initData() {

        // A null alarm means a new one: it gets a free id, the current time and no weekdays, and
        // single is preselected when supported.
        if (alarm == null) {
            // 添加闹钟
            alarm = new AlarmEntity();
            // 设置id
            alarm.setId(AlarmModel.getInstance().getAvailableId());
            hour = TimeUtil.getCurrentHour();
            minute = TimeUtil.getCurrentMinute(TimeZone.getDefault());
            alarm.setHour(hour);
            alarm.setMinute(minute);
            alarm.setAlarmWeek(new boolean[]{false, false, false, false, false, false, false});
            typeGroup.check(supportsSignal ? R.id.rbSignal : R.id.rbRepeat);
            Logger.info(TAG, " 添加闹钟的初始化 = " + alarm);
        } else {
            // If reading the stored time throws NumberFormatException, the picker falls back to
            // the current time.
            try {
                hour = alarm.getHour();
                minute = alarm.getMinute();
            } catch (NumberFormatException ex) {
                ThrowableExtension.printStackTrace(ex);
                hour = TimeUtil.getCurrentHour();
                minute = TimeUtil.getCurrentMinute(TimeZone.getDefault());
            }

            // For an existing one-time alarm on a device without single support, onCheckedChanged
            // refuses this choice and switches to repeat.
            typeGroup.check(alarm.isOnceAlarm() ? R.id.rbSignal : R.id.rbRepeat);
            Logger.info(TAG, " 编辑闹钟的初始化 = " + alarm);
        }

        // This runs after the radio check, so stored days replace the Monday-to-Friday defaults
        // set by setDaysEnabled; a one-time alarm keeps those defaults, disabled.
        if (!alarm.isOnceAlarm()) {
            for (int i = 0; i < 7; i++) {
                dayBoxes[i].setChecked(alarm.getAlarmWeek()[i]);
            }
        }

        Logger.info(TAG, " 初始化 时间选择器 小时 = " + hour + ", 分钟 = " + minute);

        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // 手动选择后，是否手动编辑过闹钟信息
                edited = true;
                hour = hourOfDay;
                EditAlarmPopupWindow.this.minute = minute;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Save writes the alarm before closing; any other click comes from a day box and only
        // marks the alarm as edited.
        int id = v.getId();
        if (id == R.id.ae_btn_save) {
            saveAlarm();
            dismiss();
        } else {
            edited = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A finger-up whose y, in root-view coordinates, lies above the top of pop_layout closes
        // the window; returning true consumes every touch on the root view.
        int height = rootView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Description : 被选中的闹钟类型.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (checkedId == R.id.rbSignal) {
            // 表示单次闹钟
            if (!supportsSignal) {
                Toast.makeText(context, context.getResources().getString(R.string.alarm_not_suport_signal), Toast.LENGTH_SHORT).show();
                typeGroup.check(R.id.rbRepeat);
                return;
            }
            repeatTimesLayout.setVisibility(View.INVISIBLE);
            alarmType = AlarmType.TYPE_SIGNAL;
            // Switching away from the saved type counts as an edit; selecting the saved type again
            // does not.
            if (null != alarm && !alarm.isOnceAlarm()) {
                edited = true;
            }
            setDaysEnabled(false);
        } else {
            repeatTimesLayout.setVisibility(View.VISIBLE);
            alarmType = AlarmType.TYPE_REPEAT;
            if (null != alarm && alarm.isOnceAlarm()) {
                edited = true;
            }
            setDaysEnabled(true);
        }


    }

    public interface OnAlarmSaveListener {
        /**
         * 保存回调
         *
         * @param alarmType   闹钟类型
         * @param alarm 实体
         */
        void onSave(AlarmType alarmType, AlarmEntity alarm);
    }

    /**
     * 保存闹钟事件
     */
    private void saveAlarm() {

        Logger.info(TAG, " 保存闹钟信息 = " + alarm + ", isEdit = " + edited);

        AlarmEntity data = new AlarmEntity();
        // The id is carried over from the alarm being edited or from the one created in initData.
        if (!TextUtils.isEmpty(alarm.getId() + "")) {
            data.setId(alarm.getId());
        } else {
            data.setId(AlarmModel.getInstance().getAvailableId());
        }
        // 修改时间
        data.setRun(true);
        data.setValid(true);
        data.setHour(hour);
        data.setMinute(minute);
        data.setTime(formatTime(hour, minute));
        for (int i = 0; i < 7; i++) {
            // A one-time alarm saves all seven days as false; for repeat with only Monday and
            // Friday checked, the week becomes true,false,false,false,true,false,false.
            data.setAlarmWeek(i, alarmType != AlarmType.TYPE_SIGNAL && dayBoxes[i].isChecked());

        }
        Logger.info(TAG, " 准备回传的闹钟信息 = " + data);
        listener.onSave(alarmType, data);
    }

    /**
     * 设置星期是否可用
     *
     * @param enable 是否可用
     */
    private void setDaysEnabled(boolean enable) {

        for (CheckBox box : dayBoxes) {
            // 如果未编辑过,除星期六和星期天外默认设置成选中状态.
            if (!edited && box.getId() != R.id.Saturday && box.getId() != R.id.Sunday) {
                box.setChecked(true);
            }
            box.setEnabled(enable);
        }
    }

    /**
     * Description :  格式化时间
     *
     * @param hour   小时
     * @param minute 分钟
     * @return HH:mm 格式的时间
     */
    private String formatTime(int hour, int minute) {
        // Pads single digits with a leading zero: 7 and 5 give 07:05, and 13 and 45 give 13:45.
        return (hour < 10 ? ("0" + hour) : String.valueOf(hour)) + ":" + ((minute < 10 ? ("0" + minute)
                : String.valueOf(minute)));
    }

}

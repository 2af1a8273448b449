/*
 * Shows a list of alarms in a swipeable RecyclerView, one row per AlarmEntity, with its time, a
 * repeat summary and an on/off switch image. The constructor resolves the typeface and four text
 * colors once, each holder caches its row's views, and bindAlarm fills them from the alarm at that
 * position. While binding, a running one-time alarm whose time for today has passed is switched
 * off and saved through AlarmModel before the row is drawn. Taps on the row and on the switch are
 * passed to the OnAlarmClickListener along with the bound alarm.
 */
package com.yf.smart.weloopx.module.device.module.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.ui.views.swiperecyclerview.SwipeRecyclerAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.module.base.widget.FontLoader;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;

import java.util.Calendar;
import java.util.List;

class AlarmAdapter extends SwipeRecyclerAdapter {

    /**
     * Kept as the caller's own list reference; getItemCount and bindAlarm read it directly, so it
     * must not be null for them.
     */
    private List<AlarmEntity> alarms;
    private OnAlarmClickListener listener;
    /**
     * Text colors picked per row in bindAlarm: colorBlack and colorLocation for running alarms,
     * colorLabel and colorInvalid for stopped ones.
     */
    private int colorBlack;
    private int colorLocation;
    private int colorLabel;
    private int colorInvalid;
    private Typeface typeface;

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView, int viewType) {
        return createHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlarm((AlarmViewHolder) holder, position);
    }

    /**
     * Colors are read from the given context once here, so binding a row does no resource lookups;
     * the typeface is loaded through FontLoader from the application instance instead.
     */
    AlarmAdapter(Context context, List<AlarmEntity> alarms, OnAlarmClickListener onAlarmClickListener) {
        super();
        this.alarms = alarms;
        this.listener = onAlarmClickListener;
        typeface = FontLoader.getTypeface(WeLoopApplication.getInstance(), "fonts/dincond_bold.otf");
        colorBlack = context.getResources().getColor(R.color.black);
        colorLocation = context.getResources().getColor(R.color.incoming_call_loc_color);
        colorLabel = context.getResources().getColor(R.color.head_lable_text_color);
        colorInvalid = context.getResources().getColor(R.color.bind_phone_num_send_verify_invalid);
    }

    /**
     * Returns null when the list is null or empty; otherwise the position must be in range or
     * List.get throws.
     */
    AlarmEntity getAlarm(int position) {
        if (null != alarms && !alarms.isEmpty()) {
            return alarms.get(position);
        }
        return null;
    }

    /**
     * Every row reports the same view type, so all rows share one layout and one holder kind.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_alarm, parent, false);
    }

    public AlarmViewHolder createHolder(View itemView, int viewType) {
        return new AlarmViewHolder(itemView, typeface);
    }

    /**
     * A local run flag starts from isRun and may be cleared below, so the switch image and colors
     * show the corrected state in the same bind.
     */
    public void bindAlarm(AlarmViewHolder holder, int position) {
        final AlarmEntity alarm = alarms.get(position);
        holder.timeView.setText(alarm.getTime());

        boolean run = alarm.isRun();

        if (DeviceUtils.supportsOnceAlarm()) {
            if (alarm.isOnceAlarm()) {
                // Calendar numbers days from Sunday = 1 to Saturday = 7, so on a Tuesday week is 3
                // and msg must be "3" for the alarm to count as set for today.
                int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                if (run && alarm.getMsg().equals(week + "")) {
                    // Once today's time has passed, the one-time alarm is turned off, its msg
                    // cleared and the alarm saved right here, so binding a row can write to
                    // storage.
                    if (AlarmEntity.timeOutForToday(alarm)) {
                        alarm.setRun(false);
                        alarm.setMsg("");
                        AlarmModel.getInstance().save(alarm);
                        run = false;
                    }
                }
            }
        }

        holder.repeatView.setText(describeRepeat(alarm));
        holder.editView.setBackgroundResource(run ? R.drawable.setting_switch_on : R.drawable.setting_switch_off);
        // Both listeners capture this row's alarm and are replaced on every bind, so a recycled
        // holder never reports a stale alarm; listener must be non-null when a tap happens.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSwitchToggle(alarm);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(alarm);
            }
        });

        holder.timeView.setTextColor(run ? colorBlack : colorLabel);
        holder.repeatView.setTextColor(run ? colorLocation: colorInvalid);
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    /**
     * Builds the repeat text from a seven-flag array where index 0 is Monday and 6 is Sunday; one
     * pass collects the all-days, all-weekdays, any-weekday and any-day flags.
     */
    private String describeRepeat(AlarmEntity entity) {
        Resources re = WeLoopApplication.getInstance().getResources();

        boolean[] alarmWeek = entity.getAlarmWeek();
        StringBuilder sb = new StringBuilder();
        boolean everyDay = true;
        boolean workDay = true;
        boolean anyWorkDay = false;
        boolean anyDay = false;
        for (int i = 0; i < 7; i++) {
            everyDay &= alarmWeek[i];

            if (i < 5) {
                workDay &= alarmWeek[i];
                anyWorkDay |= alarmWeek[i];
            }

            anyDay |= alarmWeek[i];
        }
        // No day selected: on a device with one-time alarms the text is tomorrow if today's time
        // has passed, otherwise today; other devices show unset.
        if (!anyDay) {
            if (DeviceUtils.supportsOnceAlarm()) {
                if (AlarmEntity.timeOutForToday(entity)) {
                    sb.append(re.getString(R.string.tomorrow));
                } else {
                    sb.append(re.getString(R.string.today));
                }
            } else {
                sb.append(re.getString(R.string.unset));
            }

            return sb.toString();
        }

        // The checks run in this order, so a full week reads as everyday and never as work day or
        // weekend.
        if (everyDay) {
            sb.append(re.getString(R.string.everyday));
            return sb.toString();
        }

        // Work day needs indexes 0 to 4 all set with 5 and 6 clear; weekend needs 5 and 6 set with
        // none of 0 to 4.
        if (workDay && !alarmWeek[5] && !alarmWeek[6]) {
            sb.append(re.getString(R.string.work_day));
            return sb.toString();
        }

        if (alarmWeek[5] && alarmWeek[6] && !anyWorkDay) {
            sb.append(re.getString(R.string.weekend));
            return sb.toString();
        }

        // Any other mix lists each selected day in week order, each followed by a space; e.g.
        // {T,F,T,F,F,F,F} yields the Monday and Wednesday strings, ending in a space.
        if (alarmWeek[0]) {
            sb.append(re.getString(R.string.monday_with_profix));
            sb.append(" ");
        }
        if (alarmWeek[1]) {
            sb.append(re.getString(R.string.tuesday_with_profix));
            sb.append(" ");
        }
        if (alarmWeek[2]) {
            sb.append(re.getString(R.string.wednesday_with_profix));
            sb.append(" ");
        }
        if (alarmWeek[3]) {
            sb.append(re.getString(R.string.thursday_with_profix));
            sb.append(" ");
        }
        if (alarmWeek[4]) {
            sb.append(re.getString(R.string.friday_with_profix));
            sb.append(" ");
        }
        if (alarmWeek[5]) {
            sb.append(re.getString(R.string.saturday_with_profix));
            sb.append(" ");
        }
        if (alarmWeek[6]) {
            sb.append(re.getString(R.string.sunday_with_profix));
            sb.append(" ");
        }

        return sb.toString();
    }

    interface OnAlarmClickListener {
        void onItemClick(AlarmEntity alarm);

        void onSwitchToggle(AlarmEntity alarm);
    }

    static class AlarmViewHolder extends RecyclerView.ViewHolder {

         TextView timeView;
         TextView repeatView;
         ImageView editView;
         View lineView;

        /**
         * Caches the row's views and applies the typeface to the time text; the lookups run only
         * when a typeface is supplied.
         */
        AlarmViewHolder(View view, Typeface typeface) {
            super(view);
            if (null == typeface) {
                return;
            }
            timeView = (TextView) view.findViewById(R.id.ai_tv_alarm_time);
            repeatView = (TextView) view.findViewById(R.id.ai_tv_alarm_repeat);
            editView = (ImageView) view.findViewById(R.id.ai_iv_alarm_edit);
            lineView = view.findViewById(R.id.item_line);
            timeView.setTypeface(typeface);
        }

    }
}

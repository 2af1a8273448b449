/*
 * Shows reminders in a RecyclerView, one row per entity with its time and content, and reports a
 * tap on a row to a click listener. Each row's layout carries its ReminderEntity as a tag, set on
 * every bind. The one shared click handler therefore finds the reminder of whichever row was
 * tapped, even after views are recycled. The item count is fixed when the adapter is built.
 */
package com.yf.smart.weloopx.module.device.module.reminder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;

import java.util.List;

/**
 * 快速提醒
 */
public class ReminderAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private List<ReminderEntity> reminders;
    private Context context;
    /**
     * Snapshot of the list size at construction. getItemCount returns it, so later changes to the
     * list are not shown until a new adapter is made.
     */
    private int count;
    private OnReminderClickListener listener;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ReminderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReminderHolder(parent,viewType);
    }

    public ReminderAdapter(Context context, List<ReminderEntity> alarms){
        this.context = context;
        this.reminders = alarms;
        this.count = alarms.size();
        // An empty listener means onClick never calls through null.
        this.listener = new OnReminderClickListener() {
            @Override
            public void onReminderClick(View view, ReminderEntity reminder) {

            }
        };
    }

    public ReminderViewHolder createReminderHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_alarm_remind,parent, false);
        // The click listener is attached once, when the holder is created; the reminder it reports
        // comes from the tag set at bind time.
        view.findViewById(R.id.rlReminder).setOnClickListener(this);
        return new ReminderViewHolder(view);
    }

    public void bindViewHolder(ReminderViewHolder holder, int position){
        ReminderEntity reminder  = reminders.get(position);
        // dateAndTime 转化为 HH:mm yyyy-MM-dd
        holder.timeText.setText(formatTime(reminder));
        holder.contentText.setText(reminder.getContent());
        holder.itemLayout.setTag(reminder);

    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onClick(View v) {
        // Only the row layout id is handled; other views given this listener are ignored.
        switch (v.getId()){
            case R.id.rlReminder:
                ReminderEntity reminder = (ReminderEntity)v.getTag();
                listener.onReminderClick(v,reminder);
                break;
        }
    }

    public class ReminderViewHolder extends RecyclerView.ViewHolder{
        TextView timeText;
        TextView contentText;
        RelativeLayout itemLayout;
        public ReminderViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvReminderTime);
            contentText = (TextView) itemView.findViewById(R.id.tvReminderContet);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlReminder);
        }
    }

    public interface OnReminderClickListener{
        void onReminderClick(View view, ReminderEntity reminder);
    }

    /**
     * Splits the text at its last space into date and time, cuts the time at its last colon and
     * puts the time first. For example, "<date> 08:30:00" gives "08:30 " followed by the date
     * reformatted as yyyy-MM-dd. Any exception, such as a null value or a time without a colon,
     * gives an empty string.
     */
    private String formatTime(ReminderEntity reminder){
        String HHmm;
        String dateStr;
        String result;
        try {
            String dateAndTime = reminder.getDateAndTime();
            int index = dateAndTime.lastIndexOf(" ");
            String time = dateAndTime.substring(index + 1);
            index = time.lastIndexOf(":");
            HHmm = time.substring(0, index);
            dateStr = dateAndTime.substring(0, dateAndTime.lastIndexOf(" "));
            dateStr = TimeUtil.convertDateFormat(TimeUtil.datePattern, "yyyy-MM-dd", dateStr);
            result = HHmm + " " + dateStr;
        } catch (Exception e){e.printStackTrace();
            result = "";
        }
        return result;
    }
}

/*
 * Builds the same reminder rows on a swipeable list adapter. The row content is inflated in
 * onCreateContentView and wrapped in a holder that finds the time, content and row views. Binding
 * fills the texts, tags the row with its reminder and attaches this adapter as the click handler,
 * which passes the tagged reminder to a replaceable listener. The item count is fixed at
 * construction.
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
import com.yf.lib.ui.views.swiperecyclerview.SwipeAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;

import java.util.List;

public class ReminderSwipeAdapter extends SwipeAdapter implements View.OnClickListener {

    private List<ReminderEntity> reminders;
    private Context context;
    /**
     * List size taken once in the constructor. getItemCount returns it, so items added or removed
     * later are not shown.
     */
    private int count;

    private OnSwipeReminderClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateContentHolder(View view, int type) {
        return createReminderHolder(view, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ReminderSwipeHolder) holder, position);
    }

    public ReminderSwipeAdapter(Context context, List<ReminderEntity> alarms) {
        this.reminders = alarms;
        this.context = context;
        this.count = alarms.size();
        // Placeholder listener until setListener is called, so taps before then do nothing instead
        // of failing.
        this.listener = new OnSwipeReminderClickListener() {
            @Override
            public void onReminderClick(View view, ReminderEntity alarm) {

            }
        };
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int type) {
        return LayoutInflater.from(context).inflate(R.layout.item_alarm_remind, parent, false);
    }

    public ReminderSwipeHolder createReminderHolder(View view, int type) {
        return new ReminderSwipeHolder(view);
    }

    public void bindViewHolder(ReminderSwipeHolder holder, int position) {
        ReminderEntity alarm = reminders.get(position);
        holder.timeText.setText(formatTime(alarm));
        holder.contentText.setText(alarm.getContent());
        holder.itemLayout.setTag(alarm);
        // The click handler is set again on every bind, and the tag set just above gives it the
        // current reminder of a recycled row.
        holder.itemLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Treats every view this adapter listens to the same way, reading the reminder from its tag.
     */
    @Override
    public void onClick(View v) {
        ReminderEntity alarm = (ReminderEntity) v.getTag();
        listener.onReminderClick(v, alarm);

    }

    /**
     * Replaces the no-op listener; a null here would make the next tap throw.
     */
    public void setListener(OnSwipeReminderClickListener listener) {
        this.listener = listener;
    }

    class ReminderSwipeHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView contentText;
        RelativeLayout itemLayout;

        ReminderSwipeHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvReminderTime);
            contentText = (TextView) itemView.findViewById(R.id.tvReminderContet);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlReminder);
        }
    }

    public interface OnSwipeReminderClickListener {
        void onReminderClick(View view, ReminderEntity alarm);
    }

    /**
     * The part after the last space has its seconds cut at the last colon and goes first, followed
     * by the date part converted to yyyy-MM-dd. For example, "<date> 21:05:00" gives "21:05 " plus
     * the date. Any failure gives an empty string.
     */
    private String formatTime(ReminderEntity alarm) {
        String HHmm;
        String dateStr;
        String result;
        try {
            String dateAndTime = alarm.getDateAndTime();
            int index = dateAndTime.lastIndexOf(" ");
            String time = dateAndTime.substring(index + 1);
            index = time.lastIndexOf(":");
            HHmm = time.substring(0, index);
            dateStr = dateAndTime.substring(0, dateAndTime.lastIndexOf(" "));
            dateStr = TimeUtil.convertDateFormat(TimeUtil.datePattern, "yyyy-MM-dd", dateStr);
            result = HHmm + " " + dateStr;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}

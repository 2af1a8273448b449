/*
 * Lists a day's activities in a RecyclerView, choosing a row view by activity mode and optionally
 * putting a header view in the first row. filterActivities is a separate static step that returns
 * a new list holding only the activities that pass per-mode minimums. Each ActivityViewHolder is
 * created with its viewType and happenDate and receives its entity at bind time.
 */
package com.yf.smart.weloopx.module.goal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.module.goal.holder.ActivityViewHolder;
import com.yf.smart.weloopx.module.goal.widget.ModeItemView;
import com.yf.smart.weloopx.module.goal.widget.SleepLabelView;
import com.yf.smart.weloopx.module.goal.widget.TakeoffLabelView;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter {

    private String tag = "ActivityAdapter";
    private LayoutInflater inflater;
    private Context context;
    private List<ActivityEntity> activities = new ArrayList<>();
    private String happenDate;

    /**
     * When non-null, the header occupies position 0 and shifts every activity down by one;
     * getActivity, getItemCount, getItemViewType and bindHolder all account for it.
     */
    private View headerView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ActivityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ActivityAdapter(Context context, String happenDate, List<ActivityEntity> activities) {
        this.context = context;
        // The list is kept by reference, not copied, so later changes to it show up after a notify
        // call.
        this.activities = activities;
        this.happenDate = happenDate;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds a new list and leaves the input untouched; an empty input gives an empty list. Most
     * modes need a minimum duration, e.g. a walk (mode 3) of 299 seconds is dropped and one of 300
     * is kept. Modes 10, 11 and 12 are judged by step count, floors and group count instead.
     */
    public static List<ActivityEntity> filterActivities(List<ActivityEntity> activities) {

        List<ActivityEntity> filteredActivities = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            ActivityEntity activity = activities.get(i);
            int durationInSecond;
            switch (activity.getMode()) {
                case 4: // 跑步小于两分钟 不记录
                case 8: // 跑步训练小于两分钟 不记录
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 2 * 60)
                        filteredActivities.add(activity);


                    break;

                case 6: // 运动 小于十分钟 不记录
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 10 * 60)
                        filteredActivities.add(activity);
                    break;

                case 5: // 轻运动 小于三十分钟 不记录
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 30 * 60)
                        filteredActivities.add(activity);
                    break;

                case 7: // 快走 小于三分钟 不记录
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 3 * 60)
                        filteredActivities.add(activity);
                    break;

                case 3: // 走路 小于五分钟 不记录
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 5 * 60)
                        filteredActivities.add(activity);
                    break;

                case 1: // 起飞 小于十分钟 不记录
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 10 * 60)
                        filteredActivities.add(activity);
                    break;

                case 2: // 睡眠 少于三十分钟 不记录
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 30 * 60)
                        filteredActivities.add(activity);
                    break;
                case 9: // 骑行 小于2分钟不记录
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 2 * 60)
                        filteredActivities.add(activity);
                    break;
                case 10: // 游泳 至少有1步数
                    int stepCount = activity.getStepCount();
                    if (stepCount >= 1) {
                        filteredActivities.add(activity);
                    }
                    break;
                case 11: // 上楼 至少有1楼
                    int floors = activity.getFloors();
                    if (floors >= 1) {
                        filteredActivities.add(activity);
                    }
                    break;
                case 12: // 无氧运动 至少一组
                    // An anaerobic entry with no extension is dropped, because there is no group
                    // count to check.
                    if (activity.getExtension() != null) {
                        int groupCount = activity.getExtension().getGroupCount();
                        if (groupCount >= 1) {
                            filteredActivities.add(activity);
                        }
                    }
                    break;
                // Any mode not listed, including 0, needs at least two minutes.
                default:
                    durationInSecond = activity.getDurationInSecond();
                    if (durationInSecond >= 2 * 60)
                        filteredActivities.add(activity);
                    break;

            }
        }
        return filteredActivities;
    }

    private ActivityEntity getActivity(int position) {
        // With a header, adapter position 3 maps to activities index 2.
        return headerView == null ? activities.get(position) : activities.get(position - 1);
    }

    public int getItemCount() {
        return headerView == null ? activities.size() : activities.size() + 1;
    }

    public ActivityViewHolder createHolder(ViewGroup parent, int viewType) {

        View view;

        // viewType comes from getItemViewType: 0, 1 and 3 pick a mode-specific view, 99 reuses the
        // header, and 2 (every other mode) falls to the default ModeItemView.
        switch (viewType) {

            case 0:
                view = new ModeItemView(context);
                break;

            case 1:
                view = new SleepLabelView(context);
                break;

            case 3:
                view = new TakeoffLabelView(context);
                break;

            case 99:
                view = headerView;
                break;

            default:
                view = new ModeItemView(context);
                break;
        }


        // Rows fill the list width and size their height to content; this also replaces the header
        // view's own layout params.
        view.setLayoutParams(createLayoutParams());

        return new ActivityViewHolder(view, viewType, happenDate);
    }

    public void bindHolder(ActivityViewHolder holder, int position) {

        // The header row has no entity to bind.
        if (headerView != null && position == 0)
            return;

        holder.bind(getActivity(position));

    }

    public int getItemViewType(int position) {

        // 99 marks the header and must match the case in createHolder.
        if (headerView != null && position == 0)
            return 99;

        return toViewType(getActivity(position).getMode());

    }


    public ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps a raw mode number to a row type. Sleep (2) gets 1, takeOff (1) gets 3, and the listed
     * modes 9, 4, 8, 10, 11 and 12 get 0. The rest, such as walk (3) or fast walk (7), get 2,
     * which createHolder also builds as a ModeItemView but which RecyclerView recycles in a
     * separate pool.
     */
    private int toViewType(int activityMode) {

        switch (activityMode) {

            case 2:
                return 1;
            case 1:
                return 3;
            case 9: // 骑行
            case 4: // 跑步
            case 8: // 跑步训练
            case 10: // 游泳
            case 11: // 上楼
            case 12: // 无氧
                return 0;
            default:
                return 2;
        }

    }

}

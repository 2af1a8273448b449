/*
 * Loads the finished reminders from ReminderDataModel on an AsyncTask and then shows them in a
 * RecyclerView, or shows the "nothing" layout when there are none. onCreate runs injection, view
 * setup and the load in that order. The background task writes the shared reminders field, and
 * showHistory reads it on the UI thread once the task completes. Clearing deletes the finished
 * reminders through the same data model and switches to the empty layout without reloading.
 */
package com.yf.smart.weloopx.module.device.module.reminder.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.device.module.reminder.adapter.ReminderAdapter;
import com.yf.smart.weloopx.module.device.module.reminder.data.ReminderDataModel;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Read-only list of reminders from getFinishedReminders(); the right title button clears them and
 * switches to the empty view.
 */
public class ReminderHistoryActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;

    @ViewInject(R.id.tvRight)
    AlphaTextView clearButton;

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.rvHistoryReminder)
    RecyclerView historyList;

    @ViewInject(R.id.rlContent)
    RelativeLayout contentLayout;

    @ViewInject(R.id.llNothing)
    LinearLayout emptyLayout;

    /**
     * Created in loadHistory just before the task starts, so the background task and the clear
     * button both find it set.
     */
    private ReminderDataModel reminderManager;

    /**
     * Written on the background thread by LoadHistoryTask and read only in showHistory, which runs
     * after the task has finished.
     */
    private List<ReminderEntity> reminders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_history);
        // Must follow setContentView, because the injected fields are looked up in the inflated
        // layout and initViews dereferences them right after.
        x.view().inject(this);
        initViews();
        loadHistory();
    }

    private void initViews() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        titleView.setText(R.string.history_reminder);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        clearButton.setText(R.string.clear);
        clearButton.setOnClickListener(this);
        historyList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft: {
                finish();
                break;
            }
            case R.id.tvRight: {
                clearHistory();
                break;
            }
            default:
                break;
        }
    }

    private void clearHistory() {
        // The list is not reloaded: the adapter keeps its old rows, and hiding historyList
        // together with contentLayout is all that makes them disappear.
        reminderManager.deleteFinishedReminders();
        historyList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    private void loadHistory() {
        reminderManager = new ReminderDataModel();
        LoadHistoryTask loadHistoryTask = new LoadHistoryTask();
        loadHistoryTask.execute();
    }

    private void showHistory() {
        // When the list is empty the clear button is made unclickable, so there is nothing to
        // delete. Otherwise a new ReminderAdapter wraps the loaded list.
        if (reminders.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            clearButton.setClickable(true);
            ReminderAdapter reminderAdapter = new ReminderAdapter(this, reminders);
            historyList.setAdapter(reminderAdapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            clearButton.setClickable(false);
        }
    }

    /**
     * Its params and result are unused and doInBackground returns null. onPostExecute runs on the
     * UI thread and hands off to onTaskFinished, which then shows the list.
     */
    private class LoadHistoryTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            reminders = reminderManager.getFinishedReminders();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onTaskFinished(result);
        }

        protected void onTaskFinished(String s) {
            super.onPostExecute(s);
            showHistory();
        }
    }

}

/*
 * Screen for pending reminders. An AsyncTask loads them into a swipe list, where a tap opens an
 * item for editing and a swipe menu deletes it. Adding and editing share one overlay holding a
 * text field, a date picker and a time picker. While the overlay is open, the right title button
 * saves instead of opening the history screen. The pickers write the chosen date and time into
 * shared fields, and saveReminder validates and formats them before adding or updating through
 * ReminderDataModel. Every successful change reloads the list and sends a package-scoped
 * broadcast.
 */
package com.yf.smart.weloopx.module.device.module.reminder.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenu;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuBridge;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuCreator;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuItem;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuItemClickListener;
import com.yf.lib.ui.views.swiperecyclerview.SwipeMenuRecyclerView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.LabelPicker;
import com.yf.smart.weloopx.module.base.widget.TimePicker;
import com.yf.smart.weloopx.module.device.module.reminder.adapter.ReminderSwipeAdapter;
import com.yf.smart.weloopx.module.device.module.reminder.data.ReminderDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RemindersActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.ar_btn_add)
    Button addButton;

    @ViewInject(R.id.tvRight)
    AlphaTextView clearButton;

    @ViewInject(R.id.llReminder)
    LinearLayout reminderLayout;

    @ViewInject(R.id.rlContent)
    RelativeLayout contentLayout;

    @ViewInject(R.id.slvUnPushed)
    SwipeMenuRecyclerView unpushedList;

    @ViewInject(R.id.datePicker)
    LabelPicker datePicker;

    @ViewInject(R.id.timePicker)
    TimePicker timePicker;

    @ViewInject(R.id.rlReminderTime)
    RelativeLayout reminderTimeLayout;

    @ViewInject(R.id.etContent)
    EditText contentEdit;

    private ReminderDataModel reminderManager;

    private List<ReminderEntity> reminders;

    /**
     * Date and time chosen in the editor. month is 1-based, since openNewReminder adds 1 to
     * Calendar.MONTH, and these values are read only by saveReminder.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    /**
     * editingId holds the id of the entity being edited and is used only while editing is true.
     * editing selects update versus add in saveReminder and also lifts the count limit.
     */
    private int editingId = -1;

    private boolean editing = false;
    /**
     * Duration in milliseconds passed to every show and hide AnimatorSet.
     */
    private int animDuration = 120;
    private ObjectAnimator fadeAnimator;
    private boolean animating = false;

    private String logTag = "RemindersActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_reminders);
        x.view().inject(this);
        initViews();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the editor overlay is visible, back slides it out and restores the
            // history-button mode. Otherwise back closes the screen. Either way the key is
            // consumed.
            if (reminderTimeLayout.getVisibility() == View.VISIBLE) {
                hideReminderLayout();
                hideContentAnimation();
                setHistoryMode();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        reminderManager = new ReminderDataModel();
        reminders = new ArrayList<ReminderEntity>();
        LoadRemindersTask loadRemindersTask = new LoadRemindersTask();
        loadRemindersTask.execute();
    }

    private void initViews() {
        //先容器消费点击
        reminderTimeLayout.setClickable(true);
        reminderTimeLayout.setVisibility(View.GONE);
        // Tapping the dimmed area outside the editor is treated as back. It disables further
        // clicks first, so a second tap during the hide animation does nothing. The null event is
        // never read, because the back branch returns before reaching super.
        reminderTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderTimeLayout.setClickable(false);
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        addButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.reminders));
        setHistoryMode();

        String startDate = TimeUtil.formatNow(TimeUtil.datePattern);
        String enddate = TimeUtil.addDays(startDate, 365);//加365天

        // Picker indices run from 0 to the rounded-up day count. For example, a span of 365.0 days
        // gives indices 0..365.
        int dateSpan = (int) Math.ceil(TimeUtil.daysBetweenAsDouble(startDate, enddate));
        datePicker.setMaxValue(dateSpan);
        datePicker.setMinValue(0);

        timePicker.setSaveFromParentEnabled(false);
        timePicker.setSaveEnabled(true);
        timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);

        contentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing the IME done key saves. Returning false leaves the default editor action
        // handling in place.
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                saveReminder();
                return false;
            }
        });

        unpushedList.setLayoutManager(new LinearLayoutManager(this));
        unpushedList.setHasFixedSize(true);
        unpushedList.setSwipeMenuCreator(swipeMenuCreator);
        unpushedList.setSwipeMenuItemClickListener(swipeMenuItemClickListener);

        // Copies each picker change into the hour and minute fields that saveReminder formats.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                RemindersActivity.this.hour = hour;
                RemindersActivity.this.minute = minute;
            }
        });

        datePicker.setOnValueChangedListener(new LabelPicker.OnValueChangedListener() {
            @Override
            public void onValueChange(LabelPicker picker, String newVal) {
                if (TextUtils.isEmpty(newVal)) {
                    return;
                }
                // Expects a year-month-day string split on "-". Values with fewer than three parts
                // are ignored. The fields are assigned in order, so a parse failure on month
                // leaves the new year already stored.
                String[] dateClip = newVal.split("-");
                if (dateClip.length < 3) {
                    return;
                }
                try {
                    year = Integer.parseInt(dateClip[0]);
                    month = Integer.parseInt(dateClip[1]);
                    day = Integer.parseInt(dateClip[2]);

                    Logger.debug(logTag, "date on changed, year: " + year + ",  month: " + month + ", day: " + day);
                } catch (Exception ex) {
                    Logger.error(logTag, "parse date value error:" + ex.getMessage());
                }
            }
        });
    }

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            Logger.warn(logTag, "onCreateMenu: swipeMenuCreator");
            // A dimension resource sizes the width of the single red delete item added to the
            // right menu.
            int width = getResources().getDimensionPixelSize(R.dimen.incoming_call_history_item_height);
            rightMenu.addMenuItem(new SwipeMenuItem(RemindersActivity.this).setBackgroundColor(getResources().getColor(R.color.delete_bg))
                    .setText(getString(R.string.delete)).setTextColor(Color.WHITE).setTextSize(16).setWidth(width).setHeight(-1));
        }
    };

    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction) {
            Logger.debug(logTag, "menuItemClickListener onItemClick: adapterPosition = " + adapterPosition + ", menuPosition = " + menuPosition + ", direction = " + direction);
            menuBridge.closeMenu(); // 关闭被点击的菜单。

            // Only direction -1 with menu position 0 deletes. adapterPosition indexes the
            // reminders list from the most recent load, then the list is reloaded and other
            // components are notified.
            if (direction == -1 && menuPosition == 0) {
                boolean deleted = reminderManager.deleteReminder(reminders.get(adapterPosition));
                Logger.debug(logTag, "onItemClick: 删除成功？ =" + deleted);
                LoadRemindersTask loadRemindersTask = new LoadRemindersTask();
                loadRemindersTask.execute();
                broadcastReminderChanged();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The add button and a tap on the content area both open a blank editor. In history mode
        // the right title button opens ReminderHistoryActivity.
        switch (view.getId()) {
            case R.id.btnLeft: {
                finish();
                break;
            }
            case R.id.ar_btn_add:
            case R.id.rlContent: {
                openNewReminder();
                break;
            }
            case R.id.tvRight: {
                Intent intent = new Intent(this, ReminderHistoryActivity.class);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }

    private void bindAdapter() {
        // A new adapter is built on every load so it wraps the list that LoadRemindersTask just
        // assigned. Tapping an item opens it in the editor.
        final ReminderSwipeAdapter adapter = new ReminderSwipeAdapter(this, reminders);
        adapter.setListener(new ReminderSwipeAdapter.OnSwipeReminderClickListener() {
            @Override
            public void onReminderClick(View view, ReminderEntity reminderEntity) {
                Logger.debug(logTag, "onItemClick: reminderEntity = " + reminderEntity.toString());
                openEditReminder(reminderEntity);
            }
        });
        unpushedList.setAdapter(adapter);
    }

    /**
     * 新建
     */
    private void openNewReminder() {
        // Resets the date picker and seeds the date and time fields with the current moment. This
        // lets saving without touching the pickers produce the present time.
        datePicker.reset();
        setAddButtonMode();
        reminderTimeLayout.setClickable(true);
        reminderTimeLayout.setVisibility(View.VISIBLE);

        showContentAnimation();
        showReminderLayout();

        contentEdit.setText("");
        editing = false;
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the 1-based month used in tempTime
        // and the picker strings.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DATE);
        //初始化时间
        hour = c.get(Calendar.HOUR_OF_DAY);
        timePicker.setHour(hour);
        minute = c.get(Calendar.MINUTE);
        timePicker.setMinute(minute);
        // Registers the same field-copying listener that initViews installs.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                RemindersActivity.this.hour = hour;
                RemindersActivity.this.minute = minute;
            }
        });
    }

    /**
     * 编辑已有
     */
    private void openEditReminder(ReminderEntity reminderEntity) {
        // Switches the title button to save mode and opens the overlay. It then loads the entity's
        // fields into the pickers, so saving updates the record with id editingId.
        setAddButtonMode();
        //先容器消费点击
        reminderTimeLayout.setClickable(true);
        reminderTimeLayout.setVisibility(View.VISIBLE);

        showContentAnimation();
        showReminderLayout();

        editing = true;
        editingId = reminderEntity.getId();
        contentEdit.setText(reminderEntity.getContent());
        // Moves the cursor to the end of the loaded text. EditText text is an Editable, which
        // implements Spannable, so the cast holds.
        CharSequence c = contentEdit.getText();
        if (c != null) {
            Spannable sp = (Spannable) c;
            Selection.setSelection(sp, c.length());
        }
        //初始化时间
        year = Integer.parseInt(reminderEntity.getYear());
        month = Integer.parseInt(reminderEntity.getMonth());
        day = Integer.parseInt(reminderEntity.getDay());
        hour = Integer.parseInt(reminderEntity.getHour());
        Logger.debug(logTag, " 初始化要编辑的month = " + month);
        timePicker.setHour(hour);
        minute = Integer.parseInt(reminderEntity.getMin());
        timePicker.setMinute(minute);

        datePicker.setDate(reminderEntity.getYear(), reminderEntity.getMonth(), reminderEntity.getDay());
    }

    private void saveReminder() {
        // New reminders are refused once the pending count reaches 10. Edits skip this check
        // because they do not add a record.
        if (DailyDataManager.getInstance().countPendingReminders() >= 10 && !editing) {
            showToast(R.string.reminders_max_toast);
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.input_reminder_content));
            return;
        }
        // The 140-character limit is checked after trimming, so surrounding spaces do not count.
        if (content.length() > 140) {
            showToast(getString(R.string.max_reminder_length));
            return;
        }

        String strHour;
        String strMin;
        String strMonth;
        String strDay;

        // Zero-pads each field to two digits. For example, month 3, day 7, hour 9 and minute 5
        // give "03", "07", "09" and "05".
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = String.valueOf(hour);
        }
        if (minute < 10) {
            strMin = "0" + minute;
        } else {
            strMin = String.valueOf(minute);
        }

        if (month < 10) {
            strMonth = "0" + month;
        } else {
            strMonth = month + "";
        }
        if (day < 10) {
            strDay = "0" + day;
        } else {
            strDay = day + "";
        }
        // With the padded values above, this becomes year + "-03-07 09:05:00", the same pattern
        // that simpleDateFormat parses.
        String tempTime = year + "-" + strMonth + "-" + strDay + " " + strHour + ":"
                + strMin + ":00";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String nowTime = simpleDateFormat.format(System.currentTimeMillis());
        Calendar newCale = Calendar.getInstance();
        Calendar editCale = Calendar.getInstance();
        Logger.debug(logTag, " nowTime = " + nowTime + " tempTime = " + tempTime);
        try {
            // Now is formatted and re-parsed with the same pattern, so it is compared at
            // one-second precision. If parsing throws, the calendar keeps the current instant
            // instead.
            newCale.setTime(simpleDateFormat.parse(nowTime));
            editCale.setTime(simpleDateFormat.parse(tempTime));
            Logger.debug(logTag, " newCale = " + newCale.getTime().toString() + " editCale = " + editCale.getTime().toString());
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // A time earlier than now is rejected. A reminder for the current minute is also rejected
        // once its seconds have passed (for example, 09:05:30 is later than 09:05:00), while an
        // exactly equal time passes.
        if (newCale.compareTo(editCale) > 0) {
            showToast(R.string.reminders_edittime_error);
            return;
        }

        // Rejects a reminder whose content and full date-time string match an existing one.
        if (DailyDataManager.getInstance().hasReminder(content, tempTime)) {
            showToast(R.string.reminders_is_exist);
            return;
        }

        ReminderEntity reminderEntity = new ReminderEntity();
        // The stored fields are padded inconsistently: hour, min, year and day are unpadded, while
        // month and the "HH:mm" time are padded. dateAndTime keeps the fully padded string.
        reminderEntity.setHour(String.valueOf(hour));
        reminderEntity.setMin(String.valueOf(minute));
        reminderEntity.setContent(content);
        reminderEntity.setDateAndTime(tempTime);
        reminderEntity.setTime(strHour + ":" + strMin);
        reminderEntity.setYear(String.valueOf(year));
        reminderEntity.setMonth(strMonth);
        reminderEntity.setDay(String.valueOf(day));
        reminderEntity.setState(0);
        boolean task;
        if (editing) {
            //修改
            reminderEntity.setId(editingId);
            // Reuses the id captured in openEditReminder so the update targets the existing
            // record.
            task = reminderManager.updateReminder(reminderEntity);
        } else {
            task = reminderManager.addReminder(reminderEntity);
        }
        if (!task) {
            showToast(R.string.set_failed);
            return;
        }
        showToast(R.string.set_success);
        // Success hides the overlay immediately without the slide-out, reloads the list, dismisses
        // the keyboard and notifies listeners.
        reminderTimeLayout.setVisibility(View.GONE);
        LoadRemindersTask loadRemindersTask = new LoadRemindersTask();
        loadRemindersTask.execute();
        //隐藏软盘
        hideKeyboard();

        broadcastReminderChanged();

        // Restores the history-button mode that setAddButtonMode replaced.
        clearButton.setOnClickListener(this);
        clearButton.setText(R.string.history_reminder);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0); // 隐藏键盘
    }

    private void broadcastReminderChanged() {
        // setPackage limits delivery of this action to receivers inside this app.
        Intent intent = new Intent("android.start.app.run.reminder");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void showContentAnimation() {
        // Uses the measured height, so the field slides down from one full height above its place
        // while fading in.
        float height = contentEdit.getMeasuredHeight();
        ObjectAnimator showEditYAnimatior = ObjectAnimator.ofFloat(contentEdit, "translationY", -1 * height, 0);
        fadeAnimator = ObjectAnimator.ofFloat(contentEdit, "alpha", 0.0f, 1f);
        playShowAnimation(contentEdit, showEditYAnimatior, fadeAnimator, animDuration);
    }

    private void showReminderLayout() {
        // Made visible before its height is read, so it slides up from one full height below its
        // place.
        reminderLayout.setVisibility(View.VISIBLE);
        float height = reminderLayout.getMeasuredHeight();
        ObjectAnimator showNumberYAnimatorIn = ObjectAnimator.ofFloat(reminderLayout, "translationY", height, 0);
        fadeAnimator = ObjectAnimator.ofFloat(reminderLayout, "alpha", 0.0f, 1f);
        playShowAnimation(contentEdit, showNumberYAnimatorIn, fadeAnimator, animDuration);
    }

    private void hideContentAnimation() {
        float height = contentEdit.getMeasuredHeight();
        ObjectAnimator hideEditYAnimatior = ObjectAnimator.ofFloat(contentEdit, "translationY", 0, -height);
        ObjectAnimator hideFadeAni = ObjectAnimator.ofFloat(contentEdit, "alpha", 1f, 0.0f);
        playHideAnimation(contentEdit, hideFadeAni, hideEditYAnimatior, animDuration);
    }

    private void hideReminderLayout() {
        float height = reminderLayout.getMeasuredHeight();
        ObjectAnimator hideNumberYAnimatorOut = ObjectAnimator.ofFloat(reminderLayout, "translationY", 0, height);
        ObjectAnimator hideNumFadeAni = ObjectAnimator.ofFloat(reminderLayout, "alpha", 1f, 0f);
        playHideAnimation(reminderLayout, hideNumFadeAni, hideNumberYAnimatorOut, animDuration);
    }

    /**
     * Runs the slide and fade together. When they end, the view is set GONE and the overlay is
     * hidden, so each of the two hide calls on back hides the overlay again.
     */
    private void playHideAnimation(final View showLayout, ObjectAnimator fadeAni, ObjectAnimator hideYMenu, int duration) {
        AnimatorSet finishSet = new AnimatorSet();
        finishSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showLayout.setVisibility(View.GONE);
                hideTimeLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        finishSet.playTogether(hideYMenu, fadeAni);
        finishSet.setDuration(duration);
        finishSet.start();
    }

    /**
     * Disables clicks on the overlay along with hiding it, and openNewReminder and
     * openEditReminder re-enable them.
     */
    private void hideTimeLayout() {
        reminderTimeLayout.setClickable(false);
        reminderTimeLayout.setVisibility(View.GONE);
    }

    private void playShowAnimation(final View showLayout, ObjectAnimator showYMenu, ObjectAnimator fadeAni, int duration) {
        // The view is made visible before the animators start, so the slide and fade are seen from
        // their first frame.
        showLayout.setVisibility(View.VISIBLE);
        AnimatorSet finishSet = new AnimatorSet();
        finishSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        finishSet.playTogether(showYMenu, fadeAni);
        finishSet.setDuration(duration);
        finishSet.start();
    }

    private void setAddButtonMode() {
        // While the editor is open, the right title button reads "add" and saves. setHistoryMode
        // and a successful save restore it.
        clearButton.setText(R.string.add);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveReminder();
            }
        });
    }

    private void setHistoryMode() {
        // Routes title-button clicks back to onClick, where tvRight opens the history screen.
        clearButton.setOnClickListener(this);
        clearButton.setText(R.string.history_reminder);
    }

    /**
     * Loads the pending reminders off the UI thread and replaces the shared reminders field. Then,
     * on the UI thread, it rebinds a fresh adapter. Its params and result are unused.
     */
    private class LoadRemindersTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            reminders = reminderManager.getReminders();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onTaskFinished(result);
        }

        protected void onTaskFinished(String s) {
            super.onPostExecute(s);
            bindAdapter();
        }
    }

}

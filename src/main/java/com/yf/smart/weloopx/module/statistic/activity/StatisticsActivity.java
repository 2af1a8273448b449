/*
 * Screen that shows motion or sleep statistics by week, month or year through a single
 * StatisticsFragment. Two inputs decide what is shown: checkedId (the period radio group) and
 * motionMode (toggled by the right button). updateStatisticsType combines them into
 * statisticsType, and each change pushes that type and the matching page index to the fragment.
 * The page indexes are derived once, from the registration date. When the type's level is 2, goal
 * marking runs on window focus and on selecting the week period. A GoalListener count change posts
 * a handler message that opens the guide popup.
 */
package com.yf.smart.weloopx.module.statistic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.statistic.presenter.GoalListener;
import com.yf.smart.weloopx.module.statistic.presenter.GoalTracker;
import com.yf.smart.weloopx.module.statistic.view.StatisticsFragment;
import com.yf.smart.weloopx.util.MonthUtil;
import com.yf.smart.weloopx.util.PageIndexUtils;
import com.yf.smart.weloopx.util.SoftReferenceHandler;
import com.yf.smart.weloopx.util.ToastUtil;
import com.yf.smart.weloopx.util.YearUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 统计Activity
 */
public class StatisticsActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
        ,SoftReferenceHandler.MessageCallback  , GoalListener{

    /**
     * These fields are filled by x.view().inject(this) in initViews and are null before that.
     */
    @ViewInject(R.id.btnRight)
    AlphaImageView rightButton;
    @ViewInject(R.id.btnLeft)
    AlphaImageView leftButton;
    @ViewInject(R.id.rgTitle)
    RadioGroup titleGroup;
    @ViewInject(R.id.rbWeek)
    RadioButton weekButton;
    @ViewInject(R.id.rbMonth)
    RadioButton monthButton;
    @ViewInject(R.id.rbYear)
    RadioButton yearButton;
    @ViewInject(R.id.rlRoot)
    RelativeLayout rootLayout;

    /**
     * Per-period page indexes, computed once in initData. getCurrentIndex chooses one according to
     * the type's level.
     */
    private int weekIndex;
    private int monthIndex;
    private int yearIndex;

    private StatisticsFragment statisticsFragment;

    /**
     * motionMode and checkedId are the two inputs of updateStatisticsType. Their defaults, motion
     * and week, match the initial MOTION_WEEK type.
     */
    private boolean motionMode = true;
    private int checkedId = R.id.rbWeek;

    private StatisticsType statisticsType = StatisticsType.MOTION_WEEK;

    /**
     * Created in initData. markGoalCounted depends on it, and window focus only arrives after
     * onCreate has finished.
     */
    private GoalTracker goalTracker;

    /**
     * Created lazily on the first count change and reused afterwards.
     */
    private SoftReferenceHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before initViews sets the content, because window features can't be requested
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // initViews creates statisticsFragment and injects the buttons that initData uses, so this
        // order is required.
        initViews();
        initData();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Every focus gain, including a return from another screen, repeats goal marking for the
        // current type.
        if(hasFocus) {
            markGoalCounted();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment's destroy can run more than once, since the back key, btnLeft and onDestroy
        // each call it.
        destroyFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        destroyFragment();
    }

    private void destroyFragment() {
        if(statisticsFragment != null){
            statisticsFragment.destroy();
        }
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Passes the activity, which implements GoalListener, to the tracker.
        goalTracker = new GoalTracker(this);
        // Only shows a toast; loading continues offline.
        if(!isNetworkAvailable()){
            ToastUtil.show(this,R.string.net_unuse);
        }
        // accessToken here holds the registration date, the reference point for every page index.
        // If it is empty, today's date in TimeUtil.datePattern is used instead.
        String accessToken= UserManager.getInstance().getRegisterDate();
        if(TextUtils.isEmpty(accessToken)){
            accessToken = TimeUtil.formatNow(TimeUtil.datePattern);
        }
        // Each index is the util's count for that date plus 2. Example: if getPageIndex returns
        // 10, weekIndex is 12.
        weekIndex = PageIndexUtils.getPageIndex(accessToken)+2;
        monthIndex = MonthUtil.getMonthCountSince(accessToken) + 2;
        yearIndex = YearUtil.getYearCount(accessToken)+2;
        Intent intent = getIntent();
        String happenDate = "";
        if(null != intent){
            happenDate = intent.getStringExtra("happen_date");
        }
        // A happen_date extra opens the sleep week view scrolled to that date. motionMode and the
        // right icon switch too, so later toggles start from sleep. Without the extra, the motion
        // week view opens.
        if(!TextUtils.isEmpty(happenDate)){
            motionMode = false;
            statisticsType = StatisticsType.SLEEP_WEEK;
            rightButton.setImageResource(R.drawable.hover_cal);
            statisticsFragment.setStatisticsType(StatisticsType.SLEEP_WEEK, weekIndex);
            statisticsFragment.scrollToDate(happenDate);
            Logger.info("StatisticsActivity","statistics happen date:"+happenDate);
        }else{
            statisticsFragment.setStatisticsType(StatisticsType.MOTION_WEEK, weekIndex);
        }
        // The refresh is requested only after the fragment has its initial type.
        StatisticsManager.getInstance().refresh();
    }

    /**
     * 绑定View
     */
    private void initViews() {
        setContentLayout(R.layout.activity_statistics);
        x.view().inject(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleGroup.setOnCheckedChangeListener(this);
        // A new fragment is built on each onCreate and given the activity.
        statisticsFragment = new StatisticsFragment(this);

    }

    private void markGoalCounted(){

        // Only level 2 types mark anything: motion types mark calories, the others mark steps.
        if(statisticsType.getLevel() == 2){
            if(statisticsType.isMotion()) {
                goalTracker.markCaloriesCounted();
            } else {
                goalTracker.markStepsCounted();
            }
        }
    }

    /**
     * 其中一个周期被checked
     * @param group RadioGroup
     * @param checkedId checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // The checked button gets white text and the others get the title colour. Month clears the
        // week and year backgrounds. Year and week both set the week and year backgrounds and
        // clear month's.
        if(checkedId == R.id.rbMonth){
            monthButton.setBackgroundResource(R.drawable.btn_sport_month_bg);
            weekButton.setBackground(null);
            yearButton.setBackground(null);
            titleGroup.setBackgroundResource(R.drawable.btn_sport_title_bg);
            weekButton.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
            monthButton.setTextColor(getResources().getColor(R.color.white));
            yearButton.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
        }else if(checkedId == R.id.rbYear){
            monthButton.setBackground(null);
            weekButton.setBackgroundResource(R.drawable.btn_sport_week_bg);
            yearButton.setBackgroundResource(R.drawable.btn_sport_year_bg);
            titleGroup.setBackgroundResource(R.drawable.btn_sport_title_bg);
            weekButton.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
            monthButton.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
            yearButton.setTextColor(getResources().getColor(R.color.white));
        }

        else{
            monthButton.setBackground(null);
            weekButton.setBackgroundResource(R.drawable.btn_sport_week_bg);
            yearButton.setBackgroundResource(R.drawable.btn_sport_year_bg);
            titleGroup.setBackgroundResource(R.drawable.btn_sport_title_bg);
            weekButton.setTextColor(getResources().getColor(R.color.white));
            monthButton.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
            yearButton.setTextColor(getResources().getColor(R.color.statistics_title_text_color));
        }

        // Stored first, because updateStatisticsType reads the field rather than the argument.
        this.checkedId = checkedId;
        updateStatisticsType();

        // Example: in sleep mode, checking rbMonth yields SLEEP_MONTH, and its level chooses the
        // index through getCurrentIndex.
        statisticsFragment.setStatisticsType(statisticsType, getCurrentIndex());
    }

    /**
     * Maps levels 2, 3 and 4 to the week, month and year indexes. Any other level falls back to
     * yearIndex.
     */
    private int getCurrentIndex(){
        switch (statisticsType.getLevel()){
            case 2:
                return weekIndex;
            case 3:
                return monthIndex;
            case 4:
                return yearIndex;
        }
        return yearIndex;
    }

    /**
     * Synchronized on the activity, the same lock showNoviceBoot uses. An unknown checkedId leaves
     * statisticsType unchanged, and only the week case marks goals at once.
     */
    private synchronized void updateStatisticsType(){
        switch (checkedId){
            case R.id.rbWeek:
                statisticsType = motionMode?StatisticsType.MOTION_WEEK:StatisticsType.SLEEP_WEEK;
                markGoalCounted();
                break;
            case R.id.rbMonth:
                statisticsType = motionMode?StatisticsType.MOTION_MONTH:StatisticsType.SLEEP_MONTH;
                break;
            case R.id.rbYear:
                statisticsType = motionMode?StatisticsType.MOTION_YEAR:StatisticsType.SLEEP_YEAR;
                break;
        }

    }

    /**
     * 数据模式切换：运动、睡眠
     * @param view btnRight 切换按钮，btnLeft 返回按钮
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnRight:
                // Toggling keeps the selected period. Example: month in motion mode becomes
                // SLEEP_MONTH and keeps the same monthIndex.
                motionMode = !motionMode;
                // The icon is hover_cal in sleep mode and sleep_t_icon in motion mode.
                rightButton.setImageResource(motionMode?R.drawable.sleep_t_icon:R.drawable.hover_cal);
                updateStatisticsType();
                statisticsFragment.setStatisticsType(statisticsType, getCurrentIndex());
                break;
            case R.id.btnLeft:
                // The fragment is destroyed before finish, and onDestroy calls destroy again
                // afterwards.
                destroyFragment();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCountChanged(int count) {

        // The count argument is not read; any change only posts the guide message.
        if(handler == null){
            handler = new SoftReferenceHandler(this);
        }
        // handle turns message what=1 into the guide popup.
        handler.sendEmptyMessageAtTime(1,800L);
    }

    @Override
    public void handle(Message message) {
        // Any other message is ignored.
        if(message.what == 1){
            showNoviceBoot();
        }
    }

    /**
     * Show the novice guide popup.
     */
    private synchronized void showNoviceBoot(){
        // The activity may be finishing by the time the message arrives, and then there is no
        // window to show a popup on.
        if(isFinishing()||isDestroyed()){
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.ppw_statistic_novice_boot, null);
        // Full screen and focusable (fourth argument). Outside touches don't dismiss it; the
        // btnFinish listener below does.
        final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(isFinishing()||isDestroyed()){
            return;
        }
        // BadTokenException means the activity's window is no longer usable. The popup is
        // abandoned, and its texts and listener are never set.
        try {
            popupWindow.showAtLocation(rootLayout, Gravity.TOP, 0, 0);
        }catch (WindowManager.BadTokenException e){
            return;
        }
        Button finishButton = (Button) view.findViewById(R.id.btnFinish);
        TextView slidingText = (TextView)view.findViewById(R.id.tvSliding);
        TextView descText = (TextView)view.findViewById(R.id.tvDesc);
        // Both texts follow the current type, motion or sleep.
        if(statisticsType.isMotion()){
            slidingText.setText(R.string.statisc_sport_novice_boot_bubble);
            descText.setText(R.string.statisc_sport_novice_boot_desc);
        }else{
            slidingText.setText(R.string.statisc_sleep_novice_boot_bubble);
            descText.setText(R.string.statisc_sleep_novice_boot_desc);
        }

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }
}

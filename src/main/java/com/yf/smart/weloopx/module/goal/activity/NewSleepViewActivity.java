/*
 * Shows one sleep record taken from the intent: the total duration, the deep, light and awake
 * shares as percentages, times and bars, and a column chart with a floating label that gives the
 * clock time and sleep state under the finger. initViews(Bundle) reads the intent extras, styles
 * the header and bars, then loadData fills the text and chart, parses the graph string into points
 * and installs the touch listener. On resume a ModeSwitchPresenter is asked for its first mode.
 * onModeChanged builds a full-screen guide popup once and shows either a delayed gesture hint
 * (mode 1) or a second hint (mode 2); the popup's finish button calls switchToSecondMode.
 */
package com.yf.smart.weloopx.module.goal.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.time.BytesUtil;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity2;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.goal.fragment.SleepTipBuilder;
import com.yf.smart.weloopx.module.goal.presenter.ModeSwitchPresenter;
import com.yf.smart.weloopx.module.goal.presenter.ModeView;
import com.yf.smart.weloopx.module.goal.sleepscore.SleepScore;
import com.yf.smart.weloopx.module.goal.widget.RoundRectView;
import com.yf.smart.weloopx.module.goal.widget.SleepColumnChartView;
import com.yf.smart.weloopx.module.statistic.activity.StatisticsActivity;
import com.yf.smart.weloopx.util.SportChartUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 睡眠柱状图界面
 */
public class NewSleepViewActivity extends BaseActivity2 implements ModeView {

    /**
     * Log tag used by ShowGuideRunnable when showing the guide throws.
     */
    public static final String TAG = "NewSleepViewActivity";

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.btnLeft)
    AlphaImageView leftButton;
    @ViewInject(R.id.btnRight)
    AlphaImageView rightButton;
    @ViewInject(R.id.tvTotalValue)
    TextView totalValueView;
    @ViewInject(R.id.tvDeepSleepValue)
    TextView deepSleepValueView;
    @ViewInject(R.id.tvLightValue)
    TextView lightValueView;
    @ViewInject(R.id.tvAwakeValue)
    TextView awakeValueView;
    @ViewInject(R.id.tvTouchValue)
    OutstandingNumberTextView touchValueView;
    @ViewInject(R.id.sleepColumnChartView)
    SleepColumnChartView sleepColumnChartView;
    @ViewInject(R.id.rr_deep)
    RoundRectView deepRoundRect;
    @ViewInject(R.id.rr_light)
    RoundRectView lightRoundRect;
    @ViewInject(R.id.rr_awake)
    RoundRectView awakeRoundRect;
    @ViewInject(R.id.tvDeepSleepValueTime)
    TextView deepSleepTimeView;
    @ViewInject(R.id.tvLightValueTime)
    TextView lightTimeView;
    @ViewInject(R.id.tvAwakeValueTime)
    TextView awakeTimeView;
    @ViewInject(R.id.tv_startime)
    TextView startTimeView;
    @ViewInject(R.id.tv_endtime)
    TextView endTimeView;
    @ViewInject(R.id.tv_viewtime)
    TextView viewTimeView;
    @ViewInject(R.id.llRoot)
    View rootView;

    /**
     * Raw screen x of the last touch event, shared by the DOWN and MOVE branches and read again by
     * updateTimeLabel.
     */
    private float touchX; //视角触摸的位置
    private float screenWidth; //屏幕的宽度
    private float viewTimeWidth; //点击时间文字框的宽度

    /**
     * Record read from the "DATA_ENTITY" extra; loadData, initChartData and the touch handler all
     * read it without a null check.
     */
    private ActivityEntity entity;


    /**
     * Graph samples: x comes from the even-indexed integers, y from the odd ones, and y is later
     * used as an index into statusLabels.
     */
    private List<PointF> points;
    /**
     * Half the parsed integer count, so an odd trailing integer is dropped; 6 integers give 3
     * points.
     */
    private int pointCount;
    /**
     * Indexed by a point's y: 0 is the sleep_awake string, 1 sleep_slight, 2 sleep_deep.
     */
    private String[] statusLabels;
    /**
     * Computed once in loadData and reused when the total area is tapped to build the tip text.
     */
    private SleepScore.SleepRating sleepInfo;

    /**
     * Created in loadData; onResume calls it without a null check, so loadData must already have
     * run.
     */
    private ModeSwitchPresenter presenter;

    /**
     * getStringExtra returns null when the extra is absent; openStatistics uses TextUtils.isEmpty,
     * which covers both null and "".
     */
    private String happenDate = "";

    /**
     * entity must be read before loadData, which formats every value from it.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        entity = (ActivityEntity) getIntent().getSerializableExtra("DATA_ENTITY");
        happenDate = getIntent().getStringExtra("happen_date");
        initViews();
        loadData();
    }

    /**
     * Every resume restarts the guide flow at the presenter's first mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.switchToFirstMode();
    }

    private void initViews() {
        titleView.setText(R.string.sleep_monitor);
        leftButton.setImageResource(R.drawable.back_black);
        leftButton.setVisibility(View.VISIBLE);

        rightButton.setImageResource(R.drawable.icon_static);
        rightButton.setVisibility(View.VISIBLE);

        // Passing the same color as both gradient ends gives each bar a single solid fill.
        deepRoundRect.setGradientColors(getResources().getColor(R.color.deep_sleep_color),
                getResources().getColor(R.color.deep_sleep_color));

        lightRoundRect.setGradientColors(getResources().getColor(R.color.light_sleep_color),
                getResources().getColor(R.color.light_sleep_color));

        awakeRoundRect.setGradientColors(getResources().getColor(R.color.wake_sleep_color2),
                getResources().getColor(R.color.wake_sleep_color2));

    }

    private void loadData() {
        presenter = new ModeSwitchPresenter(this);
        sleepInfo = SleepScore.getRating(entity);
        touchValueView.setText(SleepScore.getRatingText(this, sleepInfo));

        totalValueView.setText(SportChartUtils.formatHoursMinutes(entity.getDurationInSecond()));

        // Deep and light shares are rounded separately and awake is the remainder, so the three
        // always sum to 100. Example: duration 28800 s, deep 7200 s gives 25, light 15000 s gives
        // 52.08 → 52, awake 100 − 25 − 52 = 23. The awake percent therefore comes from this
        // remainder, not from getWakeTimesInSecond.
        long dsRate = Math.round(entity.getDsTimesInSecond() * 100d / entity.getDurationInSecond());
        long lsRate = Math.round(entity.getLsTimesInSecond() * 100d / entity.getDurationInSecond());
        long wakeRate = 100 - dsRate - lsRate;

        // Every "m" in the formatted text becomes "min".
        deepSleepTimeView.setText(SportChartUtils.formatHoursMinutes(entity.getDsTimesInSecond()).replace("m", "min"));
        lightTimeView.setText(SportChartUtils.formatHoursMinutes(entity.getLsTimesInSecond()).replace("m", "min"));
        awakeTimeView.setText(SportChartUtils.formatHoursMinutes(entity.getWakeTimesInSecond()).replace("m", "min"));

        deepSleepValueView.setText(String.valueOf(dsRate) + "%");
        lightValueView.setText(String.valueOf(lsRate) + "%");
        awakeValueView.setText(String.valueOf(wakeRate) + "%");


        // Bars take a fraction of 1, so 25 % becomes 0.25.
        deepRoundRect.setProgress(dsRate * 0.01f);
        lightRoundRect.setProgress(lsRate * 0.01f);
        awakeRoundRect.setProgress(wakeRate * 0.01f);

        // Axis span in minutes, rounded up: a span of 3601 s gives (3601 + 59) / 60 = 61.
        if (!TextUtils.isEmpty(entity.getGraphValue())) {
            sleepColumnChartView.setMaxX((int) ((entity.getEndTimestampInSecond() - entity.getStartTimestampInSecond() + 59) / 60));
            String startClock = SportChartUtils.formatClockHourMinute(entity.getStartTimestampInSecond());
            String endClock = SportChartUtils.formatClockHourMinute(entity.getEndTimestampInSecond());
            startTimeView.setText(startClock);
            endTimeView.setText(endClock);
            sleepColumnChartView.setSleepColumn(entity.getGraphValue());
        }

        // initChartData must run before setupTouchListener, because the listener reads
        // screenWidth, viewTimeWidth, points and statusLabels.
        initChartData();
        setupTouchListener();
    }

    /**
     * The full screen width is used as the chart width when mapping a touch to a time.
     */
    private void initChartData() {
        // 屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        points = new ArrayList<>();
        int[] datas = BytesUtil.parseIntegers(entity.getGraphValue());
        pointCount = datas.length / 2;
        for (int i = 0; i < pointCount; i++) {
            points.add(new PointF(datas[2 * i], datas[2 * i + 1]));
        }

        statusLabels = new String[]{getString(R.string.sleep_awake),
                getString(R.string.sleep_slight), getString(R.string.sleep_deep)};

        // Measuring with UNSPECIFIED specs gives the label's natural width even before layout, so
        // edge clamping already works on the first touch.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewTimeView.measure(w, h);
        viewTimeWidth = viewTimeView.getMeasuredWidth();
    }

    private void setupTouchListener() {
        // DOWN places and fills the label, MOVE tracks the finger, UP hides it; true is returned
        // for these three so the later events of the gesture keep arriving, and any other action
        // returns false.
        sleepColumnChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String time;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getRawX();
                        float viewX = touchX;
                        // Within half a label width of the left edge the label starts at the
                        // finger with a right-pointing background; within half a width of the
                        // right edge it ends at the finger; otherwise it is centred. Example with
                        // width 1080 and label 200: a touch at 50 gives 50, at 1000 gives 800, at
                        // 500 gives 400.
                        if (viewX < viewTimeWidth / 2) {
                            viewX = touchX;
                            viewTimeView.setBackground(getResources().getDrawable(R.drawable.sliding_sleepright_b_g));
                        } else if (viewX > screenWidth - viewTimeWidth / 2) {
                            viewX = viewX - viewTimeWidth;
                            viewTimeView.setBackground(getResources().getDrawable(R.drawable.sliding_sleepleft_b_g));
                        } else {
                            viewX = touchX - viewTimeWidth / 2;
                            viewTimeView.setBackground(getResources().getDrawable(R.drawable.sliding_sleep_b_g));
                        }
                        viewTimeView.setTranslationX(viewX);

                        int x;
                        // Converts the touch to chart units with the chart's scale; a NaN or zero
                        // scale falls back to raw pixels. This value is only used when the chart
                        // has no displayed points.
                        if (!Float.isNaN(sleepColumnChartView.getScale()) && sleepColumnChartView.getScale() != 0) {
                            x = (int) (touchX * sleepColumnChartView.getScale());
                        } else {
                            x = (int) touchX;
                        }
                        // Within 1 px of either edge the exact start or end time is shown;
                        // otherwise the time is interpolated linearly. Example: duration 28800,
                        // width 1080, touch 540 gives start + 14400.
                        if (touchX <= 1) {
                            time = SportChartUtils.formatClockHourMinute(entity.getStartTimestampInSecond());
                        } else if (touchX >= screenWidth - 1) {
                            time = SportChartUtils.formatClockHourMinute(entity.getEndTimestampInSecond());
                        } else {
                            long timeMs = (long) (entity.getStartTimestampInSecond() + touchX / screenWidth * entity.getDurationInSecond());
                            // 显示时分
                            time = SportChartUtils.formatClockHourMinute(timeMs);
                        }
                        updateTimeLabel(sleepColumnChartView.getDispListPoints(), time, x);
                        viewTimeView.setVisibility(View.VISIBLE);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dx is measured from the previous event and touchX is updated right
                        // after, so each move is relative to the last one.
                        float dx = event.getRawX() - touchX;
                        touchX = event.getRawX();
                        float translationX = viewTimeView.getTranslationX() + dx;
                        float translationX1;

                        if (touchX < viewTimeWidth / 2) {
                            translationX1 = touchX;
                            viewTimeView.setBackground(getResources().getDrawable(R.drawable.sliding_sleepright_b_g));
                        } else if (touchX > screenWidth - viewTimeWidth / 2) {
                            translationX1 = touchX - viewTimeWidth;
                            viewTimeView.setBackground(getResources().getDrawable(R.drawable.sliding_sleepleft_b_g));
                        } else {
                            // In the middle zone the label follows the finger by dx rather than
                            // being recentred. Within 5 px inside either threshold it snaps flush
                            // to 0 or to screenWidth − labelWidth, so leaving an edge zone does
                            // not leave a gap.
                            translationX1 = translationX;
                            if (touchX >= viewTimeWidth / 2 && touchX < viewTimeWidth / 2 + 5) {
                                translationX1 = 0;
                            }
                            if (touchX <= screenWidth - viewTimeWidth / 2 && touchX > screenWidth - viewTimeWidth / 2 - 5) {
                                translationX1 = screenWidth - viewTimeWidth;
                            }
                            viewTimeView.setBackground(getResources().getDrawable(R.drawable.sliding_sleep_b_g));
                        }

                        int scaleX;
                        if (!Float.isNaN(sleepColumnChartView.getScale()) && sleepColumnChartView.getScale() != 0) {
                            scaleX = (int) (touchX * sleepColumnChartView.getScale());
                        } else {
                            scaleX = (int) touchX;
                        }

                        if (touchX <= 1) {
                            time = SportChartUtils.formatClockHourMinute(entity.getStartTimestampInSecond());
                        } else if (touchX >= screenWidth - 1) {
                            time = SportChartUtils.formatClockHourMinute(entity.getEndTimestampInSecond());
                        } else {
                            long timeMs = (long) (entity.getStartTimestampInSecond() + touchX / screenWidth * entity.getDurationInSecond());
                            // 显示时分
                            time = SportChartUtils.formatClockHourMinute(timeMs);
                        }
                        updateTimeLabel(sleepColumnChartView.getDispListPoints(), time, scaleX);
                        // The translation is applied after the text update, unlike DOWN, where it
                        // comes first.
                        viewTimeView.setTranslationX(translationX1);

                        break;
                    case MotionEvent.ACTION_UP:
                        //使时间文本框不可见
                        viewTimeView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    //更新文时间文本框的信息
    private void updateTimeLabel(List<PointF> dispPoints, String time, float x) {
        // 得到睡眠状态列表对应表格的位置
        // 显示点列表不为空时按触摸位置比较显示点，否则按换算后的位置比较原始点
        if (dispPoints != null && dispPoints.size() > 0) {
            // Finds the segment whose start x is below the touch and whose next start is above it,
            // then labels it with the state of points at the same index, so dispPoints and points
            // must line up by index. Example: x values 0, 30, 90 with y 2, 1, 0 and a touch at 45
            // give i = 1, so statusLabels[1]. A touch exactly on a boundary matches nothing and
            // the text keeps its previous value.
            for (int i = 0; i < dispPoints.size(); i++) {
                // The point at index pointCount − 1 has no successor, so it matches any touch to
                // its right, and the loop stops there.
                if (i == pointCount - 1) {
                    // 最后一个
                    if (touchX > dispPoints.get(i).x) {
                        // The cast y must be 0, 1 or 2 to index statusLabels.
                        viewTimeView.setText(time + statusLabels[(int) points.get(i).y]);
                    }
                    break;
                } else if (touchX > dispPoints.get(i).x && touchX < dispPoints.get(i + 1).x) {
                    viewTimeView.setText(time + statusLabels[(int) points.get(i).y]);
                    break;
                }
            }
        } else {
            // Fallback: compares the scaled x against the raw sample x values instead of the
            // displayed positions.
            for (int i = 0; i < pointCount; i++) {
                if (i == pointCount - 1) {
                    // 最后一个
                    if (x > points.get(i).x) {
                        viewTimeView.setText(time + statusLabels[(int) points.get(i).y]);
                    }
                    break;
                } else if (x > points.get(i).x && x < points.get(i + 1).x) {
                    viewTimeView.setText(time + statusLabels[(int) points.get(i).y]);
                    break;
                }
            }
        }
    }

    /**
     * xUtils binds these three ids to this handler: back closes the screen, the right button opens
     * statistics, and the total area shows the rating tip.
     */
    @Event({R.id.btnLeft, R.id.btnRight, R.id.vTotalWrap})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                openStatistics();
                break;
            case R.id.vTotalWrap:
                LoadingDialog.show(SleepTipBuilder.create(SleepScore.getTipText(this, sleepInfo)),
                        getFragmentManager(), "SleepTipFragment");
                break;
            default:
                break;
        }
    }

    /**
     * Passes happenDate, or today's date as yyyy-MM-dd when it is null or empty.
     */
    private void openStatistics() {
        Intent intent = new Intent(this, StatisticsActivity.class);
        String date = happenDate;
        if (TextUtils.isEmpty(date)) {
            date = TimeUtil.formatNow("yyyy-MM-dd");
        }
        intent.putExtra("happen_date", date);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_view_new;
    }

    /**
     * Holds the activity weakly, so the delayed post does not keep a closed screen alive. Nothing
     * happens if the activity has been collected, and any throwable is logged instead of being
     * propagated.
     */
    private static class ShowGuideRunnable implements Runnable {
        private final WeakReference<NewSleepViewActivity> activityRef;

        public ShowGuideRunnable(NewSleepViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            NewSleepViewActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    activity.showGestureGuide();
                } catch (Throwable e) {
                    Logger.infoAndRecordAlt(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * The popup is inflated once and reused. It is full screen, focusable through the true
     * argument, and ignores outside touches. The click listener is replaced on each call so that
     * it captures the current mode: finish always moves the presenter to the second mode but
     * dismisses only after a mode-2 call. Modes other than 1 and 2 show nothing.
     */
    @Override
    public void onModeChanged(final int mode) {
        if (guidePopup == null) {
            guideView = ((LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ppw_sleep_novice_boot, null);
            finishButton = (Button) guideView.findViewById(R.id.btnFinish);
            gestureImage = (ImageView) guideView.findViewById(R.id.ivGesture);
            moonImage = (ImageView) guideView.findViewById(R.id.ivSleepMoon);
            arrowImage = (ImageView) guideView.findViewById(R.id.ivArrow);
            descView = (TextView) guideView.findViewById(R.id.tvDesc);
            descView2 = (TextView) guideView.findViewById(R.id.tvDesc2);

            guidePopup = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            guidePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            guidePopup.setOutsideTouchable(false);
        }
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchToSecondMode();
                if (mode == 2)
                    guidePopup.dismiss();
            }
        });

        if (mode == 1) {
            // 延时显示
            rootView.postDelayed(new ShowGuideRunnable(this), 600);
        } else if (mode == 2) {
            gestureImage.setVisibility(View.GONE);
            moonImage.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            descView2.setVisibility(View.GONE);
            guidePopup.showAtLocation(rootView, Gravity.TOP, 0, 0);
        }

    }

    /**
     * Depends on onModeChanged having inflated the guide views first, since these fields are null
     * until then.
     */
    private void showGestureGuide() {
        gestureImage.setVisibility(View.VISIBLE);
        moonImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        descView2.setVisibility(View.VISIBLE);
        // Starts a new infinite animator on each call.
        startGestureAnimation(gestureImage);
        guidePopup.showAtLocation(rootView, Gravity.TOP, 0, 0);
    }

    private void startGestureAnimation(View view) {
        // 左右来回移动50像素并还原，无限循环
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                0,
                50,
                0,
                -50,
                0);

        // 1000 ms over four segments means 250 ms per 50 px move; linear interpolation keeps the
        // speed constant, and the animation repeats forever.
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }

    /**
     * Guide widgets, assigned on the first onModeChanged call.
     */
    private ImageView gestureImage;
    private ImageView moonImage;
    private Button finishButton;
    private TextView descView;
    private TextView descView2;
    private ImageView arrowImage;

    private View guideView;
    private PopupWindow guidePopup;
}

/*
 * Fills one activity row from an ActivityEntity: a mode label and icon, the duration, the start
 * time, and three value slots first set to steps, calories and distance. On every call, setContent
 * writes these defaults and then lets particular mode numbers repurpose the slots, show a
 * navigation arrow, or switch to anaerobic figures. Because the defaults are rewritten first, a
 * reused view never keeps another mode's text. Child views are looked up once in the
 * three-argument constructor.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.goal.ActivityMode;
import com.yf.smart.weloopx.util.SportChartUtils;

import java.util.Locale;

public class ModeItemView extends BaseLabelView implements ActivityLabel {

    // 类型和时长
    private TextView sportLabel;
    private OutstandingNumberTextView sportValue;
    private TextView startTime;
    private ImageView typeIcon;
    private View navigatorLayout;
    private TextView navigatorText;
    private ImageView navigatorIcon;

    // 步数和单位
    private TextView stepValue;
    private TextView stepLabel;

    // 卡路里和单位
    private TextView calorieValue;
    private TextView calorieUnit;

    // 距离和单位
    private TextView distanceValue;
    private TextView distanceUnit;

    /**
     * The two shorter constructors delegate to the three-argument one, which does all inflation
     * and lookups.
     */
    public ModeItemView(Context context) {
        this(context, null);
    }

    public ModeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this FrameLayout with attach set to true, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_label_normal, this, true);
        sportLabel = (TextView) findViewById(R.id.tvSportLabel);
        sportValue = (OutstandingNumberTextView) findViewById(R.id.tvSportValue);
        stepValue = (TextView) findViewById(R.id.tvStepValue);
        stepLabel = (TextView) findViewById(R.id.tvStepLabel);
        calorieValue = (TextView) findViewById(R.id.tvCalorieValue);
        distanceValue = (TextView) findViewById(R.id.tvDistanceValue);
        distanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);
        startTime = (TextView) findViewById(R.id.tvStartTime);
        typeIcon = (ImageView) findViewById(R.id.ivTypeIcon);
        navigatorLayout = findViewById(R.id.llNavigator);
        navigatorText = (TextView) findViewById(R.id.tvNavigator);
        navigatorIcon = (ImageView) findViewById(R.id.ivNavigator);
        calorieUnit=(TextView)findViewById(R.id.tvCalorieUnit);
    }

    @Override
    public void setContent(ActivityEntity activityEntity) {
        // walk 时判断是否是急走
        ActivityMode activityMode = ActivityMode.fromIndex(activityEntity.getMode());
        // fastWalk replaces walk only for display; the minute count comes from the start and end
        // timestamps, e.g. an 1800 s span gives 30, not from getDurationInSecond.
        if (activityMode == ActivityMode.walk) {
            if (W4Parser.isFastWalk(activityEntity.getStepCount(), (int) ((activityEntity.getEndTimestampInSecond() - activityEntity.getStartTimestampInSecond()) / 60))) {
                activityMode = ActivityMode.fastWalk;
            }
        }

        // Goes through BaseLabelView.formatDuration, so activities shorter than a minute still
        // show one minute.
        sportValue.setContent(formatDuration((int) (activityEntity.getDurationInSecond())));

        typeIcon.setImageResource(activityMode.bottomIconRes);
        setBrightColor(activityMode.color);
        startTime.setText(formatTime(activityEntity.getStartTimestampInSecond()));

        // Divides by 1000 and rounds, e.g. 250400 gives "250".
        String calorieCal = String.valueOf(Math.round(activityEntity.getCalorieInSmallCal() / 1000));
        String stepCount = String.valueOf(activityEntity.getStepCount());
        // Locale.CHINA fixes a dot as the decimal separator, with one decimal and a trailing
        // space, e.g. 1234 m gives "1.2 ".
        String disKm = String.format(Locale.CHINA, "%.1f ", activityEntity.getDistanceInMeter() / 1000.f);
        // These defaults are written before the mode branches so that every bind starts from the
        // steps, calories and distance layout with the navigator hidden.
        stepValue.setText(stepCount);
        stepLabel.setText(R.string.step);
        calorieValue.setText(calorieCal);
        distanceValue.setText(disKm);
        distanceUnit.setText("km");
        sportLabel.setText(activityMode.nameRes);
        calorieUnit.setText(R.string.label_caloris);
        navigatorLayout.setVisibility(GONE);
        // 登山显示爬的层数
        if (activityEntity.getMode() == 11) {
            // Mode 11 puts floors in the step slot, blanks the calorie slot, and moves the calorie
            // figure into the distance slot with the calorie unit.
            stepLabel.setText(R.string.upstairs_unit);
            stepValue.setText(String.valueOf(activityEntity.getFloors()));
            calorieValue.setText("");
            distanceValue.setText(calorieCal);
            distanceUnit.setText(R.string.unit_calorie);

        } else if (activityEntity.getMode() == 12) {
            // The extension may be absent, in which case setAnaerobic receives null and shows
            // dashes.
            AnaerobicEntity anaerobicEntity = activityEntity.getExtension() != null
                    ? activityEntity.getExtension().getAnaerobicEntity() : null;
            setAnaerobic(anaerobicEntity);
        } else if (activityEntity.getMode() == 4 || activityEntity.getMode() == 8) {
            // Modes 4 and 8 keep the default figures and only add the arrow.
            navigatorLayout.setVisibility(VISIBLE);
            navigatorIcon.setImageResource(R.drawable.arrow_right_gray);
        } else if (activityEntity.getMode() == 9) {
            // mode 9
            navigatorLayout.setVisibility(VISIBLE);
            navigatorIcon.setImageResource(R.drawable.arrow_right_gray);
            stepLabel.setText("");

            // 显示为速度，单位 km/h
            int duration = activityEntity.getDurationInSecond();
            // A nonzero training time from the extension replaces the overall duration as the
            // divisor.
            if (activityEntity.getExtension() != null && activityEntity.getExtension().getTrainingTime() != 0) {
                duration = activityEntity.getExtension().getTrainingTime();
            }
            // Metres per second times 3.6 gives km/h, e.g. 1000 m over 300 s gives 12.0.
            float speed = (activityEntity.getDistanceInMeter() * 3.6f) / duration;

            // Formatted with the default locale, unlike the distance text above.
            stepValue.setText(String.format("%.1f", speed) + "km/h");


        } else if (activityEntity.getMode() == 10) {
            // mode 10
            // 显示为配速：每 100 米所需秒数

            // 距离显示为米
            navigatorLayout.setVisibility(VISIBLE);
            navigatorIcon.setImageResource(R.drawable.arrow_right_gray);
            stepLabel.setText("");

            // Distance is shown in metres here, overriding the km text written before the
            // branches.
            String disM = "" + activityEntity.getDistanceInMeter();
            distanceValue.setText(disM);
            distanceUnit.setText("m");

            int duration = activityEntity.getDurationInSecond();
            // As in mode 9, a nonzero training time takes the place of the duration.
            if (activityEntity.getExtension() != null && activityEntity.getExtension().getTrainingTime() != 0) {
                duration = activityEntity.getExtension().getTrainingTime();
            }
            // Seconds per 100 m: 500 m in 600 s gives 600 / 5 = 120, which formatPace turns into
            // text.
            String pace = SportChartUtils.formatPace((int) (duration / (activityEntity.getDistanceInMeter() / 100.f)));
            stepValue.setText(pace);
        }
    }

    /**
     * Relabels all three slots for anaerobic data: the maximum heart rate goes in the calorie
     * slot, the group count in the distance slot and the type count in the step slot. With no
     * entity, each of these slots shows "-".
     */
    private void setAnaerobic(AnaerobicEntity anaerobicEntity) {
        calorieUnit.setText(R.string.anaerobic_max_hb);
        navigatorLayout.setVisibility(VISIBLE);
        navigatorIcon.setImageResource(R.drawable.arrow_right_gray);
        stepLabel.setText(R.string.anaerobic_muscle);
        distanceUnit.setText(R.string.anaerobic_times);
        if (anaerobicEntity != null) {
            calorieValue.setText(String.valueOf(anaerobicEntity.getMaxHeartRate()));
            distanceValue.setText(String.valueOf(anaerobicEntity.getGroupCount()));
            stepValue.setText(String.valueOf(anaerobicEntity.getTypeCount()));
        } else {
            calorieValue.setText("-");
            distanceValue.setText("-");
            stepValue.setText("-");
        }
    }

    public void setBrightColor(int colorId) {
    }

}

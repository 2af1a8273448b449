/*
 * Fills a summary panel from a SportDetailEntity2 with total distance in km, duration, calories,
 * average pace or speed, and a max-pace suffix. When the activity is missing, each of these fields
 * shows a "--" placeholder. Pace also falls back to "--" when distance or duration is zero, so
 * formatSpeedOrPace is called only with nonzero values. bind expects a non-null detail and all
 * five views present in the layout.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.view.View;
import android.widget.TextView;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.util.SportChartUtils;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;

public class SportSummaryBinder {

    private OutstandingNumberTextView distanceView;
    private OutstandingNumberTextView paceView;
    private OutstandingNumberTextView timeView;
    private OutstandingNumberTextView calorieView;
    private TextView maxPaceView;


    public SportSummaryBinder(View rootView) {

        distanceView = rootView.findViewById(R.id.tvTotalDistance);
        paceView = rootView.findViewById(R.id.tvAvgPace);
        timeView = rootView.findViewById(R.id.tvTime);
        calorieView = rootView.findViewById(R.id.tvCalorie);
        maxPaceView = rootView.findViewById(R.id.tvMaxPace);
    }

    public void bind(SportDetailEntity2 detail){

        if (detail.getActivity() != null) {
            // Meters become kilometres with one decimal and a trailing space before "km", e.g.
            // 5234 m shows as "5.2 km". String.format uses the default locale, so the decimal
            // separator can be a comma.
            String distance = String.format("%.1f ", detail.getActivity().getDistanceInMeter()/1000);
            distanceView.setContent(distance + "km");
            timeView.setText(TimeUtil.formatHms(detail.getActivity().getSportDurationInSecond()));
            // Small calories divided by 1000 give kilocalories, which are rounded to a whole
            // number for display.
            String calorie = String.valueOf(Math.round(detail.getActivity().getCalorieInSmallCal()/1000));
            calorieView.setText(calorie);
        }else{
            distanceView.setContent("--km");
            timeView.setText("--");
            calorieView.setText("--");
        }

        if(detail.getActivity() == null || detail.getActivity().getDistanceInMeter()== 0 || detail.getActivity().getSportDurationInSecond()==0){
            paceView.setText("--");
        } else {
            // isModeNine chooses between speed and pace. Only in that mode is "km/h" appended;
            // otherwise the formatSpeedOrPace output is shown as it is.
            boolean mode9 = SportChartUtils.isModeNine(detail.getActivity());
            String avgPace = SportChartUtils.formatSpeedOrPace(mode9, detail.getActivity().getDistanceInMeter(), detail.getActivity().getSportDurationInSecond());
            if(mode9){
                avgPace = avgPace + "km/h";
            }
            paceView.setContent(avgPace);
        }

        // buildPaceRange may return null, and then the label keeps its current text. Otherwise the
        // array's first element is appended to the text the label already holds.
        String[] maxPaceArray = SportChartUtils.buildPaceRange(detail);
        if (maxPaceArray == null) {
            maxPaceView.setText(maxPaceView.getText());
        } else {
            maxPaceView.setText(maxPaceView.getText() + maxPaceArray[0]);
        }
    }
}

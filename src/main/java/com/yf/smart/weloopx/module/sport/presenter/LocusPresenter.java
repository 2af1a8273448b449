/*
 * Maps a point on the sport curve, given as a fraction of the sport duration, to a moment in the
 * recorded activity. It then pushes the speed, distance and heart rate at that moment to a
 * LocusView. updateLocus runs the steps in order: computeTimestamp turns the fraction into an
 * absolute second, findPointIndex picks the GPS item for it, and the update methods send formatted
 * values or "--" placeholders to the view.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.sport.RateUtils;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper.PauseItem;
import com.yf.smart.weloopx.module.sport.entity.GpsItemValue;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.util.SportChartUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Presenter For Loading Map
 */
public class LocusPresenter extends NetworkHelper {
    private LocusView view;
    private Context context;
    public LocusPresenter(LocusView view,Context context){
        this.view = view;
        this.context = context;
    }

    /**
     * The value is set to 1 before showGuide, so the guide appears only while the stored value is
     * 0. This flag is separate from the one ChartPresenter uses.
     */
    public void markGuideShown(){
        if (SettingsManager.getInstance().getNoviceBootRunning()==0) {
            SettingsManager.getInstance().setNoviceBootRunning(1);
            view.showGuide(1);
        }
    }
    /*-----------------------------------------Curve Mark Timestamp--------------------------------------------*/
    public void updateLocus(SportDetailEntity2 entity2, float indexPercent) {
        long originalTimeStamp = computeTimestamp(entity2, indexPercent);
        int indexInGpsItem = findPointIndex(originalTimeStamp, entity2);
        Logger.error("LocusPresenter","indexPercent = "+indexPercent+", originalTimeStamp = "+originalTimeStamp+", index = "+indexInGpsItem);
        // updateSpeed writes into this item, so each call changes the entity's own GPS list.
        GpsItemEntity gpsItemEntity = entity2.getGpsItems().get(indexInGpsItem);
        updateSpeed(gpsItemEntity, entity2, originalTimeStamp);
        updateDistance(gpsItemEntity);
        updateHeartRate(entity2.getHeartRateChart(), originalTimeStamp);
    }

    private long computeTimestamp(SportDetailEntity2 entity2, float indexPercent) {
        ActivityEntity activity = entity2.getActivity();
        long originalTimeStamp = activity.getStartTimestampInSecond();
        // Example: a duration of 3600 s at fraction 0.5 gives 1800. With pause items at curve
        // values 600, 1500 and 2000 carrying indexes 120, 300 and 500, the loop stops at 2000 and
        // adds 300, giving start plus 2100. Items must be in curve-value order because the loop
        // breaks at the first one not below seconds.
        int seconds = (int) (activity.getSportDurationInSecond() * indexPercent);
        int pauseIndex = 0;
        for (PauseItem item : entity2.getPauseItems()) {
            if (seconds > item.getCurveValue())
                pauseIndex = item.getIndex();
            else break;
        }
        originalTimeStamp += seconds + pauseIndex;
        return originalTimeStamp;
    }

    private int findPointIndex(long originalTimeStamp, SportDetailEntity2 entity2) {
        int indexInGpsItem;
        List<GpsItemEntity> gpsItems = entity2.getGpsItems();
        indexInGpsItem = gpsItems.size() - 1;
        for (int i = 0; i < gpsItems.size(); i++) {
            if (gpsItems.get(i).getTimestampInSecond() >= originalTimeStamp) {
                // Steps back to the point before the first one at or after the target. For
                // timestamps 100, 110 and 120, a target of 115 gives index 1, and so does an exact
                // 120. A target at or before the first point gives 0; a target past every point
                // keeps the last index.
                indexInGpsItem = (i == 0 ? i : i - 1);
                break;
            }
        }
        return indexInGpsItem;
    }

    private float getSpeedAt(SportDetailEntity2 entity2, long originalTimeStamp) {
        long[] speedXData = entity2.getSpeedChart().getxData();
        float[] speedYData = entity2.getSpeedChart().getyData();
        // Unlike findPointIndex, this takes the first sample at or after the target itself, with
        // no step back, and falls back to the last sample.
        int dateIndex = speedXData.length - 1;
        for (int i = 0; i < speedXData.length; i++) {
            if (speedXData[i] >= originalTimeStamp) {
                dateIndex = i;
                break;
            }
        }
        float speed = speedYData[dateIndex];
        // Modes 4 and 8 convert the sample through RateUtils.hzToMillis and mode 9 scales it by
        // 3.6. Other modes return the raw sample, which is also what gets stored on the GPS item.
        if (SportChartUtils.isModeFourOrEight(entity2.getActivity())) {
            speed = RateUtils.hzToMillis(speed);
        } else if (SportChartUtils.isModeNine(entity2.getActivity())) {
            speed = (float) (speed * 3.6);
        }
        return speed;
    }

    private void updateSpeed(GpsItemEntity gpsItemEntity, SportDetailEntity2 entity2, long originalTimeStamp) {
        if (gpsItemEntity != null) {
            float speed = getSpeedAt(entity2, originalTimeStamp);
            gpsItemEntity.setSpeedInMeterPerSecond(speed);
            if (view!=null)
            view.showSpeedPoint(new GpsItemValue(gpsItemEntity, speed));
        } else {
            if (view!=null)
                view.showPace("--");
        }
    }

    private void updateHeartRate(TimeChartViewEntity chartViewEntity, long originalTimeStamp) {
        String tip = "--bpm";
        if (chartViewEntity != null) {
            float value = 0;
            long[] timestamp = chartViewEntity.getxData();
            float[] data = chartViewEntity.getyData();
            // The value stays 0 when the arrays are missing, differ in length or end before the
            // target, so these cases print 0bpm rather than --bpm.
            if (timestamp != null && data != null && timestamp.length == data.length) {
                for (int i = 0; i < timestamp.length; i++) {
                    if (timestamp[i] >= originalTimeStamp) {
                        value = data[i];
                        break;
                    }
                }
            }
            // Rounds half up to a whole number, so 72.5 gives 73bpm. A NaN or infinite value makes
            // BigDecimal throw NumberFormatException, which leaves --bpm.
            try {
                BigDecimal bigDecimal = new BigDecimal(value);
                tip = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP) + "bpm";
            } catch (NumberFormatException e) {

            }
        }
        if (view!=null)
            view.showHeartRate(tip);
    }

    private void updateDistance(GpsItemEntity gpsItemEntity) {
        String distance = "--km";
        if (gpsItemEntity != null) {
            float value = gpsItemEntity.getDistanceInMeter();
            if (value < 0) {
                distance = "--km";
            } else {
                final float d = value / 1000;
                // Above 999 km the decimal is truncated away, so 1234567 m shows 1234km while 1500
                // m shows 1.5km. String.format uses the default locale, so the separator may be a
                // comma.
                if (d > 999f) {
                    distance = String.format("%d", (int) d) + "km";
                } else {
                    distance = String.format("%.1f", d) + "km";
                }
            }
        }
        if(view!=null)
            view.showDistance(distance);
    }
    /**
     * chart scale for the screen density
     *
     * @return float scale
     */
    public float getDensityScale() {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int densityDPI = dm.densityDpi;
        // Same mapping as ChartPresenter: DENSITY_HIGH gives 0.9, DENSITY_XHIGH gives 0.7 and
        // anything else gives 0.5.
        switch (densityDPI) {
            case DisplayMetrics.DENSITY_HIGH:
                return (float) 0.9;
            case DisplayMetrics.DENSITY_XHIGH:
                return (float) 0.7;
        }
        return (float) 0.5;
    }
}

/*
 * Builds the heart-rate chart for one date. Readings from DailyDataManager lose zero values, are
 * sorted by time, and become parallel x (hour of day) and y (rate) arrays plus max, min and
 * average, all handed to the view in one HeartRateStats. When no reading is positive the view is
 * not called at all.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.goal.entity.HeartRateStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeartRatePresenter extends NetworkHelper {

    HeartRateView view;
    String happenDate;

    public HeartRatePresenter(HeartRateView view, String happenDate) {
        this.view = view;
        this.happenDate = happenDate;
    }

    public void loadHeartRates() {
        List<HeartRateEntity> rateValues = filterValidRates(DailyDataManager.getInstance()
                .getHeartRates(happenDate));
        if (rateValues != null && rateValues.size() > 0) {
            // Ascending by timestamp, so x values increase along the arrays; the sort is stable,
            // so readings with equal times keep their stored order.
            Collections.sort(rateValues, new Comparator<HeartRateEntity>() {
                @Override
                public int compare(HeartRateEntity lhs, HeartRateEntity rhs) {
                    if (lhs.getHappenDate() > rhs.getHappenDate()) {
                        return 1;
                    } else if (lhs.getHappenDate() == rhs.getHappenDate()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });

            Calendar calendar = Calendar.getInstance();
            float[] hours = new float[rateValues.size()];
            float[] counts = new float[rateValues.size()];

            // Max and min are seeded from the first element, which exists because the list was
            // checked to be non-empty.
            int maxRate = rateValues.get(0).getTimes();
            int minRate = maxRate;
            int averageRate = 0;

            for (int index = 0; index < rateValues.size(); index++) {
                HeartRateEntity entity = rateValues.get(index);
                // happenDate is in seconds; the hour becomes fractional in the default time zone,
                // e.g. 14:45 gives 14 + 45/60 = 14.75.
                calendar.setTimeInMillis(entity.getHappenDate() * 1000L);
                hours[index] = (float) (calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(
                        Calendar.MINUTE) / 60d);
                counts[index] = entity.getTimes();

                averageRate += entity.getTimes();

                if (maxRate < entity.getTimes()) {
                    maxRate = entity.getTimes();
                }

                if (minRate > entity.getTimes()) {
                    minRate = entity.getTimes();
                }
            }

            HeartRateStats stats = new HeartRateStats();
            stats.setHeartRateEntities(rateValues);
            stats.setXData(hours);
            stats.setYData(counts);
            stats.setHeartRateMax(maxRate);
            stats.setHeartRateMin(minRate);
            // Integer division truncates: rates 60, 70 and 75 sum to 205 and give 68.
            stats.setHeartRateAverage(averageRate / rateValues.size());

            view.showHeartRates(stats);
        }
    }

    /**
     * Returns a new list holding only entries whose times is above zero, so the later sort
     * reorders this copy and not the manager's list; no positive readings yield an empty list.
     */
    private List<HeartRateEntity> filterValidRates(List<HeartRateEntity> entities) {
        List<HeartRateEntity> heartRateEntities = new ArrayList<>();
        for (HeartRateEntity entity : entities) {
            if (entity.getTimes() > 0) {
                heartRateEntities.add(entity);
            }
        }
        return heartRateEntities;
    }
}

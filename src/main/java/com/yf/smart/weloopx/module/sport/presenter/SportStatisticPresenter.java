/*
 * Loads sport statistics through the SportModel singleton and hands them, filtered, to a
 * SportStatisticView. loadStatistics and refreshStatistics differ only in the boolean they pass to
 * SportModel.loadStatistics: false for one, true for the other. Both callbacks send successful
 * results through filterStatistics to onStatisticsLoaded and send failures to onError. The view
 * sits in a field that detach clears, and every callback checks it for null, so results that
 * arrive after detach are dropped.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class SportStatisticPresenter extends NetworkHelper {

    /**
     * Receiver of results; it is null after detach, which is why each callback checks it before
     * use.
     */
    private SportStatisticView listener;

    public SportStatisticPresenter(SportStatisticView listener) {
        this.listener = listener;
    }

    public void loadStatistics() {
        SportModel.getInstance().loadStatistics(new ResultCallback<List<SportStatisticEntity>>() {
            @Override
            public void onSuccess(List<SportStatisticEntity> statisticEntities) {
                if (listener != null) {
                    listener.onStatisticsLoaded(filterStatistics(statisticEntities));
                }
            }

            @Override
            public void onResult(int result, String message) {
                if (listener != null) {
                    listener.onError(result, message);

                }
            }
        }, false);
    }

    /**
     * An empty list becomes the single placeholder entry from createEmptyStatistics rather than an
     * empty result. Otherwise entries of mode 9 or 10 whose count is zero are dropped and all
     * others are kept in order. For example, [mode 4 count 0, mode 9 count 0, mode 10 count 3]
     * yields [mode 4, mode 10].
     */
    private List<SportStatisticEntity> filterStatistics(final List<SportStatisticEntity> statisticEntities) {
        if (statisticEntities.size() == 0) {
            return createEmptyStatistics();
        } else {
            final List<SportStatisticEntity> entities = new ArrayList<>();
            if (statisticEntities != null) {
                for (SportStatisticEntity statisticEntity : statisticEntities) {
                    // riding, swimming
                    if ((statisticEntity.getMode() == 9 || statisticEntity.getMode() == 10)
                            && statisticEntity.getCount() == 0) {
                        continue;
                    } else {
                        entities.add(statisticEntity);
                    }
                }
            }
            return entities;
        }
    }

    /**
     * Builds a one-element list holding a mode 4 entry whose distance, average speed and count are
     * all -1. StatisticItemViewHolder renders these negative values as dashes.
     */
    public List<SportStatisticEntity> createEmptyStatistics() {
        final List<SportStatisticEntity> entities = new ArrayList<>();
        final SportStatisticEntity statisticEntity = new SportStatisticEntity();
        statisticEntity.setMode(4);
        statisticEntity.setDistance(-1);
        statisticEntity.setSpeedAverageInKm(-1);
        statisticEntity.setCount(-1);
        entities.add(statisticEntity);
        return entities;
    }

    /**
     * Same flow as loadStatistics except that the final argument to SportModel.loadStatistics is
     * true.
     */
    public void refreshStatistics() {
        SportModel.getInstance().loadStatistics(new ResultCallback<List<SportStatisticEntity>>() {
            @Override
            public void onSuccess(List<SportStatisticEntity> statisticEntities) {
                if (listener != null) {
                    listener.onStatisticsLoaded(filterStatistics(statisticEntities));
                }
            }

            @Override
            public void onResult(int result, String message) {
                if (listener != null) {
                    listener.onError(result, message);
                }
            }
        }, true);
    }

    /**
     * After this, pending callbacks still run but deliver nothing.
     */
    public void detach() {
        listener = null;
    }
}

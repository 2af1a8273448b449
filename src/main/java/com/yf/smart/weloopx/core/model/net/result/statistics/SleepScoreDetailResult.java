package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import java.util.ArrayList;

/**
 * The sleep scores of a period, one entry per day with its detail.
 */
public class SleepScoreDetailResult extends ServerResult {

    private ArrayList<SleepScoreEntity> dataList;

    /**
     * Returns the list itself, so a caller's changes show in this result. It is null unless
     * filled.
     */
    public ArrayList<SleepScoreEntity> getDataList() {
        return dataList;
    }
}

/*
 * Server reply holding a list of sport statistic entries. The getter returns the stored list
 * itself, so any change made through it also changes this result.
 */
package com.yf.lib.sport.core.net.results;

import com.yf.lib.sport.entities.sport.SportStatisticEntity;
import com.yf.lib.util.net.ServerResult;

import java.util.ArrayList;

public class RunningCareerResult extends ServerResult {
    ArrayList<SportStatisticEntity> dataList;

    public ArrayList<SportStatisticEntity> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<SportStatisticEntity> dataList) {
        this.dataList = dataList;
    }
}

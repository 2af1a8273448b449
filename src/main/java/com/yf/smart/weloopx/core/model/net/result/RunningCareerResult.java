/*
 * Server result holding sport statistics entities as a concrete ArrayList, so callers receive and
 * must pass that exact type.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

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

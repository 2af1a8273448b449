/*
 * Server result exposing a list of ranking users through a getter only; nothing here sets it.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.RankingUserEntity;

import java.util.List;

public class RankingResult extends ServerResult {

    private List<RankingUserEntity> dataList;

    public List<RankingUserEntity> getDataList() {
        return dataList;
    }
}

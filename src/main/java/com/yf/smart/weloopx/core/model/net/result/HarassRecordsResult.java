/*
 * Holder for a list of incoming crank-call entities. It extends IsGson directly rather than
 * ServerResult.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;

import java.util.List;

public class HarassRecordsResult extends IsGson {
    private List<IncomingCrankCallEntity> data;

    public List<IncomingCrankCallEntity> getData() {
        return data;
    }

    public void setData(List<IncomingCrankCallEntity> data) {
        this.data = data;
    }
}

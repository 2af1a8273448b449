/*
 * Server result that adds a list of banner entities to ServerResult; data is null until setData
 * assigns it.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import java.util.ArrayList;

public class BannerDataResult extends ServerResult{
    ArrayList<BannerEntity> data;

    public ArrayList<BannerEntity> getData() {
        return data;
    }

    public void setData(ArrayList<BannerEntity> data) {
        this.data = data;
    }
}

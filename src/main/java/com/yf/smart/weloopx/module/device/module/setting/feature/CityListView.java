/*
 * Defines the callbacks a city picker screen receives: the full city list, a filtered subset, or
 * an error code.
 */
package com.yf.smart.weloopx.module.device.module.setting.feature;

import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.List;

public interface CityListView {
    void onCitiesLoaded(List<ChinaCityEntity> data);

    void onCitiesFiltered(List<ChinaCityEntity> data);

    void onLoadError(int error);
}

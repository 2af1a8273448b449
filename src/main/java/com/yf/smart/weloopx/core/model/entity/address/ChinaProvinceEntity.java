package com.yf.smart.weloopx.core.model.entity.address;

import java.util.List;

/**
 * One province of the weather city list, with its cities.
 */
public class ChinaProvinceEntity {

	public String province;
	/**
	 * The getter returns this list itself, not a copy. It is null when no cities were set.
	 */
	public List<ChinaCityEntity> cityList;

	public List<ChinaCityEntity> getCityList() {
		return cityList;
	}
}

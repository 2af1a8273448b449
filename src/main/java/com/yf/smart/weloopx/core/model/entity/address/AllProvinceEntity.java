/*
 * Holds the list of ChinaProvinceEntity objects, exposed both as a public field and through a
 * getter and setter.
 */
package com.yf.smart.weloopx.core.model.entity.address;

import java.util.List;

/**
 * 所有省份的Entity
 */
public class AllProvinceEntity {

	public List<ChinaProvinceEntity> provinces;

	public List<ChinaProvinceEntity> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<ChinaProvinceEntity> provinces) {
		this.provinces = provinces;
	}

}

/*
 * Holds one city's name with its firstChar and allChar strings, and orders cities by firstChar
 * through compareTo so that a list of them can be sorted.
 */
package com.yf.smart.weloopx.core.model.entity.address;

/**
 * 某个省的城市
 */
public class ChinaCityEntity implements Comparable {

	public String city;
	public String firstChar;
	public String allChar;

	public String getAllChar() {
		return allChar;
	}

	public void setAllChar(String allChar) {
		this.allChar = allChar;
	}

	/**
	 * Every field starts as an empty string, so compareTo on a fresh instance never reads a null
	 * firstChar.
	 */
	public ChinaCityEntity() {
		city = "";
		firstChar = "";
		allChar = "";
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	@Override
	public int compareTo(Object arg0) {
		// A null or non-city argument always yields -1, which places this object first.
		if (arg0 == null) {
			return -1;
		}
		if (arg0 instanceof ChinaCityEntity) {
			ChinaCityEntity city = (ChinaCityEntity) arg0;
			return this.firstChar.compareTo(city.getFirstChar());
		} else {
			return -1;
		}
	}

}

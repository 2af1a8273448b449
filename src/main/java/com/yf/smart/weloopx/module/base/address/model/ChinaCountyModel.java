/*
 * Holds one county entry with a name, id, weather code and first character, read and written
 * through plain getters and setters; it extends IsGson.
 */
package com.yf.smart.weloopx.module.base.address.model;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

public class ChinaCountyModel extends IsGson {
	/**
	 * Name and first character start as empty strings, while id and weather code stay null until
	 * set.
	 */
	private String _name = "";
	private String _id;
	private String _weatherCode;
	private String firstChar = "";

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String get_weatherCode() {
		return _weatherCode;
	}

	public void set_weatherCode(String _weatherCode) {
		this._weatherCode = _weatherCode;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}
}

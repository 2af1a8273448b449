/*
 * Holds one county's _id, _name, firstChar and _weatherCode strings through plain getters and
 * setters.
 */
package com.yf.smart.weloopx.core.model.entity.address;

public class ChinaCountyEntity {

	private String _id;
	private String _name;
	private String firstChar;
	private String _weatherCode;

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

	/**
	 * Only _name and firstChar start as empty strings; _id and _weatherCode stay null until set.
	 */
	public ChinaCountyEntity() {
		_name = "";
		firstChar = "";
	}

}

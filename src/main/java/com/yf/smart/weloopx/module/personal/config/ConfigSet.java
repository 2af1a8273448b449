/*
 * Groups the five profile option lists (gender, birth year, height, weight and daily step goal)
 * that ConfigFactory.createConfigSet fills in one pass. It only stores references: the getters
 * return the same ConfigEntity objects that were set, and a field left unset stays null.
 */
package com.yf.smart.weloopx.module.personal.config;

import com.yf.smart.weloopx.module.personal.entity.ConfigEntity;

public class ConfigSet {
	/** 性别 */
	private ConfigEntity gender;
	/** 出生年（表示年龄） */
	private ConfigEntity birthYear;
	/** 身高 */
	private ConfigEntity height;
	/** 体重 */
	private ConfigEntity weight;
	/** 每日目标步数 */
	private ConfigEntity stepGoal;

	public ConfigEntity getGender() {
		return gender;
	}

	public void setGender(ConfigEntity gender) {
		this.gender = gender;
	}

	public ConfigEntity getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(ConfigEntity birthYear) {
		this.birthYear = birthYear;
	}

	public ConfigEntity getHeight() {
		return height;
	}

	public void setHeight(ConfigEntity height) {
		this.height = height;
	}

	public ConfigEntity getWeight() {
		return weight;
	}

	public void setWeight(ConfigEntity weight) {
		this.weight = weight;
	}

	public ConfigEntity getStepGoal() {
		return stepGoal;
	}

	public void setStepGoal(ConfigEntity stepGoal) {
		this.stepGoal = stepGoal;
	}

}

/*
 * Builds the picker options for the personal profile: each ConfigEntity holds parallel lists of
 * display strings and integer values, plus a default index into them. createConfigSet calls the
 * five builders and packs the results into one ConfigSet. A default index must stay inside its
 * value list, so changing a range's start or step shifts which value a fixed default selects.
 */
package com.yf.smart.weloopx.module.personal.config;

import android.content.Context;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.personal.entity.ConfigEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConfigFactory {

	public static ConfigSet createConfigSet(Context context) {
		ConfigSet configSet = new ConfigSet();
		configSet.setGender(createGenderConfig(context));
		configSet.setBirthYear(createBirthYearConfig());
		configSet.setHeight(createHeightConfig(context));
		configSet.setWeight(createWeightConfig(context));
		configSet.setStepGoal(createStepGoalConfig(context));
		return configSet;
	}

	public static ConfigEntity createGenderConfig(Context context) {
		ConfigEntity entity = new ConfigEntity();

		List<String> formatList = new ArrayList<String>();
		List<Integer> valueList = new ArrayList<Integer>();

		// Index 0 maps to value 0 and index 1 to value 1, and the default index 0 picks the first
		// entry.
		formatList.add(context.getString(R.string.male));
		valueList.add(0);

		formatList.add(context.getString(R.string.female));
		valueList.add(1);

		entity.setValueFormatList(formatList);
		// 注意位置
		entity.setDefaultIndex(0);
		entity.setValueList(valueList);

		return entity;
	}

	public static ConfigEntity createBirthYearConfig() {
		ConfigEntity entity = new ConfigEntity();

		List<String> formatList = new ArrayList<String>();
		List<Integer> valueList = new ArrayList<Integer>();

		Calendar calendar = Calendar.getInstance();

		int curYear = calendar.get(Calendar.YEAR);

		// The list runs from 1916 to the current year inclusive, so it grows by one entry each
		// year, while the fixed default index 64 keeps selecting 1916 + 64 = 1980.
		int startYear = 1916;

		for (int year = startYear; year <= curYear; year++) {
			formatList.add(String.valueOf(year));
			valueList.add(year);
		}

		entity.setValueFormatList(formatList);
		entity.setValueList(valueList);

		entity.setDefaultIndex(64);
		return entity;
	}

	public static ConfigEntity createHeightConfig(Context context) {
		ConfigEntity entity = new ConfigEntity();

		entity.setUnit(context.getString(R.string.height_unit));

		List<String> formatList = new ArrayList<String>();
		List<Integer> valueList = new ArrayList<Integer>();

		// 196 values from 60 to 255; the default index 115 selects 60 + 115 = 175.
		int minVal = 60;
		int maxVal = 255;
		for (int i = minVal; i <= maxVal; i++) {
			formatList.add(String.valueOf(i));
			valueList.add(i);
		}
		entity.setValueFormatList(formatList);
		entity.setValueList(valueList);

		entity.setDefaultIndex(115);
		return entity;
	}

	public static ConfigEntity createWeightConfig(Context context) {
		ConfigEntity entity = new ConfigEntity();

		entity.setUnit(context.getString(R.string.weight_unit));

		List<String> formatList = new ArrayList<String>();
		List<Integer> valueList = new ArrayList<Integer>();

		// 236 values from 20 to 255; the default index 45 selects 20 + 45 = 65.
		int minVal = 20;
		int maxVal = 255;

		for (int i = minVal; i <= maxVal; i++) {
			formatList.add(String.valueOf(i));
			valueList.add(i);
		}
		entity.setValueFormatList(formatList);
		entity.setValueList(valueList);

		entity.setDefaultIndex(45);

		return entity;
	}

	public static ConfigEntity createStepGoalConfig(Context context) {
		ConfigEntity entity = new ConfigEntity();

		entity.setUnit(context.getString(R.string.step_unit));

		List<String> formatList = new ArrayList<String>();
		List<Integer> valueList = new ArrayList<Integer>();

		// 100 goals from 1000 to 100000 in steps of 1000.
		int mifstep = 1000;
		int maxstep = 100000;
		int inTerval = 1000;

		for (int i = mifstep; i <= maxstep; i += inTerval) {
			formatList.add(String.valueOf(i));

			// The default index is the list size just before 10000 is added, which gives 9, so it
			// follows the start and step; if 10000 is never generated, no default index is set
			// here.
			if (10000 == i) {
				entity.setDefaultIndex(valueList.size());
			}

			valueList.add(i);
		}
		entity.setValueFormatList(formatList);
		entity.setValueList(valueList);

		return entity;
	}

}

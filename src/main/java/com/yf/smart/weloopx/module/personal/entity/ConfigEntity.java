package com.yf.smart.weloopx.module.personal.entity;

import java.util.List;

/**
 * The choices of one profile field: the values, their texts as the picker shows them (same
 * positions), the position picked when nothing is set, and the unit shown beside the picker (null
 * for none).
 */
public class ConfigEntity {

    private List<Integer> valueList;
    /**
     * Kept the same length as valueList, because one picked position is read from both lists.
     */
    private List<String> valueFormatList;
    /**
     * A position into both lists, so it must be below their size; nothing here checks it.
     */
    private int defaultIndex;
    private String unit;

    public List<Integer> getValueList() {
        return valueList;
    }

    public void setValueList(List<Integer> valueList) {
        this.valueList = valueList;
    }

    public List<String> getValueFormatList() {
        return valueFormatList;
    }

    public void setValueFormatList(List<String> valueFormatList) {
        this.valueFormatList = valueFormatList;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

/*
 * Holds training extension values (peak heart rate, exercise type count, set count, duration in
 * seconds, floors climbed) as plain ints with getters and setters. The no-argument constructor
 * leaves every value at zero, one constructor fills only the floor count, and another fills the
 * four training values.
 */
package com.yf.lib.w4.sport.weloop.entity;

/**  私教类的训练扩展数据
 */
public class W4Extension {
    // 最大心率 uint8
    private int maxHeart = 0;

    // 动作种类数 uint8
    private int typeCount = 0;

    // 总组数 uint16
    private int groupCount = 0;

    // 训练时长 uint32
    private int trainingTimeInSecond = 0;

    // 爬楼数 uint16
    private int floors = 0; // 楼层

    public W4Extension () { }

    /**
     * Only floors is set; the four training values stay zero.
     */
    public W4Extension (int floors) { this.floors = floors; }

    /**
     * floors stays zero; values are stored as given, with no range checks against the widths noted
     * in the field comments.
     */
    public W4Extension (int maxHeart, int typeCount, int groupCount, int trainingTimeInSecond) {
        this.maxHeart = maxHeart;
        this.typeCount = typeCount;
        this.groupCount = groupCount;
        this.trainingTimeInSecond = trainingTimeInSecond;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public void setMaxHeart(int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public int getTypeCount() {
        return typeCount;
    }

    public void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getTrainingTimeInSecond() {
        return trainingTimeInSecond;
    }

    public void setTrainingTimeInSecond(int trainingTimeInSecond) {
        this.trainingTimeInSecond = trainingTimeInSecond;
    }

    public int getFloors() {
        return floors;
    }

    public void setFloors(int floors) {
        this.floors = floors;
    }
}

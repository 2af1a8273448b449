package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * A goal that held from startDate to endDate, as kept in table_motion_target.
 */
public class TargetValueEntity implements Comparable<TargetValueEntity> {

    private String startDate;
    /**
     * Ordering uses startDate only. This end date plays no part in compareTo.
     */
    private String endDate;
    private int targetValue;
    private int targetType;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    /**
     * Earlier start dates first; the dates are yyyy-MM-dd, so text order is date order.
     */
    @Override
    public int compareTo(TargetValueEntity other) {
        // String.valueOf turns a missing start date into the text "null", so comparing never
        // throws. Since 'n' sorts after digits, such entries come after all dated ones.
        return String.valueOf(startDate).compareTo(String.valueOf(other.startDate));
    }
}

/*
 * Holds a user's profile summary: avatar link, nickname, and best day, week and month step records
 * with their dates. It also keeps the continuous streak, active days, standard rate, this week's
 * steps and a score. It is filled either field by field through setters or all at once from a
 * UserProfileResult. Unlike the neighbouring entities, it does not extend IsGson.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;

public class PersonalDataEntity {
    private String headPicUrl;
    private String nickname;
    /**
     * Dates are kept as plain strings exactly as received; nothing here parses them or checks
     * their format.
     */
    private String bestDay;
    /**
     * The best week is stored as a begin and end date pair, while the best day and the best month
     * each use a single string.
     */
    private String bestWeekBeginDate;
    private String bestWeekEndDate;
    private String bestMonthDate;
    private String continuousBeginDate;
    private String continuousEndDate;
    /**
     * Numeric fields start at 0, so an instance from the no-argument constructor reports zero
     * steps, days and score until setters run.
     */
    private int activeDays = 0;
    private int standardRate = 0;
    private int curWeekStep = 0;
    private int continuousDays = 0;
    private int bestDayStep = 0;
    private int bestWeekStep = 0;
    private int bestMonthStep = 0;
    private double score = 0;

    public PersonalDataEntity() {
    }

    /**
     * Copies each value from the result once, so later changes to the result are not seen here.
     * The result must be non-null, since the first line already calls a method on it.
     */
    public PersonalDataEntity(UserProfileResult result) {
        headPicUrl = result.getHeadPicUrl();
        nickname = result.getNickname();
        bestDay = result.getBestDay();
        bestWeekBeginDate = result.getBestWeekBeginDate();
        bestWeekEndDate = result.getBestWeekEndDate();
        bestMonthDate = result.getBestMonthDate();
        continuousBeginDate = result.getContinuousBeginDate();
        continuousEndDate = result.getContinuousEndDate();

        activeDays = result.getActiveDays();
        standardRate = result.getStandardRate();
        // This is the one field whose source name differs: the result's this-week step count is
        // stored as curWeekStep and read back through getCurWeekStep.
        curWeekStep = result.getThisWeekSteps();
        continuousDays = result.getContinuousDays();
        bestDayStep = result.getBestDayStep();
        bestWeekStep = result.getBestWeekStep();
        bestMonthStep = result.getBestMonthStep();
        // Score is the only double field; the step and day counts above are all ints.
        score = result.getScore();
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBestDay() {
        return bestDay;
    }

    public void setBestDay(String bestDay) {
        this.bestDay = bestDay;
    }

    public String getBestWeekBeginDate() {
        return bestWeekBeginDate;
    }

    public void setBestWeekBeginDate(String bestWeekBeginDate) {
        this.bestWeekBeginDate = bestWeekBeginDate;
    }

    public String getBestWeekEndDate() {
        return bestWeekEndDate;
    }

    public void setBestWeekEndDate(String bestWeekEndDate) {
        this.bestWeekEndDate = bestWeekEndDate;
    }

    public String getBestMonthDate() {
        return bestMonthDate;
    }

    public void setBestMonthDate(String bestMonthDate) {
        this.bestMonthDate = bestMonthDate;
    }

    public int getActiveDays() {
        return activeDays;
    }

    public void setActiveDays(int activeDays) {
        this.activeDays = activeDays;
    }

    public int getStandardRate() {
        return standardRate;
    }

    public void setStandardRate(int standardRate) {
        this.standardRate = standardRate;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getBestDayStep() {
        return bestDayStep;
    }

    public void setBestDayStep(int bestDayStep) {
        this.bestDayStep = bestDayStep;
    }

    public int getBestWeekStep() {
        return bestWeekStep;
    }

    public void setBestWeekStep(int bestWeekStep) {
        this.bestWeekStep = bestWeekStep;
    }

    public int getBestMonthStep() {
        return bestMonthStep;
    }

    public void setBestMonthStep(int bestMonthStep) {
        this.bestMonthStep = bestMonthStep;
    }

    public String getContinuousBeginDate() {
        return continuousBeginDate;
    }

    public void setContinuousBeginDate(String continuousBeginDate) {
        this.continuousBeginDate = continuousBeginDate;
    }

    public String getContinuousEndDate() {
        return continuousEndDate;
    }

    public void setContinuousEndDate(String continuousEndDate) {
        this.continuousEndDate = continuousEndDate;
    }

    public int getCurWeekStep() {
        return curWeekStep;
    }

    public void setCurWeekStep(int curWeekStep) {
        this.curWeekStep = curWeekStep;
    }

    public int getContinuousDays() {
        return continuousDays;
    }

    public void setContinuousDays(int continuousDays) {
        this.continuousDays = continuousDays;
    }

}

/*
 * User profile holding daily targets for calorie, motion time and step, plus height, gender, age,
 * weight and the registered timezone. Every setter except setRegisterTimezone returns this, so
 * those calls can be chained; the timezone setter returns void and must be a separate statement.
 */
package com.yf.lib.sport.entities;

import com.yf.lib.w4.sport.W4Timezone;

import java.io.Serializable;

public class PersonInfo implements Serializable {
    /**
     * Codes for the gender field; setGender does not check that it receives one of these two
     * values.
     */
    public static final byte GENDER_MALE = 0;
    public static final byte GENDER_FEMALE = 1;

    /**
     * Units appear only in the accessor names: small calories here, seconds for motion time and
     * grams for weight, so 60 kg is stored as 60000.
     */
    private int targetCalorie;
    private int targetMotionTime;
    private int targetStep;
    private int heightInCm;
    private byte gender;
    private int ageInYear;
    private int weightInGram;
    private W4Timezone registerTimezone;

    public int getTargetCalorieInSmallCal() {
        return targetCalorie;
    }

    public PersonInfo setTargetCalorieInSmallCal(int targetCalorie) {
        this.targetCalorie = targetCalorie;
        return this;
    }

    public int getTargetMotionTimeInSecond() {
        return targetMotionTime;
    }

    public PersonInfo setTargetMotionTimeInSecond(int targetMotionTime) {
        this.targetMotionTime = targetMotionTime;
        return this;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public PersonInfo setTargetStep(int targetStep) {
        this.targetStep = targetStep;
        return this;
    }

    public int getHeightInCm() {
        return heightInCm;
    }

    public PersonInfo setHeightInCm(int heightInCm) {
        this.heightInCm = heightInCm;
        return this;
    }

    public byte getGender() {
        return gender;
    }

    public PersonInfo setGender(byte gender) {
        this.gender = gender;
        return this;
    }

    public int getAgeInYear() {
        return ageInYear;
    }

    public PersonInfo setAgeInYear(int ageInYear) {
        this.ageInYear = ageInYear;
        return this;
    }

    public int getWeightInGram() {
        return weightInGram;
    }

    public PersonInfo setWeightInGram(int weightInGram) {
        this.weightInGram = weightInGram;
        return this;
    }

    public W4Timezone getRegisterTimezone() {
        return registerTimezone;
    }

    public void setRegisterTimezone(W4Timezone registerTimezone) {
        this.registerTimezone = registerTimezone;
    }

    @Override
    public String toString() {
        // Prints only height, gender, age and weight; the targets and timezone are left out, so
        // profiles with different targets can print the same text.
        return "PersonInfo{" +
                "heightInCm=" + heightInCm +
                ", gender=" + gender +
                ", ageInYear=" + ageInYear +
                ", weightInGram=" + weightInGram +
                '}';
    }
}

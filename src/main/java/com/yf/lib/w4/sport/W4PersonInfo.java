/*
 * Holds height in centimetres, gender, weight in grams and age in years, with setters that return
 * this so calls can be chained. W4Parser.parse packs these into 8 bytes, narrowing height to a
 * short and age to a byte, so larger values wrap. toString renders the fields as a JSON-style
 * object.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;

public class W4PersonInfo implements Serializable {
    public static final byte GENDER_MALE = 0;
    public static final byte GENDER_FEMALE = 1;

    private int heightInCm;
    private byte gender;
    private int weightInGram;
    private int ageInYear;

    public int getHeightInCm() {
        return heightInCm;
    }

    public W4PersonInfo setHeightInCm(int heightInCm) {
        this.heightInCm = heightInCm;
        return this;
    }

    public byte getGender() {
        return gender;
    }

    public W4PersonInfo setGender(byte gender) {
        this.gender = gender;
        return this;
    }

    public int getAgeInYear() {
        return ageInYear;
    }

    public W4PersonInfo setAgeInYear(int ageInYear) {
        this.ageInYear = ageInYear;
        return this;
    }

    public int getWeightInGram() {
        return weightInGram;
    }

    public W4PersonInfo setWeightInGram(int weightInGram) {
        this.weightInGram = weightInGram;
        return this;
    }

    @Override
    public String toString() {
        return "{\"heightInCm\":" + heightInCm + ",\"gender\":" + gender + ",\"weightInGram\":" + weightInGram + ",\"ageInYear\":" + ageInYear + "}";
    }
}

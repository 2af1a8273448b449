package com.yf.smart.weloopx.module.personal.entity;

/**
 * The profile fields that the attribute picker edits.
 */
public enum PersonalInfoField {
    SEX,
    BIRTH,
    HEIGHT,
    WEIGHT,
    GOAL
}

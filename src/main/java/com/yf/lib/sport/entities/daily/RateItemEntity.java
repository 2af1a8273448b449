package com.yf.lib.sport.entities.daily;

/**
 * One interval of a day's heart rate record.
 */
public class RateItemEntity extends BaseItemEntity {
}

package com.yf.lib.sport.entities.daily;

/**
 * One interval of a day's step, calorie or motion-time record.
 */
public class DailyItemEntity extends BaseItemEntity {
}

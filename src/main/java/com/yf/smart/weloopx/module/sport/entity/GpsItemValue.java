/*
 * Pairs a GPS item with a float value given at construction. There are no setters, so neither
 * field is reassigned after the instance is built.
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.lib.sport.entities.GpsItemEntity;

public class GpsItemValue {
    private GpsItemEntity gpsItem;
    private float value = 0;

    public GpsItemValue(GpsItemEntity gpsItem, float value) {
        this.gpsItem = gpsItem;
        this.value = value;
    }

    public GpsItemEntity getGpsItem() {
        return gpsItem;
    }

    public float getValue() {
        return value;
    }
}

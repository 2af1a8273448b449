/*
 * Declares a type extending IsGson with no fields, so an instance carries nothing beyond its type.
 */
package com.yf.smart.weloopx.module.goal.entity;

import com.yf.lib.util.gson.IsGson;

public class UpdateStandardRateEvent extends IsGson {


    public UpdateStandardRateEvent() {
    }
}

/*
 * Gives subclasses JSON text from toString and a static fromJson, both using the Gson instance
 * returned by GsonUtils.createGson.
 */
package com.yf.smart.weloopx.core.model.entity.base;

import com.yf.smart.weloopx.core.utils.GsonUtils;

public abstract class IsGson {

    @Override
    public String toString() {
        return GsonUtils.createGson().toJson(this);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GsonUtils.createGson().fromJson(json, classOfT);
    }

}

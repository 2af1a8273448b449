/*
 * Gives subclasses JSON output through toString and a static parser, each call building a new Gson
 * from GsonFactory.
 */
package com.yf.lib.util.gson;

/**
 * Base of Gson domain objects
 */

public abstract class IsGson {
    @Override
    public String toString() {
        return GsonFactory.createGson().toJson(this);
    }

    public static <T> T fromJson(String json, final Class<T> objectClass) {
        return GsonFactory.createGson().fromJson(json, objectClass);
    }

}

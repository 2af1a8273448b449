/*
 * Stores the context and name passed to init. getName returns an empty string rather than null
 * until init supplies a non-null name.
 */
package com.yf.lib.sport.model;

import android.content.Context;

public abstract class SportModelBase {
    protected String name;

    protected Context context;

    public void init(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }
}

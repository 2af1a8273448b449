/*
 * Overrides init only to call the base version, so it behaves exactly as SportModelBase.
 */
package com.yf.lib.sport.model;

import android.content.Context;

public class SportManagerImpl extends SportManager {

    @Override
    public void init(Context context, String name) {
        super.init(context, name);

    }
}

/*
 * Keeps the context, user id and its own ContentResolver field, which hides the inherited
 * resolver, and defines no table operations.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.Context;

/**
 * 跑步训练课
 *
 */

public class RunningTrainingDBUtil extends BaseDao {

    private final String tag = "RunningTrainingDBUtil";
    private Context context;
	private ContentResolver resolver;

    public RunningTrainingDBUtil(Context context, String userId) {

        super(context,userId);
        this.context = context;
        this.userId = userId;

        this.resolver = context.getContentResolver();
    }
}

/*
 * Opens the sport detail screen with the given entity as the data extra; putExtra needs the entity
 * to be Serializable or Parcelable.
 */
package com.yf.smart.weloopx.intent;

import android.content.Context;
import android.content.Intent;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;

public class SportDetailIntent {

    public static void start(Context context, ActivityEntity data){
        Intent intent=new Intent();
        intent.setClass(context, SportDetailActivity.class);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }
}

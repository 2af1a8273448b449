/*
 * Opens the app-private shared preferences file named "ProcessSettings" for the given context.
 */
package com.yf.smart.weloopx.core.model.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 进程设置
 */
public class ProcessPrefs {
    public static SharedPreferences getProcessSettings(Context context){
        return context.getSharedPreferences("ProcessSettings", Context.MODE_PRIVATE);
    }
}

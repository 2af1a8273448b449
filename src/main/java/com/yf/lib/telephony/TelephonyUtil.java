/*
 * Tries to hang up the current call by reaching the telephony binder through TelephonyManager's
 * non-public getITelephony method and invoking endCall on it. Any failure is logged and recorded
 * rather than thrown.
 */
package com.yf.lib.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.yf.lib.log.Logger;

import java.lang.reflect.Method;

public class TelephonyUtil {

    private static final String TAG = "a";

    public static void endCall2(Context context) {
        // Without a context the telephony service cannot be reached, so the method logs and
        // returns.
        if (context==null) {
            Logger.errorAndRecord(TAG, " 电话：不能挂断；context is null");
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method methodGetITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            // setAccessible is required because getDeclaredMethod returns a non-public method,
            // which invoke would otherwise reject.
            methodGetITelephony.setAccessible(true);
            ITelephony ITelephoneStub = (ITelephony) methodGetITelephony.invoke(tm);
            // endCall is looked up at run time: the API this is built against no longer declares it.
            ITelephoneStub.getClass().getMethod("endCall").invoke(ITelephoneStub);//挂断
        } catch (Exception e) {
            Logger.errorAndRecord(TAG, " 电话：不能挂断，错误信息  = "+e.getMessage());
        }
    }
}

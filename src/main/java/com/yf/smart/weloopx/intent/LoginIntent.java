/*
 * Starts the main screen after login with LOGIN_SUCCESS set to true and the caller's result and
 * message strings as extras.
 */
package com.yf.smart.weloopx.intent;

import android.content.Context;
import android.content.Intent;

import com.yf.smart.weloopx.app.entry.MainActivity;

public class LoginIntent {

    public static void startMain(Context context,String loginResult,String loginMsg){
        Intent intent=new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtra("LOGIN_SUCCESS",true);
        intent.putExtra("login_result",loginResult);
        intent.putExtra("login_msg",loginMsg);
        context.startActivity(intent);
    }

}

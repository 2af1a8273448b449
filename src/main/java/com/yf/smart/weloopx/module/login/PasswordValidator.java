/*
 * Accepts a password only when it is non-empty and 6 to 11 characters long, so "abc12" fails and
 * "abc123" passes.
 */
package com.yf.smart.weloopx.module.login;

import android.text.TextUtils;

public class PasswordValidator {
    public static boolean isValid(String password){
        if(TextUtils.isEmpty(password)){
            return false;
        }else{
            return password.length() > 5 && password.length() < 12;
        }
    }
}

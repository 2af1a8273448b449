/*
 * Stores the profile fields gathered during registration in the private preference file
 * "sp_name_register", one key per field, and wipes them all with clear. Every method opens that
 * file from the given Context, edits one value and calls commit. Nickname and birth are kept as
 * strings, while gender, height, weight and goal are kept as ints.
 */
package com.yf.smart.weloopx.module.login;

import android.content.Context;
import android.content.SharedPreferences;

public class RegisterPrefs {

    public static void saveNickName(Context context,String nickName){
        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns. Saving the same field again overwrites the earlier value under the same
        // key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_register", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("key_nick_name", nickName);
        edit.commit();
    }

    public static void saveGender(Context context,int gender){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_register", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("key_gender", gender);
        edit.commit();
    }

    public static void saveBirth(Context context,String birth){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_register", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("key_birth", birth);
        edit.commit();
    }

    public static void saveHeight(Context context,int height){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_register", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("key_height", height);
        edit.commit();
    }

    public static void saveWeight(Context context,int weight){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_register", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("key_weight", weight);
        edit.commit();
    }

    public static void saveGoal(Context context,int goal){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_register", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("key_goal", goal);
        edit.commit();
    }

    public static void clear(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_register", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Drops every key in this file, not just one field, so all saved registration values are
        // lost together.
        edit.clear();
        edit.commit();
    }
}

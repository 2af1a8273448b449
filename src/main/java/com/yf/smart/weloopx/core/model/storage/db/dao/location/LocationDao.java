/*
 * Looks up the province and city of a phone number in a SQLite database passed in by the caller,
 * who opens and closes it. queryLocation matches an 11-digit number by its first seven digits in
 * call_location. queryLocations looks up two numbers at once in tel_location and trims the
 * trailing province and city suffixes. Both return province and city joined by a space, and return
 * the empty string when the input is rejected before the query runs.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.location;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;

public class LocationDao {
    private SQLiteDatabase db;
    private String logTag="InCallOwnershipDao";

    public LocationDao(SQLiteDatabase db){
        this.db = db;
        Logger.info(logTag," db is = "+db);
    }
    public String queryLocation(String phoneNum){
        Logger.infoAndRecord(logTag," Start get address raw phoneNum is "+phoneNum);
        if(TextUtils.isEmpty(phoneNum)){
            Logger.infoAndRecord(logTag," is Empty phoneNum");
            return "";
        }
        // Spaces are removed before the length check, so "138 0013 8000" becomes "13800138000" and
        // passes.
        phoneNum = phoneNum.trim().replace(" ","");
        if(phoneNum.length()!=11){
            Logger.infoAndRecord(logTag," phoneNum length is not 11");
            return "";
        }
        // 号码前 7 位用于匹配归属地
        String phoneNumPrefix = phoneNum.substring(0, 7);
        Logger.infoAndRecord(logTag," phoneNumPrefix = "+phoneNumPrefix);
        String locationProvince="";
        String city="";
        Cursor cursor = null;
        try {
            // The prefix is wrapped in % on both sides, so it may match anywhere inside phone_num,
            // and only the first returned row is used.
            cursor = db.rawQuery("select * from call_location where phone_num like ?", new String[]{"%"+phoneNumPrefix+"%"});
            if (cursor.moveToNext()) {
                locationProvince = cursor.getString(cursor.getColumnIndex("province"));
                city = cursor.getString(cursor.getColumnIndex("city"));
                Logger.infoAndRecord(logTag," province =  " + locationProvince + ", city = " + city);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.infoAndRecord(logTag," End get address");
        // When no row matches or the query throws, both parts stay empty and the result is a
        // single space rather than "".
        return locationProvince+" "+city;
    }

    public String queryLocations(String[]phoneNums){
        if(phoneNums.length==0){
            Logger.infoAndRecord(logTag," is Empty phoneNums");
            return "";
        }
        String location="";
        String locationProvince="";
        String city="";
        Cursor cursor = null;
        try {
            // The statement has two placeholders that take their values from phoneNums, so the
            // array supplies both numbers to match.
            cursor = db.rawQuery("select * from tel_location where phone_num in (?,?)", phoneNums);
            if (cursor.moveToNext()) {
                locationProvince = cursor.getString(cursor.getColumnIndex("province"));
                // A trailing 省 is stripped, so "广东省" becomes "广东"; the code below does the same
                // with 市, so "深圳市" becomes "深圳".
                if (locationProvince.endsWith("省")) {
                    locationProvince = locationProvince.substring(0, locationProvince.length()-1);
                }
                String cityName = cursor.getString(cursor.getColumnIndex("city"));
                if (cityName.endsWith("市")) {
                    cityName = cityName.substring(0, cityName.length()-1);
                }
                if(!TextUtils.isEmpty(location) && !TextUtils.isEmpty(cityName)){
                    cityName = "," + cityName;
                }
                city = cityName;
            }
            Logger.infoAndRecord(logTag," province =  " + locationProvince + ", city = " + city);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.infoAndRecord(logTag," End get address");
        return locationProvince+" "+city;
    }

}

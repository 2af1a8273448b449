/*
 * Defines the whole root database schema and its migration path. createTable builds the latest
 * layout in one pass for a new database. upgrade moves an old database forward one version at a
 * time through upgradeToVersion, where case n turns version n into n+1. Both paths must end with
 * the same tables and columns, so a schema change needs an edit in createTable, a new case in
 * upgradeToVersion, and a higher VERSION in RootDbHelper, which is where the target version passed
 * to upgrade comes from.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.log.Logger;

/**
 * Holds no state; RootDbHelper.onAddTables creates one instance, and BasicDbHelper uses it for
 * both the create and the upgrade path.
 */
public class RootTable extends DbTable {

    /**
     * Runs only when root.db does not exist yet, so it must produce the schema that an old
     * database reaches after every upgrade step. For example, table_incoming_call_firewall here
     * already has is_connected_phone, which upgraded databases get from the version 4 step. Tables
     * without an id key use unique columns instead: no in table_watchface and alarm_id in
     * table_alarm. table_device has neither, so it can hold duplicate rows. Inserting an existing
     * value into a unique column, such as key in table_config or firewall_phone_num in the black
     * and white lists, fails with a constraint error unless the caller chooses a conflict policy.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        // 用户表
        db.execSQL("create table table_user (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "mobile varchar(50)," +
                "nickname varchar(50)," +
                "sex integer," +
                "height integer," +
                "weight integer," +
                "birthday integer," +
                "target integer," +
                "lon  double," +
                "lat  double," +
                "head_pic  varchar(100)," +
                "access_token  varchar(100)," +
                "privacy_flag integer," +
                "bind_to_bong integer," +
                "register_date  varchar(25)," +
                "bind_device varchar(30)," +
                "userId varchar(32)," +
                "OPEN_ID varchar(50)," +
                "AUTH_TYPE varchar(1)," +
                "is_new_user integer," +
                "is_bind_we_chat integer," +
                "is_bind_qq integer," +
                "wechat_nick_name varchar(50)," +
                "qq_nick_name varchar(50)" +
                ")");
        // 天气表
        db.execSQL("create table table_weather (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "city  varchar(50)," +
                "air_level varchar(10)," + //空气指数
                "pm25 integer," +
                "co double," +
                "co2 integer," +
                "so2 integer," +
                "message text," + //简短描述
                "issued_time varchar(30)" + //实际发布时间
                ")");

        // 表盘表
        db.execSQL("create table table_watchface (" +
                "bin_url varchar(100)," +               //bin下载地址
                "img_url varchar(100)," +               //缩略图PNG下载地址
                "name varchar(50)," +                   //表盘名称
                "bin_local_path varchar(50)," +         //bin下载到本地的地址
                "upload_url varchar(100)," +
                "no varchar(10) unique," +
                "type varchar(2)," +
                "authors varchar(50),"+                 //作者
                "download_count integer," +              // 下载次数
                "server_id integer" + //表盘ID
                ")");

        //我的表盘
        db.execSQL("create table table_my_watchface (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "name varchar(50)," +
                "authors varchar(50)," +
                "watch_face_id varchar(10)," +
                "watch_face_md5 varchar(64) unique," +
                "create_time integer," +
                "update_time integer" +
                ")");

        // 闹钟表
        db.execSQL("create table table_alarm (" +
                "alarm_id integer unique," +
                "alarm_hour integer," +
                "alarm_min integer," +
                "alarm_msg varchar(50)," +
                "alarm_state integer," +
                "alarm_repeat varchar(50)," +
                "alarm_time varchar(50)," +
                "alarm_is_delete integer," +
                "alarm_valid integer" +
                ")");

        // 日程表
        db.execSQL("create table table_reminder (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "reminder_year varchar(50)," +
                "reminder_month varchar(50)," +
                "reminder_day varchar(50)," +
                "reminder_hour varchar(50)," +
                "reminder_min varchar(50)," +
                "reminder_time varchar(50)," +
                "reminder_date_time varchar(50)," +
                "reminder_msg varchar(50)," +
                "reminder_content TEXT(141)," +
                "reminder_state integer " +
                ")");

        // 同步统计表
        db.execSQL("create table table_sync_and_ota_statistics (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "sync_data_size integer," +
                "sync_data_duration integer," +
                "happen_date varchar(25)," +
                "happen_time varchar(25)," +
                "ota_size  integer," +
                "ota_duration  integer" +
                ")");

        // 绑定设备表
        db.execSQL("create table table_device (" +
                "mid varchar(20)," +
                "name text" +
                ")");

        // 城市表
        db.execSQL("create table table_china_city (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "name varchar(30)," +
                "first_char varchar(10)," +
                "all_char varchar(30)" +
                ")");

        // 配置表
        db.execSQL("create table table_config (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "key text unique," +
                "value_int integer," +
                "value_string text," +
                "value_blob blob" +
                ")");

        // 来电防火墙
        db.execSQL("create table table_incoming_call_firewall (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "firewall_phone_num varchar(20)," +
                "firewall_phone_name varchar(30)," +
                "firewall_belong_area varchar(30)," +
                "firewall_incoming_date integer unique," +
                "firewall_sign_type integer," +     // 拦截类型
                "is_connected_phone integer," +
                "firewall_sign_state integer," +    // 拦截之前的呼叫状态
                "firewall_is_handle integer" +
                ")");

        // 拦截黑名单
        db.execSQL("create table table_incoming_call_black_list (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "firewall_phone_num varchar(20) unique," +
                "firewall_phone_name varchar(30)," +
                "firewall_belong_area varchar(30)" +
                ")");

        // 恶搞电话列表
        db.execSQL("create table table_crank_call_list (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "crank_call_amount integer," +
                "crank_call_partner_id integer," +
                "crank_call_slogan varchar(30)," +
                "crank_call_icon varchar(50)," +
                "crank_call_address varchar(50)," +
                "crank_call_lng float," +
                "crank_call_lat float," +
                "crank_call_tag varchar(30)," +
                "crank_call_name varchar(50)," +
                "crank_call_rating integer," +
                "crank_call_photo varchar(50)," +
                "crank_call_phone_num varchar(20) unique," +
                "crank_call_type integer," + // 恶搞来电类型
                "crank_call_from integer," + // 数据来源
                "crank_call_is_upload integer," +
                "crank_call_date integer" +
                ")");

        // 恶搞来源开关列表
        db.execSQL("create table table_crank_call_switch_state (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "crank_call_type integer unique," +
                "crank_call_switch_state integer" +
                ")");

        // 来电白名单
        db.execSQL("create table table_incoming_call_white_list (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "firewall_phone_num varchar(20) unique," +
                "firewall_phone_name varchar(30)," +
                "firewall_belong_area varchar(30)" +
                ")");

        // 设备日志表( key --> deviceId )
        db.execSQL("create table table_device_log (" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "device_id varchar(15) unique," +
                "update_time integer" +
                ")");
    }

    /**
     * Called by BasicDbHelper.onUpgrade with the stored and target versions. SQLiteOpenHelper runs
     * it inside a transaction, so an exception in any step rolls back every step and the stored
     * version stays at the old value.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs both versions before any step runs, which shows the path that was taken if a later
        // step fails.
        Logger.debug("RootTable", " oldVersion = " + oldVersion + " newVersion = " + newVersion);
        // Applies each intermediate step in order: oldVersion 9 and newVersion 12 run steps 9, 10
        // and 11. If oldVersion is not below newVersion, nothing runs.
        for (int i = oldVersion; i < newVersion; i++) {
            // Each step sees the schema left by all earlier steps, so the order matters; step 4
            // alters the firewall table that step 2 created.
            upgradeToVersion(db, i);
        }
    }

    /**
     * Upgrades from version oldVersion to oldVersion + 1; a version with no case, such as 0 or 12
     * and above, changes nothing.
     */
    private void upgradeToVersion(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            // Version 1 databases lack both tables; the definitions match createTable, so new and
            // upgraded databases agree.
            case 1: // 增加城市表和配置表
                db.execSQL("create table table_china_city (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "name varchar(30)," +
                        "first_char varchar(10)," +
                        "all_char varchar(30)" +
                        ")");
                // key is unique, so each key has at most one row; the row has separate integer,
                // text and blob value columns.
                db.execSQL("create table table_config (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "key text unique," +
                        "value_int integer," +
                        "value_string text," +
                        "value_blob blob" +
                        ")");
                break;
            // Adds the four call-filtering tables in their version 3 layout; the steps from
            // versions 4 and 7 later adjust the firewall and crank call tables.
            case 2:
                // 来电防火墙; is_connected_phone is added by the step from version 4
                db.execSQL("create table table_incoming_call_firewall (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "firewall_phone_num varchar(20)," +
                        "firewall_phone_name varchar(30)," +
                        "firewall_belong_area varchar(30)," +
                        "firewall_incoming_date integer unique," +
                        "firewall_sign_type integer," +     // 拦截类型
                        "firewall_sign_state integer," +    // 拦截之前的呼叫状态
                        "firewall_is_handle integer" +
                        ")");

                // 黑名单
                db.execSQL("create table table_incoming_call_black_list (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "firewall_phone_num varchar(20) unique," +
                        "firewall_phone_name varchar(30)," +
                        "firewall_belong_area varchar(30)" +
                        ")");

                // 恶搞电话列表
                db.execSQL("create table table_crank_call_list (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "crank_call_amount integer," +
                        "crank_call_partner_id integer," +
                        "crank_call_slogan varchar(30)," +
                        "crank_call_icon varchar(50)," +
                        "crank_call_address varchar(50)," +
                        "crank_call_lng float," +
                        "crank_call_lat float," +
                        "crank_call_tag varchar(30)," +
                        "crank_call_name varchar(50)," +
                        "crank_call_rating integer," +
                        "crank_call_photo varchar(50)," +
                        "crank_call_phone_num varchar(20) unique," +
                        "crank_call_type integer," + // 恶搞来电类型
                        "crank_call_from integer," + // 数据来源
                        "crank_call_is_upload integer," +
                        "crank_call_date integer" +
                        ")");

                // 恶搞来源开关列表
                db.execSQL("create table table_crank_call_switch_state (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "crank_call_type integer unique," +
                        "crank_call_switch_state integer" +
                        ")");
                break;
            // table_user gets three integer columns; existing rows hold null in them because no
            // default is given.
            case 3: // 增加用户信息
                db.execSQL("alter table table_user add is_new_user integer");
                db.execSQL("alter table table_user add is_bind_we_chat integer");
                db.execSQL("alter table table_user add is_bind_qq integer");
                break;
            case 4:
                // The column is appended at the end, so its position on upgraded databases differs
                // from createTable; columns should be read by name, not by index.
                db.execSQL("alter table table_incoming_call_firewall add is_connected_phone integer");
                break;
            case 5:
                // Existing reminders get null reminder_content.
                db.execSQL("alter table table_reminder add reminder_content TEXT(141)");
                break;
            // watch_face_md5 is unique, so the same face content can be stored only once.
            case 6:
                // 我的表盘
                db.execSQL("create table table_my_watchface (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "name varchar(50)," +
                        "authors varchar(50)," +
                        "watch_face_id varchar(10)," +
                        "watch_face_md5 varchar(64) unique," +
                        "create_time integer," +
                        "update_time integer" +
                        ")");

                break;
            case 7:
                // 来电白名单
                db.execSQL("create table table_incoming_call_white_list (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "firewall_phone_num varchar(20) unique," +
                        "firewall_phone_name varchar(30)," +
                        "firewall_belong_area varchar(30)" +
                        ")");

                // alarm_is_delete and reminder_state are appended to existing tables; DEFAULT 0
                // fills reminder_state on current reminder rows, while alarm_is_delete stays null.
                db.execSQL("alter table table_alarm add alarm_is_delete integer");
                db.execSQL("alter table table_reminder add reminder_state integer DEFAULT 0");
                // There is no where clause, so every existing firewall record gets sign type 0.
                db.execSQL("update table_incoming_call_firewall set firewall_sign_type = 0 ");
                // Only crank call rows whose crank_call_from is 0 are reset to type 0; rows from
                // other sources keep their type.
                db.execSQL("update table_crank_call_list set crank_call_type = 0 where crank_call_from = 0");
                break;
            // Drops and recreates table_watchface, so all stored watch face rows, including their
            // bin_local_path values, are lost; files at those paths are not touched here.
            case 8:
                // 重建表盘表
                db.execSQL("drop table table_watchface");
                db.execSQL("create table table_watchface (" +
                        "bin_url varchar(100)," +
                        "img_url varchar(100)," +
                        "name varchar(50)," +
                        "bin_local_path varchar(50)," +
                        "upload_url varchar(100)," +
                        "no varchar(10) unique," +
                        "type varchar(2)," +
                        "authors varchar(50)," +
                        "download_count integer," +
                        "server_id integer" +
                        ")");
                break;
            // Adds table_device_log, with at most one row per device_id and its update time.
            case 9:
                db.execSQL("create table table_device_log (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "device_id varchar(15) unique," +
                        "update_time integer" +
                        ")");
                break;
            // Two nullable text columns are appended to table_user; existing users get null in
            // both.
            case 10:
                db.execSQL("alter table table_user add wechat_nick_name varchar(50)");
                db.execSQL("alter table table_user add qq_nick_name varchar(50)");
                break;
            // DROP TABLE IF EXISTS lets this step run whether or not the table exists. All alarm
            // rows are discarded, and the table is rebuilt with alarm_is_delete and alarm_valid,
            // exactly as createTable defines it.
            case 11:
                db.execSQL("DROP TABLE IF EXISTS table_alarm");
                // 闹钟表
                db.execSQL("create table table_alarm (" +
                        "alarm_id integer unique," +
                        "alarm_hour integer," +
                        "alarm_min integer," +
                        "alarm_msg varchar(50)," +
                        "alarm_state integer," +
                        "alarm_repeat varchar(50)," +
                        "alarm_time varchar(50)," +
                        "alarm_is_delete integer," +
                        "alarm_valid integer" +
                        ")");
                break;
            // Covers versions with no schema change and any version past the last case.
            default:
                break;
        }
    }

}

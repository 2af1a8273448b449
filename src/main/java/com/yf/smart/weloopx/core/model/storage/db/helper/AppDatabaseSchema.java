/*
 * Builds the app's SQLite schema and migrates older databases to the current layout. On a fresh
 * database createTable runs every create statement held in the fields, so the final schema is made
 * in one pass. On an existing database upgrade moves from the stored version to the target one
 * version at a time. Each step in upgradeOnce changes only the tables that differ at that version.
 * Both paths share the create strings. A migration step reuses a field only where no later step
 * runs an alter on that table; otherwise the step writes out the older layout inline.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.log.Logger;

/**
 * Each field holds one complete "create table" statement with no "if not exists", so running it
 * against a database that already has that table fails instead of being skipped.
 */
public class AppDatabaseSchema extends DbTable {

    /**
     * The "INTEGER PRIMARY KEY autoincrement" id used here and in most tables below is assigned by
     * SQLite on insert, and ids of deleted rows are not handed out again.
     */
    private String achievementTableState = "create table table_achievement (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "total_distance double," +
            "standard_days integer," +
            "active_days integer," +
            "champion_count integer," +
            "average_step integer" +
            ")";

    /**
     * Because happen_date is unique, the table holds at most one row per happen_date value; a
     * second insert with the same value hits the constraint, and whether it fails or replaces
     * depends on how the insert call handles conflicts.
     */
    private String goalTableState = "create table table_goal (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "step_count integer," +
            "happen_date integer unique" +
            ")";

    /**
     * The table-level unique (happen_date, date_level) lets two rows share a happen_date if their
     * date_level differs, but allows only one row for each pair.
     */
    private String sleepItemTableState = "create table table_sleep_item (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "date_level integer," +
            "sleep_score double," +
            "deep_sleep_time integer," +
            "shallow_sleep_time integer," +
            "wake_time integer," +
            "sleep_goal integer," +
            "happen_date varchar(30), unique (happen_date,date_level)" +

            ")";

    /**
     * Same pair key as the sleep item table; is_effective is the column that upgrade step 7 brings
     * in by recreating the table from this string.
     */
    private String calorieItemTableState = "create table table_calorie_item (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "date_level integer," +
            "step_count integer," +
            "calorie double," +
            "sport_goal double," +
            "distance double," +
            "is_effective integer," +
            "happen_date varchar(30), unique (happen_date,date_level)" +

            ")";

    private String calorieRankingItemTableState = "create table table_ranking (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "nickname varchar(50)," +
            "active_point integer," +
            "type integer," +
            "_index integer," +
            "userId integer," +
            "head_pic_url varchar(100)," +
            "calorie double," +
            "step_count integer" +
            ")";

    /**
     * location_speed is a blob, so SQLite stores its bytes as given and any structure in them is
     * defined by whatever writes them.
     */
    private String locationTableState = "create table table_location (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "timestamp integer," +
            "location_speed blob," +
            "is_submit integer" +
            ")";

    /**
     * Tables with no id column, like this one, still get SQLite's implicit rowid; no column here
     * is unique, so identical rows can be stored repeatedly. SQLite does not enforce the n in
     * varchar(n); it only gives the column text affinity, so longer strings are stored whole.
     */
    private String msgNotiState = "create table table_notification (" +
            "msg_noti_phone_url varchar(50)," +
            "msg_noti_name varchar(30)," +
            "msg_noti_id varchar(10)," +
            "msg_user_id varchar(10)," +
            "msg_noti_state varchar(2)," +
            "msg_noti_time varchar(25)," +
            "msg_noti_create_time varchar(25)," +
            "msg_request_user_id varchar(25)," +
            "msg_to_user_id varchar(25)," +
            "account varchar(20)," +
            "type varchar(1)," +
            "msg_content varchar(100)," +
            "msg_type varchar(1)," +
            "msg_to_nick_name varchar(60)," +
            "msg_to_head_pic varchar(100)," +
            "msg_request_head_pic varchar(100)," +
            "msg_request_nick_name varchar(60)," +
            "msg_pic_url varchar(100)," +
            "msg_page_url varchar(100)" +
            ")";

    /**
     * friend_rank and friend_calories are text columns while friend_step_count is integer, so
     * sorting on the text ones is lexical: "10" comes before "9".
     */
    private String myFriendState = "create table table_friend (" +
            "friend_photo varchar(50)," +
            "friend_name varchar(30)," +
            "friend_id varchar(10)," +
            "friend_rank varchar(3)," +
            "friend_calories varchar(6)," +
            "friend_step_count integer," +
            "friend_sex varchar(1)," +
            "friend_res_date varchar(25)," +
            "account varchar(25)," +
            "user_id varchar(10)" +
            ")";

    /**
     * Two text columns with no constraint, so the same pair can appear any number of times.
     */
    private String applyFriendIdState = "create table table_apply_add_friend (" +
            "apply_friends varchar(10)," +
            "my_user_id varchar(10)" +
            ")";

    /**
     * There is no id column; start_time is the only unique key, so one row exists per start_time
     * value.
     */
    private String runState = "create table table_run (" +
            "start_time integer unique," +
            "duration integer," +
            "distance integer," +
            "steps integer," +
            "original_data varchar(16)," +
            "is_submit integer" +
            ")";

    /**
     * run_id is the unique key; the numeric-looking fields are varchar, so they compare and sort
     * as strings.
     */
    private String runStateTraining = "create table table_run_training (" +
            "run_id varchar(10) unique," +
            "happen_date varchar(22)," +
            "distance  varchar(5)," +
            "ps varchar(5)," +
            "time varchar(5)," +
            "gj_flag varchar(1)," +
            "url varchar(100)," +
            "start_time varchar(25)," +
            "end_time varchar(25)" +
            ")";

    /**
     * No unique constraint, so every insert adds a row even if it matches an existing one.
     */
    private String carCourseState = "create table table_car_course (" +
            "count integer," +
            "happen_date varchar(30)," +
            "distance  float," +
            "time integer" +
            ")";
    private String carCourseOriginalState = "create table table_car_course_original (" +
            "on_time varchar(30)," +
            "off_time varchar(30)," +
            "on_distance  integer," +
            "off_distance  integer," +
            "cur_distance integer" +
            ")";
    /**
     * A single blob column besides the id; its contents are opaque to the database.
     */
    private String parseStatusState = "create table table_parse_status (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "status blob" +
            ")";

    /**
     * Stores raw data blobs alongside type, mid, is_submit and happen_date; none of these is
     * unique.
     */
    private String originalDataState = "create table table_original (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "data blob," +
            "type integer," +
            "mid varchar(30)," +
            "is_submit integer," +
            "happen_date varchar(30)" +
            ")";

    /**
     * The unique timestamp allows one heart_rate row per timestamp value.
     */
    private String heartRateState = "create table table_heart_rate (" +
            "heart_rate integer," +
            "timestamp integer unique" +
            ")";

    /**
     * Upgraded databases reach this same column list in the same order through step 4's inline
     * create, step 5's w4lapspeed and step 10's eight label columns.
     */
    private String activityTable = "create table table_activity (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "start_timestamp integer unique," +
            "end_timestamp integer," +
            "mode integer," +
            "step_count integer," +
            "calorie double," +
            "distance double," +
            "deep_sleep_time integer," +
            "shallow_sleep_time integer," +
            "wake_time integer," +
            "wake_count integer," +
            "locus text," +
            "graph_value text," +
            "run_detail_url text," +
            "uuid varchar(32)," +
            "w4lapspeed text," +
            "label_floors integer," +
            "label_max_heart integer," +
            "label_type_count integer," +
            "label_group_count integer," +
            "label_training_time integer," +
            "label_swim_summary varchar(30)," +
            "label_swim_lap varchar(30)," +
            "label_version integer" +
            ")";

    /**
     * Step 4 recreates the table straight from this string, since no later step alters it.
     */
    private String dailyGainState = "create table table_daily_gain (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "timestamp integer unique," +
            "goal integer," +
            "step_count integer," +
            "distance integer," +
            "calorie integer," +
            "hour_step text" +
            ")";

    /**
     * Key/value store with one row per key (key is unique) and three typed value columns; which of
     * them holds a value is up to the callers.
     */
    private String configTableState = "create table table_config (" +
            "id INTEGER PRIMARY KEY autoincrement, " +
            "key text unique," +
            "value_int integer," +
            "value_string text," +
            "value_blob blob" +
            ")";
    /**
     * Upgraded databases reach the same columns through steps 7, 8 and 10, but there sport_calorie
     * comes directly after swim_speed_average, before anaerobic_count, so column positions differ
     * between fresh and upgraded databases while column names match.
     */
    private String motionStatisticsTable = "create table table_motion_statistics (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "date_level integer," +
            "calorie_average integer," +
            "distance_average double," +
            "standard_rate integer," +
            "standard_days integer," +
            "totalCalorie integer," +
            "step_count_average integer," +
            "link_relative double," +
            "running_count integer," +
            "running_times integer," +
            "running_distance integer," +
            "running_calorie integer," +
            "running_speed_average integer," +
            "riding_count integer," +
            "riding_time integer," +
            "riding_distance integer," +
            "riding_calorie integer," +
            "riding_speed_average integer," +
            "swim_count integer," +
            "swim_time integer," +
            "swim_distance integer," +
            "swim_Calorie integer," +
            "swim_speed_average integer," +
            "anaerobic_count integer," +
            "anaerobic_time integer," +
            "sport_calorie integer," +
            "max_high_value integer," +
            "happen_start_date varchar(12)," +
            "happen_end_date varchar(12)" +
            ")";
    private String statisticsBestRecord = "create table table_statistics_best_record (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "statistics_type integer," +
            "date_level integer," +
            "best_day_date varchar(12)," +
            "best_day_step_count integer," +
            "best_week_start_date varchar(12)," +
            "best_week_end_date varchar(12)," +
            "best_week_step_count integer," +
            "best_continuous_start_date varchar(12)," +
            "best_continuous_end_date varchar(12)," +
            "best_continuous_day_count integer," +
            "happen_start_date varchar(12)," +
            "happen_end_date varchar(12)" +
            ")";
    private String newSleepStatistics = "create table table_new_sleep_statistics (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "date_level integer," +
            "happen_start_date varchar(12)," +
            "happen_end_date varchar(12)," +
            "sleep_times_avg integer," +
            "sleep_score varchar(6)," +
            "deep_sleep_percent integer," +
            "ls_sleep_percent integer," +
            "wake_percent integer" +
            ")";
    /**
     * Step 6 first created this table without is_effective; step 7 drops it and recreates it from
     * this string.
     */
    private String newSleepScoreTableState = "create table table_sleep_score (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "date_level integer," +
            "sleep_score float," +
            "sleep_best_day_count integer," +
            "sleep_good_day_count integer," +
            "sleep_normal_day_count integer," +
            "sleep_poor_day_count integer," +
            "is_effective integer," +
            "happen_date varchar(12), unique (happen_date,date_level)" +

            ")";

    /**
     * Step 6 creates this table with an inline statement that has the same columns as this string.
     */
    private String newSleepScoreDayTableState = "create table table_sleep_score_day_detail (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "date_level integer," +
            "happen_date varchar(12)," +
            "sleep_start_time integer," +
            "sleep_end_time integer," +
            "shallow_sleep_time integer," +
            "deep_sleep_time integer," +
            "wake_time integer," +
            "sleep_wake_num integer," +
            "sleep_score float" +
            ")";

    /**
     * The column names, energe included, must be matched exactly as spelled here by any query.
     */
    private String w4MinuteTableState = "create table table_w4minute (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "timestamp integer," +
            "calorie integer," +
            "energe integer," +
            "distance integer," +
            "step integer" +
            ")";

    /**
     * Holds a data blob with its timestamp and interval; timestamp is not unique, so several rows
     * may share one.
     */
    private String dynamicHeartrateTableState = "create table table_dynamic_heartrate (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "data blob," +
            "timestamp integer," +
            "interval integer," +
            "is_submit integer" +
            ")";

    private String motionTargetState = "create table table_motion_target (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "happen_start_date varchar(12)," +
            "happen_end_date varchar(12)," +
            "target_value integer," +
            "type integer" +
            ")";
    private String umengEventState = "create table table_umeng_event (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "user_id  varchar(50)," +
            "event_id  varchar(50)," +
            "event_value  varchar(100)" +
            ")";
    /**
     * Added to upgraded databases by step 10.
     */
    private String adState = "create table table_ad (" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "label_ad_imageurl  varchar(100)," +
            "label_ad_gourl  varchar(100)," +
            "label_ad_cache_path  varchar(50)," +
            "label_ad_jump_times  integer," +
            "label_ad_last_see_time  integer)";

    /**
     * Runs each create statement in turn. execSQL throws an SQLException on failure, so a failing
     * statement stops the rest. No table refers to another, so the order here has no dependency
     * behind it.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(achievementTableState);
        db.execSQL(goalTableState);
        db.execSQL(sleepItemTableState);
        db.execSQL(calorieItemTableState);
        db.execSQL(calorieRankingItemTableState);
        db.execSQL(locationTableState);
        db.execSQL(msgNotiState);
        db.execSQL(myFriendState);
        db.execSQL(applyFriendIdState);
        db.execSQL(runState);
        db.execSQL(runStateTraining);
        db.execSQL(carCourseState);
        db.execSQL(carCourseOriginalState);
        db.execSQL(activityTable);
        // Logged once the activity table has been created.
        Logger.debug("ActivityUtil", "create table");
        db.execSQL(dailyGainState);
        db.execSQL(parseStatusState);
        db.execSQL(originalDataState);
        db.execSQL(configTableState);
        db.execSQL(heartRateState);
        db.execSQL(motionStatisticsTable);
        db.execSQL(statisticsBestRecord);
        db.execSQL(newSleepStatistics);
        db.execSQL(newSleepScoreTableState);
        db.execSQL(newSleepScoreDayTableState);
        db.execSQL(w4MinuteTableState);
        db.execSQL(dynamicHeartrateTableState);
        db.execSQL(motionTargetState);
        db.execSQL(umengEventState);
        db.execSQL(adState);
    }

    /**
     * Runs newVersion - oldVersion steps. For example, oldVersion 7 and newVersion 10 give a delta
     * of 3, running steps 7, 8 and 9. If newVersion is not above oldVersion the delta is zero or
     * negative and nothing runs.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int deltaVersion = newVersion - oldVersion;
        for (int i = 0; i < deltaVersion; i++) {
            // The current version is passed before the increment, because case N turns a version-N
            // schema into version N+1.
            upgradeOnce(db, oldVersion);
            oldVersion++;
        }
    }

    // Applies the schema changes that lead from the given version to the next one
    private void upgradeOnce(SQLiteDatabase db, int version) {
        // Each case assumes the exact schema left by the cases before it. "drop table" without "if
        // exists" throws if the table is missing, and a version with no case, such as 0 or 11,
        // falls through the switch with no change.
        switch (version) {
            case 1:
                // Version 1 lacks the heart rate table, and no later step alters it, so the field
                // is used directly.
                db.execSQL(heartRateState);
                break;
            case 2:
                // Version-2 layout of the motion statistics table, with link_relative as integer;
                // step 3 replaces it.
                db.execSQL("create table table_motion_statistics (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "date_level integer," +
                        "calorie_average integer," +
                        "distance_average double," +
                        "standard_rate integer," +
                        "step_count_average integer," +
                        "link_relative integer," +
                        "running_count integer," +
                        "running_times integer," +
                        "running_distance integer," +
                        "happen_start_date varchar(12)," +
                        "happen_end_date varchar(12)" +
                        ")");
                db.execSQL(statisticsBestRecord);
                db.execSQL(newSleepStatistics);
                db.execSQL(w4MinuteTableState);
                db.execSQL(dynamicHeartrateTableState);
                db.execSQL(motionTargetState);
                // Dropping both item tables discards their rows; they are recreated with the
                // (happen_date, date_level) pair key, and the calorie table here has no
                // is_effective column until step 7.
                db.execSQL("drop table table_calorie_item");
                db.execSQL("drop table table_sleep_item");
                db.execSQL("create table table_sleep_item (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "date_level integer," +
                        "sleep_score double," +
                        "deep_sleep_time integer," +
                        "shallow_sleep_time integer," +
                        "wake_time integer," +
                        "sleep_goal integer," +
                        "happen_date varchar(30), unique (happen_date,date_level)" +

                        ")");
                db.execSQL("create table table_calorie_item (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "date_level integer," +
                        "step_count integer," +
                        "calorie double," +
                        "sport_goal double," +
                        "distance double," +
                        "happen_date varchar(30), unique (happen_date,date_level)" +
                        ")");
                break;
            case 3:
                // Drops the table, losing its rows, to change link_relative from integer to
                // double.
                db.execSQL("drop table table_motion_statistics");
                db.execSQL("create table table_motion_statistics (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "date_level integer," +
                        "calorie_average integer," +
                        "distance_average double," +
                        "standard_rate integer," +
                        "step_count_average integer," +
                        "link_relative double," +
                        "running_count integer," +
                        "running_times integer," +
                        "running_distance integer," +
                        "happen_start_date varchar(12)," +
                        "happen_end_date varchar(12)" +
                        ")");
                break;

            case 4:
                // Recreated inline without w4lapspeed or the label columns, because steps 5 and 10
                // add those with alter table; creating it from activityTable here would make those
                // alters fail with duplicate column names.
                db.execSQL("drop table table_activity");
                db.execSQL("create table table_activity (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "start_timestamp integer unique," +
                        "end_timestamp integer," +
                        "mode integer," +
                        "step_count integer," +
                        "calorie double," +
                        "distance double," +
                        "deep_sleep_time integer," +
                        "shallow_sleep_time integer," +
                        "wake_time integer," +
                        "wake_count integer," +
                        "locus text," +
                        "graph_value text," +
                        "run_detail_url text," +
                        "uuid varchar(32)" +
                        ")");
                // Existing daily gain rows are discarded and the table is rebuilt from the current
                // field.
                db.execSQL("drop table table_daily_gain");
                db.execSQL(dailyGainState);
                break;
            case 5:

                Logger.debug("ActivityUtil", "add item ");
                // SQLite's alter table add appends the column at the end, and existing rows read
                // NULL in it.
                db.execSQL("alter table table_activity add w4lapspeed text");
                break;
            case 6:
                // The version-6 layout adds standard_days, totalCalorie and the riding columns;
                // rows in the old table are lost.
                db.execSQL("drop table table_motion_statistics");
                db.execSQL("create table table_motion_statistics (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "date_level integer," +
                        "calorie_average integer," +
                        "distance_average double," +
                        "standard_rate integer," +
                        "standard_days integer," +
                        "totalCalorie integer," +
                        "step_count_average integer," +
                        "link_relative double," +
                        "running_count integer," +
                        "running_times integer," +
                        "running_distance integer," +
                        "running_speed_average integer," +
                        "riding_count integer," +
                        "riding_time integer," +
                        "riding_distance integer," +
                        "riding_speed_average integer," +

                        "happen_start_date varchar(12)," +
                        "happen_end_date varchar(12)" +
                        ")");
                db.execSQL(umengEventState);
                // Empties both item tables but keeps their structure.
                db.execSQL("delete from table_calorie_item");
                db.execSQL("delete from table_sleep_item");
                // Created without is_effective; step 7 replaces it with newSleepScoreTableState.
                db.execSQL("create table table_sleep_score (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "date_level integer," +
                        "sleep_score float," +
                        "sleep_best_day_count integer," +
                        "sleep_good_day_count integer," +
                        "sleep_normal_day_count integer," +
                        "sleep_poor_day_count integer," +
                        "happen_date varchar(12), unique (happen_date,date_level)" +
                        ")");
                db.execSQL("create table table_sleep_score_day_detail (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "date_level integer," +
                        "happen_date varchar(12)," +
                        "sleep_start_time integer," +
                        "sleep_end_time integer," +
                        "shallow_sleep_time integer," +
                        "deep_sleep_time integer," +
                        "wake_time integer," +
                        "sleep_wake_num integer," +
                        "sleep_score float" +
                        ")");
                break;
            case 7:
                // Step 7 rebuilds table_calorie_item and table_sleep_score from the current
                // fields, adding is_effective and discarding their rows.
                db.execSQL("drop table table_calorie_item");
                db.execSQL(calorieItemTableState);
                db.execSQL("drop table table_sleep_score");
                db.execSQL(newSleepScoreTableState);
                db.execSQL("drop table table_motion_statistics");
                // Written inline without sport_calorie, the anaerobic columns and max_high_value,
                // because steps 8 and 10 add these with alter table.
                db.execSQL("create table table_motion_statistics (" +
                        "id INTEGER PRIMARY KEY autoincrement," +
                        "date_level integer," +
                        "calorie_average integer," +
                        "distance_average double," +
                        "standard_rate integer," +
                        "standard_days integer," +
                        "totalCalorie integer," +
                        "step_count_average integer," +
                        "link_relative double," +
                        "running_count integer," +
                        "running_times integer," +
                        "running_distance integer," +
                        "running_calorie integer," +
                        "running_speed_average integer," +
                        "riding_count integer," +
                        "riding_time integer," +
                        "riding_distance integer," +
                        "riding_calorie integer," +
                        "riding_speed_average integer," +
                        "swim_count integer," +
                        "swim_time integer," +
                        "swim_distance integer," +
                        "swim_Calorie integer," +
                        "swim_speed_average integer," +
                        "happen_start_date varchar(12)," +
                        "happen_end_date varchar(12)" +
                        ")");
                break;
            case 8:
                // Deleting every row first means no existing row is left with NULL in the
                // sport_calorie column added next.
                db.execSQL("delete from table_motion_statistics");
                db.execSQL("alter table table_motion_statistics add sport_calorie integer");
                break;
            case 9:
                db.execSQL("drop table table_umeng_event");
                break;
            case 10:
                // These eight alters append the label columns in the same order they have in
                // activityTable.
                db.execSQL("alter table table_activity add label_floors integer");
                db.execSQL("alter table table_activity add label_max_heart integer");
                db.execSQL("alter table table_activity add label_type_count integer");
                db.execSQL("alter table table_activity add label_group_count integer");
                db.execSQL("alter table table_activity add label_training_time integer");
                db.execSQL("alter table table_activity add label_swim_summary varchar(30)");
                db.execSQL("alter table table_activity add label_swim_lap varchar(30)");
                db.execSQL("alter table table_activity add label_version integer");
                // The order of these alters sets the final column order: anaerobic_count,
                // anaerobic_time, then max_high_value after the ad table is created.
                db.execSQL("alter table table_motion_statistics add anaerobic_count integer");
                db.execSQL("alter table table_motion_statistics add anaerobic_time integer");
                // Creates table_ad from the current field, since no later step changes it.
                db.execSQL(adState);
                db.execSQL("alter table table_motion_statistics add max_high_value integer");
                break;
        }
    }

}

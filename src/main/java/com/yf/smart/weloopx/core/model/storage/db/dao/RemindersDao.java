/*
 * Stores reminders in table_reminder through the Context's ContentResolver, with reminder_state 0
 * for pending and 1 for finished. Queries go through CursorUtils, using a CursorSource that builds
 * the query and a RowReader that turns rows into results. getPendingReminders and
 * getFinishedReminders map their rows through readReminders, and all writes build their columns
 * with toContentValues. updateReminder addresses a row by id. markReminderDone, hasReminder and
 * deleteReminder address rows by the pair of reminder_content and reminder_date_time, so callers
 * without an id use that pair to name a reminder.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒事项数据库操作类
 */
public class RemindersDao {
    private final String tag = "RemindersDao";

    /**
     * Kept so that each method can fetch the ContentResolver when it runs.
     */
    private Context context;
    private final Uri uri;


    public RemindersDao(Context context) {
        uri = Uri.parse(StorageUri.rootUri + "table_reminder");
        this.context = context;
    }

    /**
     * Returns every reminder whose reminder_state is 0, the pending state.
     */
    public List<ReminderEntity> getPendingReminders() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<ReminderEntity>(),
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        ContentResolver cr = context.getContentResolver();
                        String selection = "reminder_state=?";
                        String[] selectionArgs = new String[]{"0"};
                        Cursor cursor = cr.query(uri, null,
                                selection, selectionArgs,
                                null);
                        return cursor;
                    }
                },
                new RowReader<List<ReminderEntity>>() {
                    @Override
                    public List<ReminderEntity> onRead(@NonNull Cursor cursor, List<ReminderEntity> result) {
                        // The default list passed in is ignored; readReminders builds and returns
                        // a new list from the cursor.
                        return readReminders(cursor);
                    }
                }
        );
    }

    /**
     * Same as getPendingReminders but selects state 1, the finished state.
     */
    public List<ReminderEntity> getFinishedReminders() {
        return CursorUtils.readOrDefaultFromSource(new ArrayList<ReminderEntity>(),
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        ContentResolver cr = context.getContentResolver();
                        String selection = "reminder_state=?";
                        String[] selectionArgs = new String[]{"1"};
                        Cursor cursor = cr.query(uri, null,
                                selection, selectionArgs,
                                null);
                        return cursor;
                    }
                },
                new RowReader<List<ReminderEntity>>() {
                    @Override
                    public List<ReminderEntity> onRead(@NonNull Cursor cursor, List<ReminderEntity> result) {
                        return readReminders(cursor);
                    }
                }
        );
    }

    public boolean markReminderDone(String dateAndTime, String content) {
        ContentValues values = new ContentValues();
        // Only reminder_state is changed, to 1. Every row matching both date-time and content is
        // marked, and the method returns true when at least one row changed, false when none
        // matched.
        values.put("reminder_state", 1);//完成状态
        ContentResolver cr = context.getContentResolver();
        String where = "reminder_date_time=? and reminder_content=?";
        String[] whereArgs = new String[]{dateAndTime, content};

        int count = cr.update(uri, values, where, whereArgs);
        return count > 0;
    }


    /**
     * 将游标中的每一行读成提醒事项
     *
     * @return 提醒事项列表, 游标为空时返回空列表
     */
    private List<ReminderEntity> readReminders(Cursor cursor) {
        // A null cursor gives an empty list; otherwise one entity is added per row in cursor
        // order.
        List<ReminderEntity> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReminderEntity reminderEntity = new ReminderEntity();
                String content;

                //读出每一个数据
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int state = cursor.getInt(cursor.getColumnIndex("reminder_state"));
                String year = cursor.getString(cursor.getColumnIndex("reminder_year"));
                String month = cursor.getString(cursor.getColumnIndex("reminder_month"));
                String day = cursor.getString(cursor.getColumnIndex("reminder_day"));
                String hour = cursor.getString(cursor.getColumnIndex("reminder_hour"));
                String min = cursor.getString(cursor.getColumnIndex("reminder_min"));
                // reminder_time goes to setTime while reminder_date_time goes to setDateAndTime,
                // the same pairing toContentValues uses when writing.
                String dateAndTime = cursor.getString(cursor.getColumnIndex("reminder_time"));
                String yearMonthDayHourMin = cursor.getString(cursor.getColumnIndex("reminder_date_time"));
                content = cursor.getString(cursor.getColumnIndex("reminder_content"));
                // Falls back to reminder_msg when reminder_content is null or empty;
                // toContentValues never writes reminder_msg.
                if (TextUtils.isEmpty(content)) {
                    content = cursor.getString(cursor.getColumnIndex("reminder_msg"));
                }
                //提醒内容
                reminderEntity.setContent(content);
                //提醒时间
                reminderEntity.setYear(year);
                reminderEntity.setMonth(month);
                reminderEntity.setDay(day);
                reminderEntity.setHour(hour);
                reminderEntity.setMin(min);
                reminderEntity.setTime(dateAndTime);
                //提醒数据库里的ID,用在update更新用
                reminderEntity.setId(id);
                // The state lets callers tell pending (0) from finished (1) rows, and the id set
                // just above lets updateReminder find this row later.
                reminderEntity.setState(state);
                reminderEntity.setDateAndTime(yearMonthDayHourMin);

                list.add(reminderEntity);//加入列表
            }
        }
        return list;
    }

    public int countPendingReminders() {
        return CursorUtils.readOrDefaultFromSource(0,
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        // count(*) returns a single row with one column, which the reader takes by
                        // index 0; the alias is not used.
                        String[] projection = new String[]{"count(*) AS " + "count"};
                        String selection = "reminder_state=?";
                        String[] selectArgs = new String[]{"0"};
                        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectArgs, null);
                        return cursor;
                    }
                },
                new RowReader<Integer>() {
                    @Override
                    public Integer onRead(@NonNull Cursor cursor, Integer defaultResult) {
                        // Falls back to the default 0 when the cursor has no row.
                        if (cursor.moveToFirst()) {
                            return cursor.getInt(0);
                        }
                        return defaultResult;
                    }
                }
        );
    }

    /**
     * Returns true regardless of what the insert produced, since the result of insert is not
     * checked.
     */
    public boolean insertReminder(ReminderEntity entity) {
        ContentValues values = toContentValues(entity);
        //插入数据库
        ContentResolver cr = context.getContentResolver();
        cr.insert(uri, values);
        return true;
    }

    public boolean updateReminder(ReminderEntity entity) {
        // The id only selects the row; toContentValues does not include id, so the row keeps its
        // id while its other written columns are replaced. Returns false when no row has that id.
        int id = entity.getId();
        ContentValues values = toContentValues(entity);
        ContentResolver cr = context.getContentResolver();

        String selection = "id=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};

        int update = cr.update(uri, values, selection, selectionArgs);
        return update > 0;
    }

    private ContentValues toContentValues(ReminderEntity entity) {
        ContentValues values = new ContentValues();

        // Nine columns are written; id is left to the table and reminder_msg is not written.
        values.put("reminder_year", entity.getYear());
        values.put("reminder_month", entity.getMonth());
        values.put("reminder_day", entity.getDay());
        values.put("reminder_hour", entity.getHour());
        values.put("reminder_min", entity.getMin());
        values.put("reminder_content", entity.getContent());
        values.put("reminder_time", entity.getTime());
        values.put("reminder_date_time", entity.getDateAndTime());
        values.put("reminder_state", entity.getState());
        return values;
    }

    public void deleteFinishedReminders() {
        ContentResolver cr = context.getContentResolver();
        // Removes every finished reminder (state 1) and logs how many rows were deleted.
        String selection = "reminder_state=?";
        String[] selectionArgs = new String[]{"1"};

        int delCount = cr.delete(uri, selection, selectionArgs);
        Logger.info(tag, " delReminder\u5220\u9664\u4e8b\u9879\u7684\u7ed3\u679c = " + delCount);
    }

    @NonNull
    public List<ReminderEntity> getLatestReminders() {
        // Returns the pending reminders that share the smallest reminder_date_time under the
        // query's ascending sort.
        return CursorUtils.readOrDefaultFromSource(new ArrayList<ReminderEntity>(),
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        ContentResolver cr = context.getContentResolver();
                        String select = "reminder_state=?";
                        String[] selectArgs = new String[]{"0"};
                        // Ascending order on reminder_date_time puts the rows with the earliest
                        // value together at the front, which the reader's early stop relies on.
                        Cursor reminderCursor = cr.query(uri, null, select, selectArgs, "reminder_date_time");
                        return reminderCursor;
                    }
                },
                new RowReader<ArrayList<ReminderEntity>>() {
                    @Override
                    public ArrayList<ReminderEntity> onRead(@NonNull Cursor cursor, ArrayList<ReminderEntity> result) {
                        ReminderEntity reminderEntity = null;
                        String content;
                        //只收集最早日期时间的提醒事项, 日期时间变化时停止
                        while (cursor.moveToNext()) {
                            //读出每一个数据
                            String year = cursor.getString(cursor.getColumnIndex("reminder_year"));
                            String month = cursor.getString(cursor.getColumnIndex("reminder_month"));
                            String day = cursor.getString(cursor.getColumnIndex("reminder_day"));
                            String hour = cursor.getString(cursor.getColumnIndex("reminder_hour"));
                            String min = cursor.getString(cursor.getColumnIndex("reminder_min"));
                            String dateAndTime = cursor.getString(cursor.getColumnIndex("reminder_time"));
                            String yearMonthDayHourMin = cursor.getString(cursor.getColumnIndex("reminder_date_time"));
                            Logger.info(tag, " \u6570\u636e\u5e93\u4e2d\u7684\u67e5\u8be2\u5230\u6700\u8fd1\u7684\u65e5\u671f\u548c\u65f6\u95f4 = " + yearMonthDayHourMin);
                            content = cursor.getString(cursor.getColumnIndex("reminder_content"));
                            if (TextUtils.isEmpty(content)) {
                                content = cursor.getString(cursor.getColumnIndex("reminder_msg"));
                            }
                            // The loop stops at the first row whose date-time differs from the one
                            // before. Example: date-times A, A, B in that order give two entities,
                            // both at A; a single pending row gives a list of one.
                            if (reminderEntity != null && !(reminderEntity.getDateAndTime().equals(yearMonthDayHourMin))) {
                                break;
                            }
                            // Unlike readReminders, these entities get no id or state from the
                            // row.
                            reminderEntity = new ReminderEntity();
                            reminderEntity.setContent(content);//提醒内容
                            reminderEntity.setYear(year);
                            reminderEntity.setMonth(month);
                            reminderEntity.setDay(day);
                            reminderEntity.setHour(hour);
                            reminderEntity.setMin(min);
                            reminderEntity.setTime(dateAndTime);
                            reminderEntity.setDateAndTime(yearMonthDayHourMin);

                            result.add(reminderEntity);//加入列表
                        }
                        return result;
                    }
                }
        );
    }

    public boolean hasReminderContent(final String content) {
        return CursorUtils.readOrDefaultFromSource(false,
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        String[] projection = new String[]{"reminder_time"};
                        String selection = "reminder_content = ? ";
                        String[] selectArgs = new String[]{content};
                        // limit 1 is appended to the sort clause, so the query returns at most one
                        // row and the answer is only whether any row exists.
                        String sortOrder = "reminder_time limit 1";

                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(uri, projection, selection, selectArgs, sortOrder);
                        return cursor;
                    }
                },

                new RowReader<Boolean>() {
                    @Override
                    public Boolean onRead(@NonNull Cursor cursor, Boolean defaultResult) {
                        // With the limit, the count is 0 or 1, mapping to false or true.
                        int count = cursor.getCount();
                        if (count > 0) {//存在
                            return true;
                        }
                        return false;
                    }
                }
        );
    }

    public boolean hasReminder(final String content, final String dateDateTime) {
        return CursorUtils.readOrDefaultFromSource(false,
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        String[] projection = new String[]{"reminder_time"};
                        // Both content and date-time must match for a row to count.
                        String selection = "reminder_content=? and reminder_date_time=?";
                        String[] selectArgs = new String[]{content, dateDateTime};
                        String sortOrder = "reminder_time limit 1";

                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(uri, projection, selection, selectArgs, sortOrder);
                        return cursor;
                    }
                },

                new RowReader<Boolean>() {
                    @Override
                    public Boolean onRead(@NonNull Cursor cursor, Boolean defaultResult) {
                        int count = cursor.getCount();
                        if (count > 0) {//存在
                            return true;
                        }
                        return false;
                    }
                }
        );
    }

    /**
     * 根据提醒事项内容和时间删除提醒
     *
     * @param content         提醒事项内容
     * @param yearMinDayHourM 提醒时间
     * @return 执行删除结果
     */
    public boolean deleteReminder(String content, String yearMinDayHourM) {
        Logger.info(tag, "\u5c06\u8981\u5220\u9664\u7684\u63d0\u9192\u5185\u5bb9 = " + content + ", \u65f6\u95f4 = " + yearMinDayHourM);
        // Deletes every row matching both content and date-time, including duplicates; returns
        // true when at least one row went.
        String selection = "reminder_content=?" + " and " + "reminder_date_time=?";
        String[] selectionArgs = new String[]{content, yearMinDayHourM};
        ContentResolver cr = context.getContentResolver();
        int delCount = cr.delete(uri, selection, selectionArgs);
        return delCount > 0;
    }
}

/*
 * Stores and reads alarms through a ContentResolver, using one table URI built in the constructor.
 * Writers go through fillValues, which maps an AlarmEntity to columns, and readers go through
 * readEntity, which maps a cursor row back, so the two must agree on column names and on how
 * repeat days are encoded. saveAlarm replaces by alarm_id: it deletes any row with that id before
 * inserting. getAllAlarms returns every row, while getValidAlarms keeps only rows marked valid and
 * not deleted; both sort by alarm_id ascending.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao {

    private Uri alarmUri;
    private ContentResolver resolver;

    public AlarmDao(Context context) {
        resolver = context.getContentResolver();
        alarmUri = Uri.parse(StorageUri.rootUri + "table_alarm");
    }

    /**
     * 获取所有的闹钟
     *
     * @return 闹钟集合
     */
    public List<AlarmEntity> getAllAlarms() {
        // The empty list given as the default is the instance the reader below casts and fills, so
        // rows are appended to it in alarm_id order.
        return CursorUtils.readOrDefaultFromSource(new ArrayList<AlarmEntity>(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(alarmUri, null, null, null, "alarm_id ASC");
            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object instance) {
                return readRows(cursor, (ArrayList<AlarmEntity>) instance);
            }

            public ArrayList<AlarmEntity> readRows(@NonNull Cursor cursor, ArrayList<AlarmEntity> result) {
        /* 遍历游标 */
                while (cursor.moveToNext()) {
                    AlarmEntity alarmEntity = new AlarmEntity();
                    readEntity(alarmEntity, cursor);
                    result.add(alarmEntity);
                }
                return result;
            }
        });
    }

    /**
     * Only an existing row with a matching alarm_id is rewritten; if no row has that id nothing is
     * stored, unlike saveAlarm, which inserts.
     */
    public void updateAlarm(AlarmEntity alarmEntity) {
        String[] args = {String.valueOf(alarmEntity.getId())};
        ContentValues values = new ContentValues();
        fillValues(values, alarmEntity);
        resolver.update(alarmUri, values, "alarm_id = ?", args);
    }

    /**
     * 删除所有闹钟
     */
    public void deleteAllAlarms() {
        resolver.delete(alarmUri, null, null);
    }

    /**
     * 保存闹钟
     *
     * @param alarmEntity 闹钟实体
     */
    public void saveAlarm(AlarmEntity alarmEntity) {
        String[] args = {String.valueOf(alarmEntity.getId())};
        ContentValues values = new ContentValues();
        fillValues(values, alarmEntity);
        // Deleting the row with the same id first keeps at most one row per alarm_id once the
        // insert succeeds.
        resolver.delete(alarmUri, "alarm_id = ?", args);
        try {
            resolver.insert(alarmUri, values);
        } catch (Exception e) {
            Logger.errorAndRecord("AlarmDao"," 插入闹钟出错 : "+e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void fillValues(ContentValues values, AlarmEntity alarm) {
        values.put("alarm_hour", alarm.getHour());
        values.put("alarm_min", alarm.getMinute());
        values.put("alarm_time", alarm.getTime());
        values.put("alarm_msg", alarm.getMsg());
        // alarm_state is written as the text "1" or "0", while readEntity reads it back with
        // getInt and compares it with 1.
        values.put("alarm_state", alarm.isRun() ? "1" : "0");
        values.put("alarm_is_delete", alarm.isDelete() ? 1 : 0);
        values.put("alarm_valid", alarm.isValid() ? 1 : 0);
        StringBuilder builder = new StringBuilder();
        boolean week[] = alarm.getAlarmWeek();
        // Repeat days are stored as the indexes 0 to 6 of set entries, each followed by a comma
        // except index 6: days 1 and 3 give "1,3,", only day 6 gives "6", and an empty week gives
        // "".
        for (int i = 0; i < 7; i++) {
            if (week[i]) {
                builder.append(i);
                if (i != 6) {
                    builder.append(",");
                }
            }
        }
        values.put("alarm_repeat", builder.toString());
        values.put("alarm_id", alarm.getId());
    }

    private void readEntity(AlarmEntity entity, Cursor cursor) {
        int alarmId = cursor.getInt(cursor.getColumnIndex("alarm_id"));
        int alarmHour = cursor.getInt(cursor.getColumnIndex("alarm_hour"));
        int alarmMinute = cursor.getInt(cursor.getColumnIndex("alarm_min"));
        String alarmMsg = cursor.getString(cursor.getColumnIndex("alarm_msg"));
        String alarmTime = cursor.getString(cursor.getColumnIndex("alarm_time"));
        int alarmRun = cursor.getInt(cursor.getColumnIndex("alarm_state"));
        String alarmRepeat = cursor.getString(cursor.getColumnIndex("alarm_repeat"));
        int alarmIsDelete = cursor.getInt(cursor.getColumnIndex("alarm_is_delete"));
        int alarmIsValid = cursor.getInt(cursor.getColumnIndex("alarm_valid"));
        entity.setId(alarmId);
        entity.setHour(alarmHour);
        entity.setMinute(alarmMinute);
        entity.setTime(alarmTime);
        entity.setMsg(alarmMsg);
        entity.setRun(alarmRun == 1);
        entity.setDelete(alarmIsDelete == 1);
        entity.setValid(alarmIsValid == 1);
        boolean[] booleen = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // A day counts as set when its digit appears anywhere in the stored string, which
            // works because every index is one digit; "1,3," yields true at indexes 1 and 3 only.
            booleen[i] = alarmRepeat.contains(String.valueOf(i));
        }
        entity.setAlarmWeek(booleen);
    }

    /**
     * 获取所有未删除且有效的闹钟
     *
     * @return 闹钟集合（注意：方法永不返回 null）
     */
    public List<AlarmEntity> getValidAlarms() {
        List<AlarmEntity> result = new ArrayList<>();
        // The selection args "0" and "1" keep rows that are not marked deleted and are marked
        // valid.
        Cursor cursor = resolver.query(alarmUri, null, "alarm_is_delete = ? and alarm_valid = ?", new String[]{"0", "1"}, "alarm_id ASC");
        // A null cursor gives the empty list instead of null, as the method's contract promises.
        if (cursor == null) {
            Logger.info("AlarmDao","no alarms don't deleted");
            return result;
        }
        while (cursor.moveToNext()) {
            AlarmEntity alarmEntity = new AlarmEntity();
            readEntity(alarmEntity, cursor);
            result.add(alarmEntity);
        }
        cursor.close();
        return result;
    }
}

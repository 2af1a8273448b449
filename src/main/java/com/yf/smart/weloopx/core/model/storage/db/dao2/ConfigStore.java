/*
 * Keeps per-user settings as key/value rows in the user's config table, reached through the
 * content resolver inherited from BaseDao. Each row has a string column, an int column and a blob
 * column. The typed setters build a ConfigRow with one of them filled and insert it, and the typed
 * getters read the first row for the key and return the matching column. The feature accessors
 * turn flags, JSON objects, dates and byte arrays into these typed calls. The standard-rate record
 * works differently: it writes its own row holding both the end timestamp and the rate list.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.time.IntArrayParser;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.model.entity.device.VCardGroupEntity;
import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;
import com.yf.smart.weloopx.core.utils.GsonUtils;

import java.util.Arrays;

/**
 * 配置信息存储单元
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ConfigStore extends BaseDao {
    private final String tag = "UsrConfigDbUtil";
    private final String timezoneKey = "lastTimezone";
    private static ConfigStore instance = null;
    /**
     * Config table URI for the user this store was built for. getStandardRate and saveStandardRate
     * use it, while findRow and insertRow rebuild the same URI from userId on every call.
     */
    private Uri tableUri;

    private ConfigStore(Context context, String userId) {
        super(context, userId);
        tableUri = StorageUri.buildUserUri("table_config", userId);
    }

    /**
     * Returns the shared store, creating a new one when none exists or when it was built for a
     * different user id. Alternating between two user ids therefore creates a fresh store on each
     * switch. The check and the replacement both run under the class lock.
     */
    public static ConfigStore getInstance(Context context, String userId) {
        synchronized (ConfigStore.class) {
            if (instance == null || instance.userId == null || !instance.userId.equals(userId)) {
                instance = new ConfigStore(context, userId);
            }
        }
        return instance;
    }

    /**
     * Any nonzero stored value counts as notified; with no row, the default 0 makes this false.
     */
    public boolean isPermissionRequestNotified() {
        return getInt("isNotifyUserPermissionRequest", 0) != 0;
    }

    public void setPermissionRequestNotified(boolean value) {
        if (value) {
            setInt("isNotifyUserPermissionRequest", 1);
        } else {
            setInt("isNotifyUserPermissionRequest", 0);
        }
    }

    @Nullable
    public UserProfileResult getUserProfile() {
        // The profile is stored as JSON text and parsed with Gson; missing or empty text yields
        // null.
        String personJson = getString("user_profile");
        UserProfileResult userProfileResult = null;
        if (!TextUtils.isEmpty(personJson)) {
            userProfileResult = GsonUtils.createGson().fromJson(personJson, UserProfileResult.class);
        }
        return userProfileResult;
    }

    public PersonalDataEntity getPersonalData() {
        UserProfileResult userProfile = getUserProfile();
        if (userProfile == null) {
            return null;
        }
        return new PersonalDataEntity(userProfile);
    }

    public void setUserProfile(UserProfileResult result) {
        // getUserProfile parses this text with Gson, so result.toString must produce JSON in the
        // UserProfileResult shape; result must not be null.
        setString("user_profile", result.toString());
    }

    /**
     * Uses the same JSON round trip as the profile: missing or empty text gives null.
     */
    public VCardGroupEntity getVCardGroup() {
        String vCardGroupJson = getString("VCardGroup");
        VCardGroupEntity vCardGroupEntity = null;
        if (!TextUtils.isEmpty(vCardGroupJson)) {
            vCardGroupEntity = GsonUtils.createGson().fromJson(vCardGroupJson, VCardGroupEntity.class);
        }
        return vCardGroupEntity;
    }

    public void setVCardGroup(VCardGroupEntity v) {
        setString("VCardGroup", v.toString());
    }

    /**
     * True only while today's date, formatted with DATE_PATTERN, equals the stored text; once the
     * day changes, the calendar counts as unsynced again.
     */
    public boolean isCalendarSynced() {
        String value = getString("calendarSync");
        if (!TextUtils.isEmpty(value)) {
            return TimeUtil.formatNow(TimeUtil.DATE_PATTERN).equals(value);
        }
        return false;
    }

    public void markCalendarSynced() {
        setString("calendarSync", TimeUtil.formatNow(TimeUtil.DATE_PATTERN));
    }

    /**
     * 设置骑行场景描述
     *
     * @param ridingContext 场景描述
     */
    public void setRidingContext(String ridingContext) {
        // A null description writes nothing, so any stored value stays as it was.
        if (ridingContext == null) return;
        setString("RidingContext", ridingContext);
    }

    /**
     * 获取骑行场景描述
     *
     * @return 返回场景描述
     */
    public String getRidingContext() {
        return getString("RidingContext");
    }


    /**
     * A null array is ignored, so an earlier blob is left untouched.
     */
    public void setParseStatus(byte[] data) {
        if (data == null) return;
        setBytes("W4ParseStatus", data);
    }

    public byte[] getParseStatus() {
        byte[] parseStatus = getBytes("W4ParseStatus");
        if (parseStatus == null) return null;
        return parseStatus;
    }

    /**
     * The default carries the user id and an empty rate array. When a row with key standard_rate
     * exists, readStandardRate fills that same default object in place and it is returned.
     */
    public StandardRateEntity getStandardRate() {
        StandardRateEntity defaultValue = new StandardRateEntity();
        defaultValue.setUserId(userId);
        defaultValue.setStandardRate(new int[0]);
        return CursorUtils.readOrDefaultFromSource(defaultValue, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(tableUri, null, "key=?", new String[]{"standard_rate"}, null);
            }
        }, new RowReader<StandardRateEntity>() {
            @Override
            public StandardRateEntity onRead(@NonNull Cursor cursor, StandardRateEntity defaultValue) {
                StandardRateEntity result = defaultValue;
                if (cursor.moveToFirst()) {
                    readStandardRate(cursor, result);
                }
                return result;
            }
        });
    }

    /**
     * Returns true only when the insert yields a row URI. An IllegalArgumentException from the
     * resolver is logged and gives false, and null input gives false without touching the table.
     */
    public boolean saveStandardRate(StandardRateEntity entity) {
        if (entity == null) {
            return false;
        }
        boolean isOk = false;
        ContentResolver resolver = this.resolver;
        ContentValues values = new ContentValues();
        fillStandardRate(values, entity);
        try {
            Uri insertId = resolver.insert(tableUri, values);
            if (insertId != null) {
                isOk = true;
            }
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return isOk;
    }

    /**
     * The rate list is stored as Arrays.toString text, so {60, 70} becomes "[60, 70]"; the end
     * timestamp goes in value_int.
     */
    public void fillStandardRate(ContentValues values, StandardRateEntity entity) {
        values.put("key", "standard_rate");
        values.put("value_int", entity.getEndTimestamp());
        values.put("value_string", Arrays.toString(entity.getStandardRate()));
    }

    /**
     * Reads the row written by fillStandardRate and turns the rate text back into an int array
     * with IntArrayParser.
     */
    public void readStandardRate(Cursor cursor, StandardRateEntity entity) {
        String rateValue = cursor.getString(cursor.getColumnIndex("value_string"));
        entity.setEndTimestamp(cursor.getLong(cursor.getColumnIndex("value_int")));
        entity.setStandardRate(IntArrayParser.parseIntegers(rateValue));
    }

    /**
     * One config row as read or written; unless a setter fills a value field, it keeps its Java
     * default (null, 0, null).
     */
    private static class ConfigRow {
        private String key;
        private byte[] blobValue;
        private int intValue;
        private String stringValue;
    }

    /**
     * Takes the first row whose key matches; on a new cursor, moveToNext lands on that first row.
     * With no match, the value handed in by the helper is returned unchanged.
     */
    private ConfigRow findRow(final String key) {
        return CursorUtils.readFirstOrNull(new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(StorageUri.buildUserUri("table_config", userId), null, "key=?", new String[]{key}, null);
            }
        }, new RowReader<ConfigRow>() {
            @Override
            public ConfigRow onRead(@NonNull Cursor cursor, ConfigRow value) {
                ConfigRow result = value;
                if (cursor.moveToNext()) {
                    result = new ConfigRow();
                    result.blobValue = cursor.getBlob(cursor.getColumnIndex("value_blob"));
                    result.intValue = cursor.getInt(cursor.getColumnIndex("value_int"));
                    result.stringValue = cursor.getString(cursor.getColumnIndex("value_string"));
                    result.key = cursor.getString(cursor.getColumnIndex("key"));
                }
                return result;
            }
        });
    }

    /**
     * All four columns are always written, so a setString row stores 0 in value_int and null in
     * value_blob. Any failure of the insert is swallowed, so the setters never report errors.
     */
    private void insertRow(ConfigRow row) {
        ContentValues values = new ContentValues();
        values.put("key", row.key);
        values.put("value_blob", row.blobValue);
        values.put("value_int", row.intValue);
        values.put("value_string", row.stringValue);
        try {
            resolver.insert(StorageUri.buildUserUri("table_config", userId), values);
        } catch (Throwable throwable) {
            //ignore
        }
    }

    public void setString(String key, String stringValue) {
        ConfigRow row = new ConfigRow();
        row.key = key;
        row.stringValue = stringValue;
        insertRow(row);
    }

    public void setInt(String key, int intValue) {
        ConfigRow row = new ConfigRow();
        row.key = key;
        row.intValue = intValue;
        insertRow(row);
    }

    public void setBytes(String key, byte[] bytes) {
        ConfigRow row = new ConfigRow();
        row.key = key;
        row.blobValue = bytes;
        insertRow(row);
    }

    public String getString(String key) {
        ConfigRow row = findRow(key);
        return row != null ? row.stringValue : null;
    }

    /**
     * defValue is used only when no row exists for the key; a row written by another setter still
     * returns its value_int.
     */
    public int getInt(String key, int defValue) {
        ConfigRow row = findRow(key);
        return row != null ? row.intValue : defValue;
    }

    public byte[] getBytes(String key) {
        ConfigRow row = findRow(key);
        return row != null ? row.blobValue : null;
    }
}

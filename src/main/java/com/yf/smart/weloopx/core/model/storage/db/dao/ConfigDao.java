/*
 * Stores app settings as key-value rows in table_config through a ContentResolver. Each typed
 * getter and setter here builds a key string and goes through putString/putInt or
 * getString/getInt. The put methods wrap the value in a ConfigValue and hand it to saveConfig for
 * insert. The get methods call readConfig to read the first row whose key matches. One row holds
 * the string, int and blob columns together, so a key must be read back with the type matching the
 * put method that wrote it. A missing key reads as null for strings and as the caller's default
 * for ints.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.log.Logger;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

/**
 * 配置数据对象
 */

public class ConfigDao {
    /**
     * Taken once from the Context in the constructor and used for every query and insert in this
     * class.
     */
    private ContentResolver resolver;

    public ConfigDao(Context context) {
        resolver = context.getContentResolver();

    }

    public void setDeviceUploadStatus(String macAddr, boolean canUpload) {
        // The device address is appended directly to the key prefix, so each device gets its own
        // row, and the boolean is stored as the text true or false. A null address gives a key
        // ending in null.
        putString("KEY_DEVICE_UPLOAD_STATUS" + macAddr, canUpload + "");
    }

    /**
     * 获取设备的配置信息, 判断是否可以上传, 默认是不可以上传
     *
     * @param macAddr 设备地址
     * @return 是否可以上传
     */
    public boolean getDeviceUploadStatus(String macAddr) {
        // The prefix must stay identical to the one in setDeviceUploadStatus, or the stored value
        // is no longer found.
        String value = getString("KEY_DEVICE_UPLOAD_STATUS" + macAddr);
        if (value != null) {
            // Boolean.valueOf returns true only for the text true in any letter case, so a stored
            // false or any other text gives false; a missing row also gives false below.
            return Boolean.valueOf(value);
        }
        return false;
    }

    /**
     * Reads 0 when no version has ever been stored.
     */
    public int getHarassRecordsVersion() {
        return getInt("KEY_HARASS_RECORDS_VERSION", 0);
    }

    public void setHarassRecordsVersion(int ver) {
        putInt("KEY_HARASS_RECORDS_VERSION", ver);
    }

    public boolean isDeviceResourceRestoreNeeded() {
        Logger.error("dddd", "= " + getInt("deviceResourceStatus", 1));
        // Restore counts as needed only when the stored status is exactly 1; a missing row reads
        // as 0 and so gives false.
        return getInt("deviceResourceStatus", 0) == 1;
    }

    public void setDeviceResourceStatus(int status) {
        putInt("deviceResourceStatus", status);
    }


    public String getAccessToken() {
        return getString("accessToken");
    }


    public void setAccessToken(String token) {
        putString("accessToken", token);
    }


    public void setUserId(String userId) {
        putString("userId", userId);
    }


    public String getUserId() {
        return getString("userId");
    }

    public int getLoginType() {
        return getInt("loginType", 0);
    }

    public void setLoginType(int loginType) {
        putInt("loginType", loginType);
    }

    public void setLastInputAccount(String account) {
        putString("lastInputAccount", account);
    }

    @Nullable
    public String getLastInputAccount() {
        // Null when no account has been saved yet.
        return getString("lastInputAccount");
    }


    /**
     * 从数据库读取指定键的配置值
     *
     * @param key 键
     * @return 找到配置返回对象, 否则返回空
     */
    private ConfigValue readConfig(final String key) {
        // The CursorSource queries table_config for rows whose key equals the argument, binding it
        // as a selection argument rather than splicing it into the SQL text; the RowReader then
        // turns the first row into a ConfigValue.
        ConfigValue value = CursorUtils.readFirstOrNull(
                new CursorSource() {
                    @Override
                    public Cursor onGetCursor() {
                        Uri uri = StorageUri.buildRootUri("table_config");
                        String selection = "key=?";
                        String[] selectionArgs = new String[]{key};
                        return resolver.query(uri, null, selection, selectionArgs, null);
                    }
                },
                new RowReader<ConfigValue>() {
                    @Override
                    public ConfigValue onRead(@NonNull Cursor cursor, ConfigValue value) {
                        // Only the first row is read; an empty cursor gives null, which getString
                        // and getInt treat as a missing key.
                        if (cursor.moveToNext()) {
                            value = new ConfigValue();
                            // Columns are looked up by name, so their order in the table does not
                            // matter here.
                            int idx = cursor.getColumnIndex("value_blob");
                            value.blobValue = cursor.getBlob(idx);

                            idx = cursor.getColumnIndex("value_int");
                            value.intValue = cursor.getInt(idx);

                            idx = cursor.getColumnIndex("value_string");
                            value.stringValue = cursor.getString(idx);

                            idx = cursor.getColumnIndex("key");
                            value.key = cursor.getString(idx);
                            return value;
                        }
                        return null;
                    }
                }
        );
        return value;
    }

    /**
     * 保存配置值到数据库
     *
     * @param value 配置值
     */
    private void saveConfig(ConfigValue value) {
        ContentValues values = new ContentValues();

        // All four columns are written, including those the caller left unset: a putString row
        // stores 0 in value_int and null in value_blob, and a putInt row stores null in
        // value_string.
        values.put("key", value.key);
        values.put("value_blob", value.blobValue);
        values.put("value_int", value.intValue);
        values.put("value_string", value.stringValue);
        // Any Throwable from the insert is caught and dropped, so the put methods return normally
        // whether or not the row was stored.
        try {
            resolver.insert(StorageUri.buildRootUri("table_config"), values);
        } catch (Throwable e) {

        }
    }

    /**
     * 保存配置值到数据库
     *
     * @param key   键
     * @param value 配置值
     */
    public void putString(String key, String value) {
        // Only key and stringValue are set, and intValue stays 0, so a later getInt on this key
        // returns 0 rather than the caller's default.
        ConfigValue config = new ConfigValue();
        config.key = key;
        config.stringValue = value;
        saveConfig(config);
    }

    /**
     * 从数据库读取指定键的配置值
     *
     * @param key 键
     * @return 值
     */
    public String getString(String key) {
        // Null both when no row matches and when the row was written by putInt, whose value_string
        // is null.
        ConfigValue config = readConfig(key);
        if (config != null) {
            return config.stringValue;
        }
        return null;
    }

    /**
     * 保存配置值到数据库
     *
     * @param key   键
     * @param value 配置值
     */
    public void putInt(String key, int value) {
        ConfigValue config = new ConfigValue();
        config.key = key;
        // stringValue is left null, so getString on this key returns null.
        config.intValue = value;
        saveConfig(config);
    }

    /**
     * 从数据库读取指定键的配置值
     *
     * @param key 键
     * @return 值
     */
    public int getInt(String key, int defaultValue) {
        // The default applies only when no row matches. Example: after putString("k", "5"),
        // getInt("k", 9) returns 0, the value_int that putString stored, not 5 or 9.
        ConfigValue config = readConfig(key);
        if (config != null) {
            return config.intValue;
        }
        return defaultValue;
    }

    /**
     * 设置音乐播放器
     *
     * @param musicPlayerName 播放器名
     */
    public void setMusicPlayerName(String musicPlayerName) {
        putString("KEY_MUSIC_PLAYER_NAME", musicPlayerName);
    }

    /**
     * 获取音乐播放器
     *
     * @return 播放器名
     */
    public String getMusicPlayerName() {
        return getString("KEY_MUSIC_PLAYER_NAME");
    }

    /**
     * 设置音乐播放器
     *
     * @param packageName 包名
     */
    public void setMusicPlayerPackage(String packageName) {
        putString("music player package", packageName);
    }

    /**
     * 获取音乐播放器
     *
     * @return 包名
     */
    public String getMusicPlayerPackage() {
        return getString("music player package");
    }

    /**
     * 设置新手引导:睡眠监控
     */
    public void setNoviceBootSleepMonitor(int flag) {
        // The novice-guide flags below all read back as 0 until a setter stores a value.
        putInt("KEY_NOVICE_BOOT_SLEEP_MONITOR", flag);
    }

    public int getNoviceBootSleepMonitor() {
        return getInt("KEY_NOVICE_BOOT_SLEEP_MONITOR", 0);
    }

    /**
     * 设置新手引导:睡眠统计
     */
    public void setNoviceBootSleepStatistic(int flag) {
        // This key string must stay identical to the one in getNoviceBootSleepStatistic, or stored
        // flags are no longer found.
        putInt("KEY_NOVICE_BOOT_SLEEP_STATISC", flag);
    }

    public int getNoviceBootSleepStatistic() {
        return getInt("KEY_NOVICE_BOOT_SLEEP_STATISC", 0);
    }

    /**
     * 设置新手引导:游泳
     */
    public void setNoviceBootSwim(int flag) {
        putInt("KEY_NOVICE_BOOT_SWIM", flag);
    }

    public int getNoviceBootSwim() {
        return getInt("KEY_NOVICE_BOOT_SWIM", 0);
    }

    /**
     * 设置新手引导:运动统计
     */
    public void setNoviceBootSportsStatistic(int flag) {
        putInt("KEY_NOVICE_BOOT_SPORTS_STATISC", flag);
    }

    public int getNoviceBootSportsStatistic() {
        return getInt("KEY_NOVICE_BOOT_SPORTS_STATISC", 0);
    }

    /**
     * 设备添加
     */
    public void setNoviceBootDevice(int flag) {
        putInt("KEY_NOVICE_BOOT_DEVICE", flag);
    }

    public int getNoviceBootDevice() {
        return getInt("KEY_NOVICE_BOOT_DEVICE", 0);
    }

    /**
     * 设置新手引导:跑步
     */
    public void setNoviceBootRunning(int flag) {
        putInt("KEY_NOVICE_BOOT_RUNNING", flag);
    }

    public int getNoviceBootRunning() {
        return getInt("KEY_NOVICE_BOOT_RUNNING", 0);
    }

    public int getUserChoiceDeviceLanguage() {
        // Returns -1 when no row exists; this class has no dedicated setter for the key, so
        // writers must call putInt with the same key string.
        return getInt("userChoiceDeviceLanguage", -1);
    }

    /**
     * 配置值
     */
    private static class ConfigValue {
        /**
         * The four fields mirror the key, value_blob, value_int and value_string columns that
         * readConfig reads and saveConfig writes.
         */
        private String key;
        private byte[] blobValue;
        private int intValue;
        private String stringValue;
    }

}

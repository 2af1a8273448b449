/*
 * Reads and writes one user's profile row in a user table reached through a content provider, with
 * rows matched on the userId column. Reads go through CursorUtils, which gets an anonymous cursor
 * source and row reader, and readUserAccount maps the columns onto a UserAccountEntity. Both save
 * methods build a ContentValues holding only the fields that pass their checks. They then query
 * for an existing row and either update it or insert one, so on update any field left out keeps
 * its stored value. getUserAccount and both save methods also hand their data to
 * reportMissingData, which posts a caught exception to the crash reporter when the register date
 * is empty.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.exception.BuglyException;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.Calendar;

public class UserDataDao {
    private final String TAG = "UserDataDao";
    private ContentResolver contentResolver;
    /**
     * Content URI of the user table, built once in the constructor from the shared root URI; every
     * query, update and insert in this class targets it.
     */
    private Uri userTableUri;
    private Context context;

    public UserDataDao(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
        userTableUri = Uri.parse(StorageUri.rootUri + "table_user");
    }

    /**
     * Queries the row whose userId equals the argument, with a fresh empty UserAccountEntity
     * passed as the default value; the row reader maps the cursor and reports a missing register
     * date under the name getUserInfoByUserId.
     */
    public UserAccountEntity getUserAccount(final String userId) {
        return CursorUtils.readOrDefaultFromSource(new UserAccountEntity(), new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return contentResolver.query(userTableUri, null, "userId =? ", new String[]{userId}, null);
            }
        }, new RowReader<UserAccountEntity>() {
            @Override
            public UserAccountEntity onRead(@NonNull Cursor c, UserAccountEntity defValue) {
                UserAccountEntity userAccountEntity = readUserAccount(c);
                // The result argument is null, so reportMissingData checks only this entity's
                // register date.
                reportMissingData(userAccountEntity,null,"getUserInfoByUserId");
                return userAccountEntity;
            }
        });
    }

    /**
     * Maps the first row of the cursor onto a new entity; with a null cursor or no rows it returns
     * an entity whose fields keep their constructor defaults, never null.
     */
    private UserAccountEntity readUserAccount(Cursor c) {
        UserAccountEntity userAccountEntity = new UserAccountEntity();
        if(c != null && c.moveToFirst()){
            userAccountEntity.setMobile(c.getString(c.getColumnIndex("mobile")));
            userAccountEntity.setNickname(c.getString(c.getColumnIndex("nickname")));
            userAccountEntity.setAccessToken(c.getString(c.getColumnIndex("access_token")));
            String birthDay = c.getString(c.getColumnIndex("birthday"));
            // A birthday stored as the literal text "null" becomes "1980", while a real SQL NULL
            // comes back from getString as null and passes through unchanged.
            userAccountEntity.setBirthday("null".equals(birthDay) ? "1980" : birthDay);
            userAccountEntity.setStature(c.getInt(c.getColumnIndex("height")));
            userAccountEntity.setSex(c.getInt(c.getColumnIndex("sex")));
            userAccountEntity.setHeadPicAddress(c.getString(c.getColumnIndex("head_pic")));
            userAccountEntity.setWeight(c.getInt(c.getColumnIndex("weight")));
            userAccountEntity.setCalorieValue(c.getInt(c.getColumnIndex("target")));
            userAccountEntity.setBindDevice(c.getString(c.getColumnIndex("bind_device")));
            userAccountEntity.setBindToBong(c.getInt(c.getColumnIndex("bind_to_bong")));
            userAccountEntity.setUserId(c.getString(c.getColumnIndex("userId")));
            userAccountEntity.setStepValue(c.getInt(c.getColumnIndex("target")));
            userAccountEntity.setRegisterDate(c.getString(c.getColumnIndex("register_date")));
            // The new-user and binding flags are stored as integers, matching the 1/0 values
            // written by the save methods.
            userAccountEntity.setIsNewUser(c.getInt(c.getColumnIndex("is_new_user")));
            userAccountEntity.setBindToWeChat(c.getInt(c.getColumnIndex("is_bind_we_chat")));
            userAccountEntity.setBindToQQ(c.getInt(c.getColumnIndex("is_bind_qq")));
            // qq_nick_name may be missing from the cursor; getColumnIndex then returns -1 and the
            // nickname is left unset.
            int index = c.getColumnIndex("qq_nick_name");
            if(index != -1){
                userAccountEntity.setQqNickName(c.getString(index));
            }
            if(index != -1){
                userAccountEntity.setWxNickName(c.getString(c.getColumnIndex("wechat_nick_name")));
            }
            return userAccountEntity;
        }
        return  userAccountEntity;
    }


    /**
     * Stores a UserDataResult into the local row for its userId. The nickname, new-user flag and
     * two binding flags are always written, the nickname even when null. Other fields are written
     * only when present: strings when non-null or non-empty, and height, weight and target only
     * when positive.
     */
    public void saveUserDataResult(final UserDataResult result) {
        Logger.error(TAG," saveUserDataResult, userId = "+result.getUserId());
        // The entity argument is null, so only the result's register date is checked; this runs
        // before anything is written.
        reportMissingData(null,result,"getUserInfoByUserId");
        final ContentResolver resolver = contentResolver;
        ContentValues cv = new ContentValues();

        // An empty register date is skipped so that an update keeps the date already stored.
        if(!TextUtils.isEmpty(result.getRegDate())){
            cv.put("register_date", result.getRegDate());
        }
        cv.put("nickname", result.getNickname());
        if (result.getAccessToken() != null) {
            cv.put("access_token", result.getAccessToken());
        }
        if (result.getBirthday() != null) {
            cv.put("birthday", result.getBirthday());
        }
        if (result.getHeadPicUrl() != null) {
            cv.put("head_pic", result.getHeadPicUrl());
        }
        // Values of zero or below count as not set; for example a stature of 0 leaves the stored
        // height untouched on update and leaves it out on insert.
        if (result.getStature() > 0) {
            cv.put("height", result.getStature());
        }
        // Sex and bind_to_bong accept 0, so only negative values are skipped; for example -1 is
        // dropped and 0 is written.
        if (result.getSex() >= 0) {
            cv.put("sex", result.getSex());
        }
        if (result.getWeight() > 0) {
            cv.put("weight", result.getWeight());
        }
        if (result.getSetTargetValue() > 0) {
            cv.put("target", result.getSetTargetValue());
        }
        if (result.getBindMAC() != null) {
            cv.put("bind_device", result.getBindMAC());
        }
        if (result.getBindBong() >= 0) {
            cv.put("bind_to_bong", result.getBindBong());
        }

        // OPEN_ID is written only when non-empty and is not read back by readUserAccount.
        if (!TextUtils.isEmpty(result.getOpenId())) {
            cv.put("OPEN_ID", result.getOpenId());
        }
        // Booleans become 1 or 0 and are always written, so an update always overwrites these
        // three flags.
        cv.put("is_new_user", result.isNewUser() ? 1 : 0);
        cv.put("is_bind_we_chat", result.isBindWX() ? 1 : 0);
        cv.put("is_bind_qq", result.isBindQQ() ? 1 : 0);
        if (result.getQqNickName() != null) {
            cv.put("qq_nick_name", result.getQqNickName());
        }
        if (result.getWxNickName() != null) {
            cv.put("wechat_nick_name", result.getWxNickName());
        }
        if (!TextUtils.isEmpty(result.getUserId())) {
            cv.put("userId", result.getUserId());
        }

        if (!TextUtils.isEmpty(result.getMobile())) {
            cv.put("mobile", result.getMobile());
        }

        // Existence check: queries for this userId with false passed as the default, and the
        // reader yields true when the cursor has at least one row. The answer decides between
        // update and insert.
        Boolean hasRecord = CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(userTableUri,
                        null, "userId =? ", new String[]{result.getUserId()}, null);
            }
        }, new RowReader<Boolean>() {
            @Override
            public Boolean onRead(@NonNull Cursor c, Boolean defValue) {
                return c.getCount() > 0;
            }
        });

        if (hasRecord) {
            // The update changes only the columns placed in cv, on every row matching the userId;
            // the insert below creates a row that holds just those columns.
            resolver.update(userTableUri, cv, "userId=?", new String[]{result.getUserId()});
        } else {
            resolver.insert(userTableUri, cv);
        }
    }

    /**
     * Same check-then-update-or-insert flow as saveUserDataResult, but fed from a local entity.
     * Here every field is conditional, including the nickname (non-empty) and the three flags
     * (written when zero or above).
     */
    public void saveUserAccount(final UserAccountEntity entity) {
        Logger.info(TAG, " 保存用户信息1 userId = "+entity);
        // Runs before the happen date is applied below, so an entity whose register date is set
        // only through its happen date is still reported as missing one.
        reportMissingData(entity,null,"saveEntityUser");
        final ContentResolver resolver = contentResolver;
        ContentValues cv = new ContentValues();
        Calendar calendar = Calendar.getInstance();
        // A non-null happen date overrides the register date: it is formatted as yyyy-MM-dd
        // HH:mm:ss and stored back into the caller's entity, which is then written below.
        if(entity.getHappenDate()!=null) {
            calendar.setTime(entity.getHappenDate());
            entity.setRegisterDate(TimeUtil.formatCalendar(calendar,"yyyy-MM-dd HH:mm:ss"));
        }
        if(!TextUtils.isEmpty(entity.getRegisterDate())){
            cv.put("register_date", entity.getRegisterDate());
        }
        if (!TextUtils.isEmpty(entity.getUserId())) {
            cv.put("userId", entity.getUserId());
        }
        if (!TextUtils.isEmpty(entity.getMobile())) {
            cv.put("mobile", entity.getMobile());
        }
        if (!TextUtils.isEmpty(entity.getNickname())) {
            cv.put("nickname", entity.getNickname());
        }
        if (entity.getAccessToken() != null) {
            cv.put("access_token", entity.getAccessToken());
        }
        if (entity.getBirthday() != null) {
            cv.put("birthday", entity.getBirthday());
        }
        if (entity.getHeadPicAddress() != null) {
            cv.put("head_pic", entity.getHeadPicAddress());
        }
        if (entity.getStature() > 0) {
            cv.put("height", entity.getStature());
        }
        if (entity.getSex() >= 0) {
            cv.put("sex", entity.getSex());
        }
        if (entity.getWeight() > 0) {
            cv.put("weight", entity.getWeight());
        }
        // The step value is saved into the target column; zero or below leaves it unset.
        if (entity.getStepValue() > 0) {
            cv.put("target", entity.getStepValue());
        }
        if (entity.getBindDevice() != null) {
            cv.put("bind_device", entity.getBindDevice());
        }
        if (entity.getBindToBong() >= 0) {
            cv.put("bind_to_bong", entity.getBindToBong());
        }
        if (entity.getIsNewUser() >= 0) {
            cv.put("is_new_user", entity.getIsNewUser());
        }
        if (entity.getBindToWeChat() >= 0) {
            cv.put("is_bind_we_chat", entity.getBindToWeChat());
        }
        if (entity.getBindToQQ() >= 0) {
            cv.put("is_bind_qq", entity.getBindToQQ());
        }
        if (entity.getQqNickName() != null) {
            cv.put("qq_nick_name", entity.getQqNickName());
        }
        if (entity.getWxNickName() != null) {
            cv.put("wechat_nick_name", entity.getWxNickName());
        }
        Boolean hasRecord = CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(userTableUri,
                        null, "userId =? ", new String[]{entity.getUserId()}, null);
            }
        }, new RowReader<Boolean>() {
            @Override
            public Boolean onRead(@NonNull Cursor c, Boolean defValue) {
                return c.getCount() > 0;
            }
        });

        if (hasRecord) {
            resolver.update(userTableUri, cv, "userId=?", new String[]{entity.getUserId()});
        } else {
            resolver.insert(userTableUri, cv);
        }
    }



    /**
     * Changes only register_date on an existing row. An empty date returns at once, and when no
     * row matches this userId nothing is inserted.
     */
    public void updateRegisterDate(final String userId,String registerDate){
        if(TextUtils.isEmpty(registerDate))
            return;
        ContentValues cv = new ContentValues();
        cv.put("register_date", registerDate);
        final ContentResolver resolver = contentResolver;
        Boolean hasRecord = CursorUtils.readOrDefaultFromSource(false, new CursorSource() {
            @Override
            public Cursor onGetCursor() {
                return resolver.query(userTableUri,
                        null, "userId =? ", new String[]{userId}, null);
            }
        }, new RowReader<Boolean>() {
            @Override
            public Boolean onRead(@NonNull Cursor c, Boolean defValue) {
                return c.getCount() > 0;
            }
        });

        if (hasRecord) {
            resolver.update(userTableUri, cv, "userId=?", new String[]{userId});
        }
    }

    /**
     * Posts a caught exception to the crash reporter when data is missing. The entity takes
     * priority and the result is checked only when the entity is null; with both null it always
     * reports. The message carries the caller name given as exception and the object's toString.
     */
    private void reportMissingData(UserReaderEntity userData,UserDataResult userDataResult,String exception){
        // Any exception raised while building or posting the report is caught, so reporting never
        // breaks the caller's read or save.
        try {
            if (userData != null) {
                if (TextUtils.isEmpty(userData.getRegisterDate())) {
                    CrashReport.postCatchedException(new BuglyException("register date is empty,methodName:" + exception + ",class:UserDataDao,data:" + userData.toString()));
                }
            }else{
                if(userDataResult != null){
                    if(TextUtils.isEmpty(userDataResult.getRegDate())){
                        CrashReport.postCatchedException(new BuglyException("register date is empty,methodName:"+exception+",class:UserDataDao,data:"+userDataResult.toString()));
                    }
                }else{
                    CrashReport.postCatchedException(new BuglyException("UserReaderEntity is empty,methodName:"+exception+",class:UserDataDao,data:null"));
                }
            }
        }catch (Exception e){
            e.getMessage();
        }
    }
}

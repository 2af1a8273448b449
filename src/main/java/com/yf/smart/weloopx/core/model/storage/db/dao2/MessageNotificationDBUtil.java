/*
 * Caches the notification messages returned by the server in a per-user table and reads back the
 * recent ones. All access goes through the ContentResolver and userId inherited from BaseDao.
 * saveMessages first empties the table and then inserts one row per MessageEntity, so the table
 * only ever holds the latest batch. queryMessages keeps the rows whose create time falls within
 * the last given number of days, newest first, and maps them back into MessageEntity objects.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.MessageEntity;
import com.yf.smart.weloopx.core.model.net.result.MessageNotificationResult;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;

/**
 * 消息通知表
 * */

public class MessageNotificationDBUtil extends BaseDao {

    private final String tag = "MsgNotificationDBUtil";

    public MessageNotificationDBUtil(Context context,String userId){
		super(context,userId);
	}

    /**
     * The URI is rebuilt on every call from the table name and userId, so delete, insert and query
     * all target the same per-user table.
     */
    private Uri getTableUri(){
	    return StorageUri.buildUserUri("table_notification", userId);
    }

    /**
     * 清空所有数据
     * */
    private boolean clearAll() {
        Uri uri = getTableUri();
        // Null selection and arguments remove every row in the table. The result is true only if
        // at least one row was deleted, and saveMessages ignores it.
        int count = this.resolver.delete(
                uri,
                null,
                null);

        return count > 0;
    }


    /**
     * 存储所有接受到的通知
     * */
    public void saveMessages(MessageNotificationResult messageNotificationResult) {

        // The wipe runs before the list is checked, so a null or empty list from the server still
        // leaves the table empty.
        clearAll();
        Uri uri = getTableUri();

        ArrayList<MessageEntity> msgList = messageNotificationResult.getMsgList();

        if(msgList!=null && msgList.size()>0) {

            Log.i(tag, " 解析返回的通知数量  = " + msgList.size());
            for (MessageEntity msgEntity : msgList) {

                ContentValues msgContentValue = new ContentValues();

                // The message type is written to both "type" and "msg_type", but only "msg_type"
                // is read back by queryMessages.
                msgContentValue.put("type", msgEntity.getMsgType());
                msgContentValue.put("msg_noti_id", "");
                msgContentValue.put("msg_type", msgEntity.getMsgType());
                msgContentValue.put("msg_content", msgEntity.getContent());
                msgContentValue.put("msg_noti_time", msgEntity.getMsgTime());
                msgContentValue.put("msg_noti_create_time", msgEntity.getMsgCreateTime());
                // Every newly saved row gets the state string "-1". The reader never reads this
                // column.
                msgContentValue.put("msg_noti_state", "-1");
                msgContentValue.put("msg_pic_url", msgEntity.getPicUrl());
                msgContentValue.put("msg_page_url", msgEntity.getPageUrl());

                this.resolver.insert(uri,msgContentValue);
            }
        }else{
            Log.i(tag," 网络返回的消息通知是空的");
        }
    }


    public ArrayList<MessageEntity> queryMessages(final String days){
        // The new list is passed to onRead as the result object and is filled in place.
        return CursorUtils.readOrDefaultFromSource(new ArrayList<MessageEntity>(), new CursorSource() {


            @Override
            public Cursor onGetCursor() {
                // 天数作为参数绑定，只取最近几天的通知
                return resolver.query(getTableUri(),
                        null,
                        "msg_noti_create_time >= date('now', ?) ",
                        new String[]{"-" + days + " day"},
                        "msg_noti_create_time DESC");

            }
        }, new RowReader() {
            @Override
            public Object onRead(@NonNull Cursor cursor, Object result) {
                return readMessages(cursor, (ArrayList<MessageEntity>) result);
            }

            public ArrayList<MessageEntity> readMessages(@NonNull Cursor cursor, ArrayList<MessageEntity> result) {

                // Rows are appended in cursor order, newest first. Only six columns are mapped
                // back.
                while (cursor.moveToNext()) {

                    MessageEntity msgEntity = new MessageEntity();
                    msgEntity.setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
                    msgEntity.setContent(cursor.getString(cursor.getColumnIndex("msg_content")));
                    msgEntity.setMsgTime(cursor.getString(cursor.getColumnIndex("msg_noti_time")));
                    msgEntity.setMsgCreateTime(cursor.getString(cursor.getColumnIndex("msg_noti_create_time")));
                    msgEntity.setPageUrl(cursor.getString(cursor.getColumnIndex("msg_page_url")));
                    msgEntity.setPicUrl(cursor.getString(cursor.getColumnIndex("msg_pic_url")));
                    result.add(msgEntity);
                }

                return result;
            }
        });
    }




}

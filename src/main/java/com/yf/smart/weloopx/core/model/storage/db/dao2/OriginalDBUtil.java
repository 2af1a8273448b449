/*
 * Stores raw device data blobs in a per-user table, tagged with mid and happen date, and lets them
 * be read back and removed one by one by id. saveData inserts with is_submit and type set to 0.
 * queryAll returns the id and data of every row in ascending id order, and deleteById removes a
 * row using one of those ids.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.util.db.CursorSource;
import com.yf.lib.util.db.CursorUtils;
import com.yf.lib.util.db.RowReader;
import com.yf.smart.weloopx.core.model.entity.device.OriginalEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

import java.util.ArrayList;
import java.util.List;

/**
 * 原始数据表
 */
public class OriginalDBUtil extends BaseDao {

	private final String tag="OriginalDBUtil";
	private Uri originalUri;


	public OriginalDBUtil(Context context,String userId){
		super(context,userId);
		originalUri= StorageUri.buildUserUri("table_original", userId);
	}


	/**
	 * is_submit and type are always written as 0. The blob is stored as given.
	 */
	public void saveData(String mid, int originalDataHeadType, String happenDate, byte[] originalDataBody) {
		ContentValues values = new ContentValues();
		values.put("mid", mid);
		values.put("is_submit", 0);
		values.put("type", 0);
		values.put("data", originalDataBody);
		values.put("happen_date", happenDate);

		resolver.insert(originalUri, values);

		// The log records the date and the blob length, using 0 when the body is null.
		Logger.debugAndRecord(tag, "成功保存原始数据(" + happenDate + "," + (originalDataBody != null ? originalDataBody.length : 0) + ")到" + originalUri);
	}

	/**
	 * 查询所有原始数据
	 */
	public List<OriginalEntity> queryAll() {

		return CursorUtils.readOrDefaultFromSource(new ArrayList<OriginalEntity>(), new CursorSource() {

			@Override
			public Cursor onGetCursor() {
				// Only the id and data columns are fetched, oldest id first.
				return resolver.query(originalUri, new String[]{"id", "data"}, null, null, "id  asc");

			}
		}, new RowReader() {

			@Override
			public Object onRead(@NonNull Cursor cursor, Object result) {
				return readEntities(cursor, (ArrayList<OriginalEntity>) result);
			}

			public ArrayList<OriginalEntity> readEntities(@NonNull Cursor cursor, ArrayList<OriginalEntity> result) {

				while (cursor.moveToNext()) {

					OriginalEntity originalEntity = new OriginalEntity();
					originalEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
					originalEntity.setData(cursor.getBlob(cursor.getColumnIndex("data")));
					result.add(originalEntity);
				}

				return result;
			}
		});

	}

	/**
	 * 按id删除原始数据
	 *
	 * @param id
	 */
	public void deleteById(int id) {
		// The id is bound as a string. It removes at most the row whose id matches one returned by
		// queryAll.
		resolver.delete(originalUri, "id=?", new String[]{id + ""});
	}


}

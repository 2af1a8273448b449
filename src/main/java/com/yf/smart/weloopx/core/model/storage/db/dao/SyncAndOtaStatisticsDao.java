/*
 * Appends one row per call to table_sync_and_ota_statistics, stamped with the current date and
 * date-time. recordSync passes zeros for the OTA size and duration, so each row it writes holds
 * only the sync size and duration.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.yf.gattlib.util.DateTimeUtil;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;

/**
 * 同步与OTA统计数据记录
 */

public class SyncAndOtaStatisticsDao {
    private final String tag = "SyncAndOTAStatisticalDBUtil";
    private Uri uri;
    private ContentResolver resolver;

    public SyncAndOtaStatisticsDao(Context context) {
        uri = Uri.parse(StorageUri.rootUri + "table_sync_and_ota_statistics");
        resolver = context.getContentResolver();
    }

    public void recordSync(int syncDataSize, int syncDuration) {
        insertStatistics(syncDataSize, syncDuration, 0, 0);
    }


    /**
     * Each call inserts a new row; no existing row is updated or merged.
     */
    private void insertStatistics(int syncDataSize, int syncDuration, int otaSize, int otaDuration) {

        ContentValues values = new ContentValues();

        // The date and time are taken when the row is inserted, not supplied by the caller.
        values.put("happen_date", DateTimeUtil.getCurrentDate());
        values.put("happen_time", DateTimeUtil.getCurrentDateTime());

        values.put("sync_data_size", syncDataSize);
        values.put("sync_data_duration", syncDuration);

        values.put("ota_size", otaSize);
        values.put("ota_duration", otaDuration);

        resolver.insert(uri,values);
    }


}

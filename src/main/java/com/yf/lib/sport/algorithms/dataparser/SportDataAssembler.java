/*
 * Builds one little-endian upload payload from activities and their raw sport data. The payload is
 * a 16-bit count, then a 21-byte header per activity, then every activity's data bytes joined in
 * the same order. Headers go into separate buffers first while the total size is summed, so the
 * final buffer is allocated once at its exact length.
 */
package com.yf.lib.sport.algorithms.dataparser;

import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.time.BytesUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SportDataAssembler {

    public static byte[] assembleSportData(List<ActivityEntity> activityEntities, List<byte[]> sportDataByteList) {
        // A null or empty data list gives an empty payload even when activities exist. Otherwise
        // the data list is read by activity index and needs at least as many entries as there are
        // activities.
        if (sportDataByteList == null || sportDataByteList.size() == 0) {
            return new byte[0];
        }
        // Example: two activities with 100 and 50 data bytes give 2 + 2 * 21 + 150 = 194 bytes.
        int total = Short.BYTES + activityEntities.size() * 21;
        List<ByteBuffer> mainBufferList = new ArrayList<>();
        List<ByteBuffer> byteBuffers = new ArrayList<>();
        for (int i = 0; i < activityEntities.size(); i++) {
            ActivityEntity entity = activityEntities.get(i);
            byte[] sportDataBytes = sportDataByteList.get(i);
            // Header layout: 16 UUID bytes, 1 mode byte, then the data length as a 4-byte
            // little-endian int.
            ByteBuffer mainBuffer = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer sportDataByteBuffer = ByteBuffer.wrap(sportDataBytes);
            total += sportDataBytes.length;
            String uuid = entity.getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                mainBuffer.put(BytesUtil.hexToBytes(uuid));
            } else {
                // Zero bytes keep the header at its 21-byte width when no UUID is set.
                mainBuffer.put(new byte[16]);
                Logger.infoAndRecord("SportDataAssembler",
                        "UploadSportData Activity UUID is NULL. Activity="
                                + entity
                );
            }
            mainBuffer.put((byte) (entity.getMode()));
            mainBuffer.putInt(sportDataBytes.length);
            ((Buffer) mainBuffer).position(0);
            // The header was rewound to position 0 just above, so put() later copies all 21 bytes
            // instead of none.
            mainBufferList.add(mainBuffer);
            byteBuffers.add(sportDataByteBuffer);
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(total);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The count is truncated to 16 bits.
        byteBuffer.putShort((short) mainBufferList.size());
        for (ByteBuffer mainBuffer : mainBufferList) {
            byteBuffer.put(mainBuffer);
        }
        for (ByteBuffer sportDataByteBuffer : byteBuffers) {
            byteBuffer.put(sportDataByteBuffer);
        }
        Logger.info("SportDataAssembler", "byteBuffer.limit=" + byteBuffer.limit());
        return byteBuffer.array();
    }
}

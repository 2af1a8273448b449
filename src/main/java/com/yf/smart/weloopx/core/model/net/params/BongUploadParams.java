/*
 * Packs a list of device records into one byte block for upload, and holds the device id and
 * access token that travel with it. setOriginalData must run before getOriginalDataStream, which
 * serves the packed block as a stream.
 */
package com.yf.smart.weloopx.core.model.net.params;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.device.OriginalEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class BongUploadParams {

    private byte[] originalData;
    private String deviceId;
    private int dataLength;
    private String accessToken;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    // Layout: entry count, then each entry's length (little-endian ints), then all entry data
    public void setOriginalData(List<OriginalEntity> list) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // One four-byte little-endian buffer is reused: each absolute putInt at index 0 overwrites
        // it, and write copies its bytes out, e.g. two entries of 3 and 5 bytes give 4 + 2×4 + 8 =
        // 20 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        try {
            // The list and every entity's data must be non-null, since size and length are read
            // directly.
            buffer.putInt(0, list.size());
            outputStream.write(buffer.array());

            for (OriginalEntity entity : list) {
                buffer.putInt(0, entity.getData().length);
                outputStream.write(buffer.array());
            }

            for (OriginalEntity entity : list) {
                outputStream.write(entity.getData());
            }

            originalData = outputStream.toByteArray();
            dataLength = originalData.length;
        } catch (IOException e) {
            // If writing fails, the block falls back to empty so that later reads still see an
            // array.
            dataLength = 0;
            originalData = new byte[0];
        }

        Logger.infoAndRecord("BongUploadParams", "originalData bytes.length = " + originalData.length + ", list size = " + list.size());

    }

    /**
     * Each call returns a new stream positioned at the start of the same packed array.
     */
    public InputStream getOriginalDataStream() {
        return new ByteArrayInputStream(originalData);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}

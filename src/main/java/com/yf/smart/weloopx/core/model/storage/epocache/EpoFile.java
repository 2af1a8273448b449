/*
 * Loads one EPO file into memory and derives its descriptor. The file must be a whole number of
 * 2304-byte blocks, and its first three bytes give a GPS hour that must divide by six. Each block
 * gets a CRC-16 computed with the seed 0xFFFF. Parsing happens once, in the constructor. Any
 * failure leaves the descriptor null, which isValid reports, while the byte array may already be
 * set.
 */
package com.yf.smart.weloopx.core.model.storage.epocache;

import com.yf.lib.bluetooth.transaction2.PacketUtil;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.utils.DebugUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EpoFile {
    private File file;
    /**
     * Null when parsing failed; otherwise its start is the GPS hour divided by six and its length
     * is the block count.
     */
    private EpoFragmentDataEntity desc;
    private byte[] data;

    public EpoFile(File file) {
        this.file = file;
        parse(file);
    }

    public boolean isValid() {
        return desc != null;
    }

    public EpoFragmentDataEntity getEntity() {
        return desc;
    }

    public byte[] getData() {
        return data;
    }

    private void parse(File file) {
        int hour = 0;
        int length = 0;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // available() is taken as the full file length for the size check and the buffer.
            length = fileInputStream.available();
            if (length % 2304 != 0) {
                Logger.errorAndRecord("EPOFile", "Epo file:" + file.getName() + " length: " + length + "is not valid.");
                return;
            }
            data = new byte[length];
            // An empty file passes the length check, but reading its first bytes then throws; the
            // exception is caught below and desc stays null.
            fileInputStream.read(data);
            // GPS hour is stored little-endian in the first three bytes
            for (int index = 2; index >= 0; index--) {
                // E.g. bytes 0x24, 0x00, 0x00 give hour 36, which divides by six and yields start
                // 6.
                hour += ((int) (data[index] & 0xFF)) << (index * 8);
            }
            int blockSize = length / 2304;
            if ((hour % 6 == 0) && length % 2304 == 0) {
                List<Short> crcList = new ArrayList<Short>();
                for (int index = 0; index < blockSize; index++) {
                    // Each block's CRC covers exactly its own 2304 bytes; these are the values
                    // that findCrc and copyIntersection read back.
                    Short crc = PacketUtil.crc16(data, index * 2304, 2304, 0XFFFF);
                    crcList.add(crc);
                }
                desc = new EpoFragmentDataEntity(hour / 6, blockSize, crcList);
            } else {
                DebugUtils.logDebug("GpsHour:" + hour + "(FILE) can't be divided by six.");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }


}

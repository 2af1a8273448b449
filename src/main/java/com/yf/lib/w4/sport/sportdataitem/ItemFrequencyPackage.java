/*
 * Packs and unpacks series of sampled values in two layouts. pack and unpack share a framed layout
 * in which each entity carries a timestamp, value count, item size and interval ahead of its
 * values. uncompressList reads a different layout: each record starts with a 0xEB marker and
 * carries no count, and its values end where the next marker begins.
 */
package com.yf.lib.w4.sport.sportdataitem;

import com.yf.lib.w4.sport.W4DataBlock;
import com.yf.lib.w4.sport.W4FrequencyEntity;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ItemFrequencyPackage {

    /**
     * 把 W4FrequencyEntity 打成包
     */
    public static W4DataBlock pack(List<W4FrequencyEntity> frequencyEntities, int type) {
        //计算得到字节流的总长度，每个值固定按2字节存储
        int totalBytesLength = 0;
        for (W4FrequencyEntity entity : frequencyEntities) {
            // The block is sized from each entity's own byte count for 2-byte items. The loop
            // below writes a 10-byte header plus 2 bytes per rate for each entity.
            totalBytesLength += entity.getByteCountInFrequency(2);
        }
        W4DataBlock dataBlock = new W4DataBlock().makeData(type, totalBytesLength);
        //每一个实体信息为单独存储, type 用来区别这个包
        for (W4FrequencyEntity entity : frequencyEntities) {
            //time, count, itemSize, interval, rates ...
            dataBlock.byteBuffer.putInt(((int) entity.getTimestampInSecond()));
            dataBlock.byteBuffer.putInt(entity.getRatesCount());
            // The item size is fixed at 2 because each rate byte is widened to a 16-bit value
            // below.
            dataBlock.byteBuffer.put((byte) 2);
            dataBlock.byteBuffer.put((byte) entity.getIntervalInSecond());
            // A null rates array or a count of 0 writes the header only.
            if (entity.getRates() != null && entity.getRatesCount() > 0) {
                //把每次的数据存放pack中
                for (byte rate : entity.getRates()) {
                    // Masking keeps the rate unsigned, so the byte 0xC8 is written as the 16-bit
                    // value 200 rather than -56.
                    dataBlock.byteBuffer.putShort((short) (rate & 0XFF));
                }
            }
        }
        return dataBlock.makeCrc();
    }

    public static List<W4FrequencyEntity> unpack(W4DataBlock dataBlock) {
        List<W4FrequencyEntity> list = new ArrayList<>();
        // An empty block returns an empty list without wrapping the data.
        if (dataBlock.dataLength == 0) {
            return list;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(dataBlock.data, 0, dataBlock.dataLength)
                .order(ByteOrder.LITTLE_ENDIAN);

        while (byteBuffer.remaining() > 0) {
            W4FrequencyEntity entity = new W4FrequencyEntity();
            entity.setTimestampInSecond((byteBuffer.getInt()));
            int count = byteBuffer.getInt();
            int itemSize = byteBuffer.get() & 0xFF;
            entity.setItemSize(itemSize);
            entity.setIntervalInSecond(byteBuffer.get() & 0XFF);
            // The product is computed as a long so a huge count cannot overflow int. For example,
            // a count of 1500000000 with item size 2 gives 3000000000, which the check then
            // rejects as more than the remaining bytes.
            long ratesLength = (long) count * itemSize;
            if (count < 0 || ratesLength > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            // Values are kept as raw bytes, itemSize bytes per value, so a block built by pack
            // gives two bytes per rate.
            entity.setRates(new byte[(int) ratesLength]);
            byteBuffer.get(entity.getRates());

            list.add(entity);
        }

        return list;
    }


    /**
     * Reads marker-framed records from bytes[start, start+length) and stops at the first position
     * that does not hold 0xEB, returning what was parsed so far. A record cut short before its
     * time and interval throws BufferUnderflowException, which is not caught here.
     */
    public static List<W4FrequencyEntity> uncompressList(byte[] bytes, int start, int length) {
        ByteBuffer byteBuffer;
        byteBuffer = ByteBuffer.wrap(bytes, start, length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        W4FrequencyEntity entity;
        List<W4FrequencyEntity> list = new ArrayList<>();
        while (byteBuffer.hasRemaining()) {
            try {
                entity = readFromNetBuffer(byteBuffer);
                list.add(entity);
            } catch (IllegalStateException e) {
                break;
            }
        }
        return list;
    }


    /**
     * Reads one record: the marker, an unsigned 4-byte time, a 1-byte interval, then every byte up
     * to the next 0xEB or the limit. For EB t t t t 05 10 20 EB the rates are {0x10, 0x20}, so a
     * rate byte equal to 0xEB ends the record early.
     */
    private static W4FrequencyEntity readFromNetBuffer(ByteBuffer byteBuffer) {
        W4FrequencyEntity entity = new W4FrequencyEntity();
        //time, interval, rates  (rates是没有数量的，它的结束是另一个0XEB)
        if ((byteBuffer.get() & 0XFF) == 0XEB) {
            // Masking reads the time as unsigned, so 0xFFFFFFFF becomes 4294967295 instead of -1.
            long time = byteBuffer.getInt() & 0XFFFFFFFFL;
            byte interval = byteBuffer.get();
            int startPosition = byteBuffer.position();
            while (byteBuffer.hasRemaining()) {
                if ((byteBuffer.get() & 0XFF) == 0XEB) {
                    ((Buffer) byteBuffer).position(byteBuffer.position() - 1);
                    break;
                }
            }
            int endPosition = byteBuffer.position();
            // count is the span from just after the interval byte to the next marker or the limit,
            // and it can be 0.
            int count = endPosition - startPosition;
            ((Buffer) byteBuffer).position(startPosition);
            byte[] rates = new byte[count];
            byteBuffer.get(rates);
            entity.setTimestampInSecond(time);
            entity.setIntervalInSecond(interval);
            entity.setRates(rates);
        } else {
            throw new IllegalStateException("");
        }
        return entity;
    }
}

/*
 * Converts sport records between Java objects and little-endian byte arrays, with one static
 * uncompress/compress pair per record kind: W4MinuteHeartRate runs, W4Location points, W4HeartRate
 * samples and W4LapSpeed laps. The two methods of a pair must agree on the record layout, so a
 * change to one side has to be made on the other as well. packSportData frames the swim lap and
 * summary buffers of a W4Label into type-length-CRC blocks, the layout W4DataBlock.parse reads
 * back, using SecureUtil.crc16 for the checksums. The reflection helpers write, size and read
 * objects made only of primitive fields, one field after another in the order getDeclaredFields
 * returns them.
 */
package com.yf.lib.w4.sport;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class NetProtocol {


    /**
     * 将数据库的压缩的数据解压成List形式
     */
    public static final List<W4MinuteHeartRate> uncompressMinuteHeartRate(byte[] data,
                                                                          int offset, int length) {
        // Record layout: a 0xEB header byte, a 4-byte timestamp, a 1-byte interval, then rate
        // bytes up to the next 0xEB or the end of the range. Example: EB 10 00 00 00 3C 48 4A EB
        // ... gives timestamp 16, interval 60 and rates {0x48, 0x4A}, and the next record starts
        // at the second EB. Wrapping with offset and length keeps every read inside that range.
        ByteBuffer mbbuffer = ByteBuffer.wrap(data, offset, length);
        // Little-endian, so the timestamp matches what compressMinuteHeartRate writes with putInt.
        mbbuffer.order(ByteOrder.LITTLE_ENDIAN);

        List<W4MinuteHeartRate> intervals = new ArrayList<W4MinuteHeartRate>();
        while (mbbuffer.hasRemaining()) {
            W4MinuteHeartRate interval = new W4MinuteHeartRate();
            try {
                int buffer = (mbbuffer.get() & 0xFF);

                //头字节不是0xeb时视为数据错误，停止解析
                if (buffer != 0xeb) {
                    // This exception only signals the catch below, which ends parsing and keeps
                    // the records read so far; a range whose first byte is not 0xEB gives an empty
                    // list. Only IllegalStateException is caught, so a range that ends inside a
                    // timestamp throws BufferUnderflowException to the caller.
                    throw new IllegalStateException("");
                }

                //Timestamp   单位为秒
                interval.setTimestampInSecond(mbbuffer.getInt() & 0xffffffffL);

                //s间隔
                interval.setIntervalInSecond(mbbuffer.get());

                //数据先开始位置
                int position = mbbuffer.position();
                // Scans ahead for the next header byte; when one is found the position steps back
                // one byte, so the next outer pass reads it as that record's header.
                while (mbbuffer.hasRemaining()) {
                    if (((mbbuffer.get()) & 0xff) == 0xeb) {
                        mbbuffer.position(mbbuffer.position() - 1);
                        break;
                    }
                }
                // If no further header exists, the scan stops at the limit and the last record
                // takes every remaining byte.
                int length_ = mbbuffer.position() - position;

                //回到数据开始位置
                mbbuffer.position(position);

                // After rewinding to the data start, exactly the scanned bytes are copied; length_
                // is 0 when a header follows the interval byte directly, which gives an empty rate
                // array.
                byte[] rates = new byte[length_];

                //数据
                mbbuffer.get(rates);

                interval.setRates(rates);

                intervals.add(interval);


            } catch (IllegalStateException e) {

                break;
            }
        }

        return intervals;
    }


    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * 将心率数据转成数据表需要的数据
     */
    public static final byte[] compressMinuteHeartRate(List<W4MinuteHeartRate> intervals) {
        // A null or empty list returns the shared zero-length array, not null.
        if (intervals == null || intervals.isEmpty()) {
            return EMPTY_BYTES;
        }
        int byteCount = 0;
        // Size per interval: 4 timestamp bytes plus 1 interval byte, then the rate bytes, plus 1
        // header byte. For example, 3 rates give 1 + 4 + 1 + 3 = 9 bytes, and null rates add
        // nothing.
        for (W4MinuteHeartRate interval : intervals) {
            byteCount += 4 + 1;
            if (interval.getRates() != null) {
                byteCount += interval.getRates().length;
            }
            byteCount += 1;
        }
        if (byteCount == 0) {
            return EMPTY_BYTES;
        }
        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Written in the order uncompressMinuteHeartRate reads; the timestamp keeps only its low
        // 32 bits and the interval only its low 8 bits.
        for (W4MinuteHeartRate interval : intervals) {
            //头占1个字节
            buffer.put((byte) 0xeb);
            //时间戳单位秒占4个字节
            buffer.putInt((int) (interval.getTimestampInSecond()));
            //间隔单位秒占1个字节
            buffer.put((byte) ((int) (interval.getIntervalInSecond() & 0xFF)));
            //写入位图
            if (interval.getRates() != null) {
                buffer.put(interval.getRates());
            }
        }

        return buffer.array();

    }


    /**
     * 将数据库的数据解析成计点集合
     */
    public static final List<W4Location> uncompressLocation(byte[] data, int offset, int length) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        List<W4Location> locations = new ArrayList<W4Location>();
        // Each location takes 3 * 8 = 24 bytes, and this loop requires the W4Location constructor
        // to advance the buffer; a tail shorter than 24 bytes is ignored.
        while (buffer.remaining() >= 3 * 8) {
            locations.add(new W4Location(buffer));
        }

        return locations;
    }


    /**
     * 将计点集合转成数据库可存储的字节组
     */
    public static final byte[] compressLocation(List<W4Location> locations) {
        // A null list gives a zero-length array; otherwise 24 bytes are reserved per location for
        // compressToBuffer to fill.
        int byteCount = (locations == null ? 0 : locations.size()) * (3 * 8);
        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        if (locations != null) {
            for (W4Location location : locations) {
                location.compressToBuffer(buffer);
            }
        }

        return buffer.array();
    }


    /**
     * 将数据库的数据解析成心率集合
     */
    public static final List<W4HeartRate> uncompressHeartRate(byte[] data, long startTimestampInSecond) {
        List<W4HeartRate> rates = new ArrayList<W4HeartRate>();
        // Reads fixed 4-byte records from index 0 of the whole array, and every record gets the
        // same startTimestampInSecond. For 10 bytes it reads offsets 0 and 4 and drops the last 2.
        // A null array throws NullPointerException at data.length.
        int offset = 0;
        int length = 4;
        while (offset + length <= data.length) {
            rates.add(new W4HeartRate(data, offset, startTimestampInSecond));

            offset += length;
        }

        return rates;
    }


    /**
     * 将心率集合进行压缩，以供数据库存储
     */
    public static final byte[] compressHeartRate(List<W4HeartRate> rates) {
        // Sample i writes its 4 bytes at i * 4, the layout uncompressHeartRate walks; a null list
        // throws NullPointerException.
        byte[] data = new byte[4 * rates.size()];
        for (int i = 0; i < rates.size(); i++) {
            rates.get(i).toCompressBytes(data, i * 4);
        }
        return data;
    }


    public static final List<W4LapSpeed> uncompressLapSpeed(byte[] data, int offset, int length) {
        List<W4LapSpeed> list = new ArrayList<W4LapSpeed>();

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Each lap is two little-endian ints, distance and then duration, 8 bytes in all; 20 bytes
        // give two laps, and the last 4 bytes are ignored.
        while (buffer.remaining() >= 2 * 4) {
            W4LapSpeed lapSpeed = new W4LapSpeed();
            lapSpeed.distanceInCm = (buffer.getInt());
            lapSpeed.durationInSecond = (buffer.getInt());
            list.add(lapSpeed);
        }

        return list;
    }

    public static final byte[] compressLapSpeed(List<W4LapSpeed> laps) {
        // A null list gives a zero-length array; three laps give 24 bytes.
        int byteCount = (laps == null ? 0 : laps.size()) * (2 * 4);
        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        if (laps != null) {
            for (W4LapSpeed lap : laps) {
                buffer.putInt(lap.distanceInCm);
                buffer.putInt(lap.durationInSecond);
            }
        }

        return buffer.array();
    }

    /**
     * 将所有运动数据基于新规则进行打包
     */
    public static final byte[] packSportData(W4Label label) {
        // The lap block comes first and the summary block second, each only when its buffer is
        // non-null; if both are null the result is a zero-length array.
        byte[] swimLapInfos = label.swimLapInfosBuffer;
        byte[] sportResultSummary = label.swimSummaryInfoBuffer;
        List<DataBlock> dataBlocks = new ArrayList<DataBlock>();

        //******************************泳姿 数据*******************************************
        int totalLength = 0;
        if (swimLapInfos != null) {
            DataBlock dataBlock = new DataBlock();

            dataBlock.itemType = 0x6f;
            dataBlock.data = swimLapInfos;
            dataBlock.dataLength = swimLapInfos.length;
            // CRC-16 over the whole payload, seeded with 0xFFFF; W4DataBlock.parse applies the
            // same check before it keeps a block.
            dataBlock.dataCrc = SecureUtil.crc16(dataBlock.data, dataBlock.dataLength, 0xffff);

            dataBlocks.add(dataBlock);

            // The header is 1 type byte + 4 length bytes + 2 CRC bytes = 7, written here as 8 - 1;
            // a 20-byte payload needs 27 bytes.
            totalLength += (8 + dataBlock.dataLength - 1);

        }


        //*******************************数据统计*********************************************
        if (sportResultSummary != null) {
            DataBlock dataBlock = new DataBlock();
            dataBlock.itemType = 0x70;
            dataBlock.data = sportResultSummary;
            dataBlock.dataLength = sportResultSummary.length;
            dataBlock.dataCrc = SecureUtil.crc16(dataBlock.data, dataBlock.dataLength, 0xffff);

            dataBlocks.add(dataBlock);
            totalLength += (8 + dataBlock.dataLength - 1);
        }


        ByteBuffer buffer = ByteBuffer.allocate(totalLength);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for (DataBlock dataBlock : dataBlocks) {
            // The order of type, length, CRC and payload, and the little-endian order, must match
            // what W4DataBlock.parse reads.
            buffer.put(dataBlock.itemType);
            buffer.putInt(dataBlock.dataLength);
            buffer.putShort(dataBlock.dataCrc);
            buffer.put(dataBlock.data);
        }

        return buffer.array();
    }


    private static class DataBlock {
        byte itemType;
        int dataLength;
        short dataCrc;
        byte[] data;
    }


    /**
     * 待修饰的简单对象，比方说对象中只有int  short  long 等简单数据类型
     * 根据反射的机制，将给对象内部定义的所有数据根据顺序一次存储在字节数组内
     */
    public static void writeSimpleObject(Object object, byte[] buffer, int offset) {
        if (object == null) {
            throw new IllegalArgumentException("obj is null");
        }
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }
        // getDeclaredFields does not promise declaration order, so writer, sizer and reader must
        // all run against the same class; static and non-primitive fields add no bytes.
        Field[] fields = object.getClass().getDeclaredFields();
        // This wrapped buffer keeps ByteBuffer's default big-endian order, unlike the
        // little-endian codecs above; writing past the array end throws BufferOverflowException to
        // the caller.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, offset, buffer.length - offset);
        try {
            for (Field f : fields) {
                //过滤静态变量
                if ((f.getModifiers() & Modifier.STATIC) != 0) {
                    continue;
                }
                if (int.class == f.getType()) {
                    byteBuffer.putInt(f.getInt(object));
                } else if (short.class == f.getType()) {
                    byteBuffer.putShort(f.getShort(object));
                } else if (byte.class == f.getType()) {
                    byteBuffer.put(f.getByte(object));
                } else if (long.class == f.getType()) {
                    byteBuffer.putLong(f.getLong(object));
                } else if (float.class == f.getType()) {
                    byteBuffer.putFloat(f.getFloat(object));
                } else if (double.class == f.getType()) {
                    byteBuffer.putDouble(f.getDouble(object));
                } else if (boolean.class == f.getType()) {
                    byteBuffer.put((byte) (f.getBoolean(object) ? 1 : 0));
                } else if (char.class == f.getType()) {
                    byteBuffer.putChar(f.getChar(object));
                }
            }
        } catch (IllegalAccessException e1) {
            // An inaccessible field stops the loop and the exception is only printed, so the later
            // fields stay unwritten and the caller sees no error.
            ThrowableExtension.printStackTrace(e1);
        }
    }


    /**
     * 将对象转成字节组，所占用的字节数
     */
    public static int getSimpleObjectByteCount(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("obj is null");
        }
        Field[] fields = object.getClass().getDeclaredFields();
        // Sizes match what writeSimpleObject puts for each type, with boolean as 1 byte and char
        // as 2; fields int, byte, short, byte give 4 + 1 + 2 + 1 = 8.
        int byteLength = 0;
        for (Field f : fields) {
            //过滤静态变量
            if ((f.getModifiers() & Modifier.STATIC) != 0) {
                continue;
            }
            if (int.class == f.getType()) {
                byteLength += 4;
            } else if (short.class == f.getType()) {
                byteLength += 2;
            } else if (byte.class == f.getType()) {
                byteLength += 1;
            } else if (long.class == f.getType()) {
                byteLength += 8;
            } else if (float.class == f.getType()) {
                byteLength += 4;
            } else if (double.class == f.getType()) {
                byteLength += 8;
            } else if (boolean.class == f.getType()) {
                byteLength += 1;
            } else if (char.class == f.getType()) {
                byteLength += 2;
            }

        }
        return byteLength;
    }


    /**
     * 将字节组转成具体对象
     */
    public static void readSimpleObject(Object object, byte[] buffer, int offset) {
        if (object == null) {
            throw new IllegalArgumentException("obj is null");
        }
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }
        Field[] fields = object.getClass().getDeclaredFields();
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, offset, buffer.length - offset);
        try {
            for (Field f : fields) {
                //过滤静态变量
                if ((f.getModifiers() & Modifier.STATIC) != 0) {
                    continue;
                }
                if (int.class == f.getType()) {
                    f.setInt(object, byteBuffer.getInt());
                } else if (short.class == f.getType()) {
                    f.setShort(object, byteBuffer.getShort());
                } else if (byte.class == f.getType()) {
                    f.set(object, byteBuffer.get());
                } else if (long.class == f.getType()) {
                    f.setLong(object, byteBuffer.getLong());
                } else if (float.class == f.getType()) {
                    f.setFloat(object, byteBuffer.getFloat());
                } else if (double.class == f.getType()) {
                    f.setDouble(object, byteBuffer.getDouble());
                } else if (boolean.class == f.getType()) {
                    f.setBoolean(object, byteBuffer.get() != 0);
                } else if (char.class == f.getType()) {
                    f.setChar(object, byteBuffer.getChar());
                }
            }
        } catch (IllegalAccessException e1) {
            ThrowableExtension.printStackTrace(e1);
        } catch (BufferUnderflowException e2) {
            // On a short buffer, the fields read before the underflow keep their new values and
            // the rest keep their old ones, and nothing is thrown.
            ThrowableExtension.printStackTrace(e2);
        }
    }
}

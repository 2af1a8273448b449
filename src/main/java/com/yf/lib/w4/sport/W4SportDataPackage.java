/*
 * Converts between W4SportDataEntity and a byte stream of typed blocks, each framed as a one-byte
 * item type, a four-byte length, a two-byte CRC and the payload, all little-endian. pack builds
 * blocks from the entity through the Item*Package helpers and concatenates them. unpack splits the
 * stream back into blocks, keeps those whose CRC-16 matches, settles the activity entity first and
 * then dispatches the remaining blocks by type through unpackDataBlock. That order matters: lap
 * decoding reads the activity's start time and mode, so the summary block or the caller's fallback
 * activity must be in place before other blocks are handled. Swim lap and swim summary blocks are
 * held back and decoded last.
 */
package com.yf.lib.w4.sport;

import com.yf.lib.w4.sport.sportdataitem.ItemActivityPackage;
import com.yf.lib.w4.sport.sportdataitem.ItemFrequencyPackage;
import com.yf.lib.w4.sport.sportdataitem.ItemGpsPackage;
import com.yf.lib.w4.sport.sportdataitem.ItemLapPackage;
import com.yf.lib.w4.sport.sportdataitem.ItemSportStatusPackage;
import com.yf.lib.w4.sport.sportdataitem.ItemSwimLapPackage;
import com.yf.lib.w4.sport.sportparser.ModeSwimUnpack;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4SportDataPackage {

    public static final long BASE_UTC_TIME = 0;
    /**
     * Pose type codes; getSwimPoseType yields 0 instead of one of these when the laps disagree.
     */
    public static final int SWIM_POSE_TYPE_FREE = 1;
    public static final int SWIM_POSE_TYPE_BREASTSTROKE = 2;
    public static final int SWIM_POSE_TYPE_BACKSTROKE = 3;
    public static final int SWIM_POSE_TYPE_BUTTERFLY = 4;

    /**
     * Writes the activity summary, then its laps, then GPS, heart rate, trust level, step
     * frequency and status blocks in that fixed order. Step frequency and status are packed
     * whenever non-null, even if empty, while the others need at least one element; a null status
     * block is dropped. Speed, altitude, calories and swim data are not written.
     */
    public static byte[] pack(W4SportDataEntity entity) {
        List<W4DataBlock> dataBlocks = new ArrayList<>();


        if(W4ActivityEntity.isValid(entity.getActivityEntity())) {
            W4DataBlock block = ItemActivityPackage.pack(entity.getActivityEntity());
            dataBlocks.add(block);

            // Laps are packed with the activity entity, so without a valid activity they are
            // omitted even when present.
            if (entity.getLapSpeedEntities() != null && entity.getLapSpeedEntities().size() > 0) {
                block = ItemLapPackage.pack(entity.getActivityEntity(), entity.getLapSpeedEntities());
                dataBlocks.add(block);
            }

        }
 
        if(entity.getGpsItemEntities() != null && entity.getGpsItemEntities().size() > 0) {
            List<W4DataBlock> blocks = ItemGpsPackage.pack(entity.getGpsItemEntities());
            dataBlocks.addAll(blocks);
        }

        if(entity.getDynamicHeartRateEntities() != null && entity.getDynamicHeartRateEntities().size() > 0){
            W4DataBlock block = ItemFrequencyPackage.pack(entity.getDynamicHeartRateEntities(),W4SportDataType.YFSportDataTypeCadenceHeart);
            dataBlocks.add(block);
        }

        if(entity.getTrustLevelEntities() != null && entity.getTrustLevelEntities().size() > 0){
            W4DataBlock block = ItemFrequencyPackage.pack(entity.getTrustLevelEntities(),W4SportDataType.YFSportDataTypeTrustLevelHeart);
            dataBlocks.add(block);
        }

        if(entity.getStepFreqEntities() != null) {
            W4DataBlock block = ItemFrequencyPackage.pack(entity.getStepFreqEntities(),W4SportDataType.YFSportDataTypeStepSecond);
            dataBlocks.add(block);
        }

        if(entity.getSportStatusEntities() != null) {
            W4DataBlock block =  ItemSportStatusPackage.pack(entity.getSportStatusEntities());
            if (block != null) {
                dataBlocks.add(block);
            }
        }


        byte[] pack = pack(dataBlocks);
        return pack;
    }

    /**
     * Each block takes 7 header bytes (type 1, length 4, CRC 2) plus its payload; blocks of 10 and
     * 20 bytes give 7+10 + 7+20 = 44 bytes. The type is cut to one byte, and dataLength must equal
     * data.length or the precomputed capacity will not match the bytes put.
     */
    private static byte[] pack(List<W4DataBlock> dataBlocks) {
        int capcity = 0;

        for(W4DataBlock block:dataBlocks) {
            capcity += (7+block.dataLength);
        }

        ByteBuffer buffer = ByteBuffer.allocate(capcity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for(W4DataBlock block : dataBlocks) {
            buffer.put((byte)block.itemType);
            buffer.putInt(block.dataLength);
            buffer.putShort(block.dataCrc);
            buffer.put(block.data);
        }

        return buffer.array();
    }

    /**
     * Decodes length bytes from offset. entity is an optional fallback activity used when the
     * stream has no summary block; then its duration is overwritten and it becomes the result's
     * activity, so the caller's object is changed. Blocks with a bad CRC are skipped silently,
     * while a truncated header or a length running past the end throws BufferUnderflowException.
     */
    public static W4SportDataEntity unpack(byte[] data, int offset, int length, W4ActivityEntity entity) {
        W4SportDataEntity entityData = new W4SportDataEntity();
        entityData.setVersionCode(W4Parser.getVersionCode());

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // get all validate blocks
        List<W4DataBlock> dataBlocks = new ArrayList<>();
        while(buffer.remaining() > 0) {
            W4DataBlock block = new W4DataBlock();
            // The type byte is read unsigned, so values from 0x80 up, such as the summary and lap
            // types, compare equal to the constants.
            block.itemType = (0xFF & buffer.get());
            block.dataLength = buffer.getInt();
            block.dataCrc = buffer.getShort();
            // A negative or oversized length would break the array allocation or the bulk read, so
            // it is reported as underflow; with 10 bytes left, a length of 12 throws.
            if (block.dataLength < 0 || block.dataLength > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            block.data = new byte[block.dataLength];
            buffer.get(block.data);

            // Blocks whose CRC does not match are dropped without error and the loop goes on to
            // the next block.
            int crc16 = SecureUtil.crc16(block.data, block.dataLength, 0xFFFF);
            if(crc16 == block.dataCrc) {
                dataBlocks.add(block);
            }
        }

        boolean hasActivityInData = false;
        // Only the first summary block is decoded here; later ones reach unpackDataBlock, which
        // ignores that type.
        for(W4DataBlock block : dataBlocks) {
            if(block.itemType == W4SportDataType.YFSportDataTypeCorosSummaryInfo) {
                hasActivityInData = true;
                entityData.setActivityEntity(ItemActivityPackage.unpack(block));
                break;
            }
        }
        // mode stays 0 when there is neither a summary block nor a fallback entity.
        int mode = 0;
        if(entityData.getActivityEntity() != null) {
            mode = entityData.getActivityEntity().getMode();
        }
        else if (entity != null) {
            mode = entity.getMode();
            // Start 1000 and end 1600 give 600 seconds; the long difference is cast to int.
            entity.setSportDurationInSecond((int)(entity.getEndTimestampInSecond() - entity.getStartTimestampInSecond()));
            entityData.setActivityEntity(entity);
        }

        // unpack all blocks
        W4DataBlock swimLapBlock = null, swimActivityBlock=null;
        // Swim lap and swim summary blocks are only remembered here, the last of each kind
        // winning, because they need the final activity entity; all others are decoded in stream
        // order.
        for(W4DataBlock block : dataBlocks) {
            if(block.itemType == W4SportDataType.YFSportDataTypeSwimLap) {
                swimLapBlock = block;
            }else if (block.itemType == W4SportDataType.YFSportDataTypeSwimSummary) {
                swimActivityBlock = block;
            }
            else {
                unpackDataBlock(mode, entityData, block);
            }
        }

        // The swim summary replaces the activity only when the fallback entity was used, that is
        // when the stream carried no summary block.
        if (swimActivityBlock != null && entity != null && hasActivityInData == false) {
            unpackSwimSummaryBlock(entityData, swimActivityBlock, entity);
        }

        // Runs after the loop, so swim laps override laps set by lap or circle-speed blocks; the
        // activity's version is passed to the swim-lap decoder.
        if(swimLapBlock != null && entityData.getActivityEntity() != null) {
            //解析自由泳的每个泳池信息
            entityData.setLapSpeedEntities(ItemSwimLapPackage.unpackSwimLap(swimLapBlock, entityData.getActivityEntity().getVersion()));
        }
        return entityData;
    }

    /**
     * Builds a new activity from the swim summary payload but carries over mode, calories and
     * duration from the fallback entity, since the result replaces that entity in entityData.
     */
    private static void unpackSwimSummaryBlock(W4SportDataEntity entityData, W4DataBlock block, W4ActivityEntity activityEntity) {
        W4ActivityEntity entity = ModeSwimUnpack.unpackSwim(block);
        entity.setMode(activityEntity.getMode());
        entity.setCalorieInSmallCal(activityEntity.getCalorieInSmallCal());
        entity.setSportDurationInSecond(activityEntity.getSportDurationInSecond());
        entityData.setActivityEntity(entity);
    }

    /**
     * Wraps raw swim summary bytes in a block with no type or CRC so they can be decoded outside a
     * block stream; data must be non-null because its length is read.
     */
    public static W4ActivityEntity unpackSwimSummaryBuffer(byte[] data){
        W4DataBlock entity = new W4DataBlock();
        entity.data = data;
        entity.dataLength = data.length;
        return ModeSwimUnpack.unpackSwim(entity);
    }

    /**
     * Routes one CRC-checked block to the decoder for its type. Plain heart rate, step width,
     * heart level, cadence and summary types are matched and ignored, and unknown types pass
     * through the switch with no effect.
     */
    private static void unpackDataBlock(int mode, W4SportDataEntity entityData, W4DataBlock block) {
        if(block.data == null) return;//如果数据为空,则表示数据是有问题的,不需要继续解析了
        if(block.data.length == 0) return;//如果数据长度为0,则表示数据是有问题的,不需要继续解析了

        switch (block.itemType) {
            case W4SportDataType.YFSportDataTypeGPSTime:
            case W4SportDataType.YFSportDataTypeGPSLatitude:
            case W4SportDataType.YFSportDataTypeGPSLongitude:
            case W4SportDataType.YFSportDataTypeGPSAltitude:
            case W4SportDataType.YFSportDataTypeGPSHdop:// 轨迹的精度信息
            case W4SportDataType.YFSportDataTypeGPSSpeed:
                ItemGpsPackage.unpack(block, entityData);
                break;
            case W4SportDataType.YFSportDataTypeStepSecond:
                entityData.setStepFreqEntities(ItemFrequencyPackage.unpack(block));
                break;
            case W4SportDataType.YFSportDataTypeHeart:
                break;
            case W4SportDataType.YFSportDataTypeSwimStrkRate:
                entityData.setSwimStrkRateEntities(ItemFrequencyPackage.unpack(block));
                break;
            case W4SportDataType.YFSportDataTypePauseInfo:
                entityData.setSportStatusEntities(ItemSportStatusPackage.unpack(block));
                break;
            case W4SportDataType.YFSportDataTypeStepWideInfo:
                break;
            case W4SportDataType.YFSportDataTypeCadenceHeart:
                entityData.setDynamicHeartRateEntities(ItemFrequencyPackage.unpack(block));
                break;
            case W4SportDataType.YFSportDataTypeCadenceHeartLevel:
                break;
            case W4SportDataType.YFSportDataTypeTrustLevelHeart:
                entityData.setTrustLevelEntities(ItemFrequencyPackage.unpack(block));
                break;
            case W4SportDataType.YFSportDataTypeCadencePace:
                //配速
                entityData.setSpeedInKMPer100hEntities(ItemFrequencyPackage.unpack(block));
                break;
            case W4SportDataType.YFSportDataTypeCadenceAltitude:
                entityData.setAltitudeInMeterEntities(ItemFrequencyPackage.unpack(block));
                break;
            case W4SportDataType.YFSportDataTypeCadenceCalories:
                entityData.setCaloriesEntities(ItemFrequencyPackage.unpack(block));
                break;
            case W4SportDataType.YFSportDataTypeCadence:
                break;
            case W4SportDataType.YFSportDataTypeStepMinute:
                entityData.setSpmEntities(unpackWeloopStepInMinute(block));
                break;
            case W4SportDataType.YFSportDataTypeCircleSpeed:
                unpackWeloopCircleSpeed(entityData, block);
                break;
            // Needs a non-null activity entity, since laps are decoded with its mode and relative
            // to its start timestamp in seconds.
            case W4SportDataType.YFSportDataTypeCorosLapInfo:
                entityData.setLapSpeedEntities(ItemLapPackage.unpack(block, mode,
                        entityData.getActivityEntity().getStartTimestampInSecond()));

                // The first lap's distance becomes the activity's lap distance, and the pose type
                // is set from all laps together.
                if (entityData.getLapSpeedEntities().size() > 0) {
                    entityData.getActivityEntity().setLapDistanceInCm(entityData.getLapSpeedEntities().get(0).getDistanceInCm());
                    int poseType = getSwimPoseType(entityData.getLapSpeedEntities());
                    entityData.getActivityEntity().setPoseType(poseType);
                }
                break;
            case W4SportDataType.YFSportDataTypeCorosSummaryInfo:// 汇总
                break;
        }
    }

    /**
     * Reads consecutive unsigned 16-bit little-endian values, ignoring an odd trailing byte; bytes
     * 0x64 0x00 0xC8 0x00 give [100, 200].
     */
    private static List<Integer> unpackWeloopStepInMinute(W4DataBlock block) {
        ByteBuffer buffer = ByteBuffer.wrap(block.data, 0, block.dataLength);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        List<Integer> spmEntities = new ArrayList<>(block.dataLength / 2);
        while (buffer.remaining() >= 2) {
            int spm = (buffer.getShort() & 0xFFFF);
            spmEntities.add(spm);
        }
        return spmEntities;
    }

    // 圈速处理：每圈 8 字节（距离cm、时长s）
    private static void unpackWeloopCircleSpeed(W4SportDataEntity entityData, W4DataBlock block) {

        // Each full 8-byte record becomes one lap (int distance in cm, int duration in s);
        // leftover bytes under 8 are ignored, and a payload under 8 bytes leaves the lap list
        // unchanged.
        ByteBuffer buffer = ByteBuffer.wrap(block.data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if(null != buffer && buffer.remaining() / 8 > 0) {
            int circleSize = buffer.remaining() / 8;
            List<W4LapSpeedEntity> lapSpeedEntityList = new ArrayList<>();
            // Laps of 40000 cm/120 s and 40000 cm/130 s give running totals of 40000 cm/120 s,
            // then 80000 cm/250 s.
            int curTotalDistanceInCm = 0;
            int curTotalDurationInSecond = 0;

            for (int i = 0; i < circleSize; i++) {
                W4LapSpeedEntity lapSpeedEntity = new W4LapSpeedEntity();
                lapSpeedEntity.setDistanceInCm(buffer.getInt());

                lapSpeedEntity.setDurationInSecond(buffer.getInt());
                // The running totals sum the laps up to and including this one; the actual
                // duration copies the lap's own.
                curTotalDistanceInCm += lapSpeedEntity.getDistanceInCm();
                curTotalDurationInSecond += lapSpeedEntity.getDurationInSecond();
                lapSpeedEntity.setCurTotalDistanceInCm(curTotalDistanceInCm);
                lapSpeedEntity.setCurTotalDurationInSecond(curTotalDurationInSecond);
                lapSpeedEntity.setActualDurationInSecond(lapSpeedEntity.getDurationInSecond());
                lapSpeedEntityList.add(lapSpeedEntity);
            }

            // The Buffer cast calls the base-class clear, which only resets this local wrapper's
            // position and limit and leaves the payload bytes as they are.
            if (buffer.remaining() > 0) {
                ((Buffer) buffer).clear();
            }

            entityData.setLapSpeedEntities(lapSpeedEntityList);
        }

    }

    /**
     * Returns the shared pose type when every lap has the same one, otherwise 0; poses [1,1,1]
     * give 1 and [1,2,1] give 0. The list must be non-empty, which the caller checks first.
     */
    private static int getSwimPoseType(List<W4LapSpeedEntity> lapSpeedEntities) {
        int poseType = lapSpeedEntities.get(0).getPoseType();
        boolean isSame = true;
        for (int i=0;i<lapSpeedEntities.size();i++) {
            int thisPoseType = lapSpeedEntities.get(i).getPoseType();
            if (poseType != thisPoseType) {
                isSame = false;
                break;
            }
        }
        if (isSame) {
            return poseType;
        }
        return 0;
    }

}

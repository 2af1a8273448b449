/*
 * Builds storage blocks for whole sport sessions and decodes raw device sport data into a
 * SportDataEntity. toBlock packs the session through the W4 converter, and buildBlock wraps the
 * bytes as a type-102 block keyed by the activity's uuid. parsePackets splits a byte range into
 * typed, CRC-checked packets and sends each one to a parser through parsePacket, holding the
 * swim-lap packet back until the activity is known. saveSportDataImage renders or loads a preview
 * image for the session and stores it as a type-103 block with the same uuid.
 */
package com.yf.lib.sport.algorithms.datapackage;

import android.graphics.Bitmap;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.decode.ActivityParser;
import com.yf.lib.sport.algorithms.datapackage.decode.DataPacket;
import com.yf.lib.sport.algorithms.datapackage.decode.FrequencyListParser;
import com.yf.lib.sport.algorithms.datapackage.decode.GpsParser;
import com.yf.lib.sport.algorithms.datapackage.decode.LapSpeedParser;
import com.yf.lib.sport.algorithms.datapackage.decode.MarkedFrequencyParser;
import com.yf.lib.sport.algorithms.datapackage.decode.SportStatusParser;
import com.yf.lib.sport.algorithms.datapackage.decode.SwimLapParser;
import com.yf.lib.sport.algorithms.dataparser.W4DataConverter;
import com.yf.lib.sport.algorithms.dataparser.W4SportDataConverter;
import com.yf.lib.sport.config.SportConfig;
import com.yf.lib.sport.check.SportDataValidator;
import com.yf.lib.sport.core.db.SportDaoManager;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.time.BytesUtil;
import com.yf.lib.util.Crc16;
import com.yf.lib.util.UuidUtils;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.lib.w4.sport.W4SportDataPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SportDataPackage {

    public static BlockEntity buildBlock(SportDataEntity sportData, byte[] block) {
        // A null session, or an activity rejected by ActivityEntity.isValid, gives no block.
        if (sportData == null || !ActivityEntity.isValid(sportData.getActivityEntity())) {
            return null;
        }

        BlockEntity blockEntity = new BlockEntity();
        blockEntity.setBlockType(102);
        blockEntity.setTimestampInSecond(sportData.getActivityEntity().getStartTimestampInSecond());
        blockEntity.setIsSubmit(false);
        // A missing uuid is generated and written back into the activity, so the caller's entity
        // and the block share it afterwards.
        if(sportData.getActivityEntity().getUuid() == null) {
            sportData.getActivityEntity().setUuid(UuidUtils.randomId());
        }
        blockEntity.setUuid(sportData.getActivityEntity().getUuid());
        blockEntity.setBlock(block);
        return blockEntity;
    }

    public static BlockEntity toBlock(SportDataEntity sportData) {
        if (sportData == null || !ActivityEntity.isValid(sportData.getActivityEntity())) {
            return null;
        }
        // Validity is checked before packing so invalid sessions are never converted; buildBlock
        // repeats the check.
        byte[] block = W4SportDataPackage.pack(W4SportDataConverter.toW4SportData(sportData));
        return buildBlock(sportData, block);
    }

    public static SportDataEntity parseSportData(byte[] markedDataList, ActivityEntity activity) {
        return W4DataConverter.convertSportData(W4Parser.doParseSportData(markedDataList, W4SportDataConverter.toW4Activity(activity)));
    }

    public static void parsePackets(SportDataEntity entity, byte[] data, int offset, int count) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, count);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // each packet: type (1 byte), length (4 bytes), crc (2 bytes), then the payload
        List<DataPacket> packets = new ArrayList<>();
        // Each header takes 7 bytes and the loop needs more than that remaining, so a trailing run
        // of 7 bytes or fewer is never read.
        while (buffer.remaining() > 7) {
            DataPacket rawPacket = new DataPacket();
            rawPacket.type = buffer.get();
            rawPacket.length = buffer.getInt();
            rawPacket.extra = buffer.getShort();

            // A negative length, or one that runs past the end, means the rest cannot be framed,
            // so parsing stops and keeps the packets already collected.
            if (rawPacket.length < 0 || rawPacket.length > buffer.remaining()) {
                break;
            }

            rawPacket.data = new byte[rawPacket.length];
            buffer.get(rawPacket.data);

            // The CRC covers only the payload and is seeded with 0xFFFF; a packet that fails it is
            // dropped, but its bytes were already consumed, so the next header is read right after
            // it.
            int crc16 = Crc16.crc16(rawPacket.data, rawPacket.length, 0xFFFF);
            if (crc16 == rawPacket.extra) {
                packets.add(rawPacket);
            }
        }

        // swim lap
        DataPacket cachedSwimLapPacket = null;
        // Swim laps are parsed last because SwimLapParser needs the activity version, which
        // parsePacket sets from an activity packet; if several swim-lap packets arrive, the last
        // one is used.
        for (DataPacket rawPacket : packets) {
            if (rawPacket.type == 0x6F) {
                cachedSwimLapPacket = rawPacket;
            } else {
                parsePacket(entity, rawPacket);
            }
        }

        // swim laps
        if (cachedSwimLapPacket != null) {
            entity.setSwimLapEntities(SwimLapParser.parseSwimLaps(cachedSwimLapPacket, entity.getActivityEntity().getVersion()));
        }
    }

    private static void parsePacket(SportDataEntity entity, DataPacket packet) {
        if (packet.data == null || packet.data.length == 0) {
            return;
        }

        // Unknown types fall to the default case and are ignored; in the setter cases a later
        // packet of the same group replaces the result of an earlier one.
        switch (packet.type) {
            case 0x64:
            case 0x65:
            case 0x66:
            case 0x67:
            case 0x68:
            case 0x6a: {
                GpsParser.parseGps(packet, entity);
                break;
            }
            case 0x6b: {
                entity.setDynamicHeartRateEntities(MarkedFrequencyParser.parseMarkedFrequencies(packet));
                break;
            }
            case 0x6d: {
                entity.setStepFrequencyEntities(FrequencyListParser.parseFrequencies(packet));
                break;
            }
            case 0x70:
            case 0x74:
            case 0x75:
            case 0x76:
            case 0x77: {
                entity.setActivityEntity(ActivityParser.parseActivity(packet));
                break;
            }
            case 0x71: {
                entity.setSportStatusEntities(SportStatusParser.parseSportStatus(packet));
                break;
            }
            case 0x78:
            case 0x79:
            case 0x7a: {
                entity.setLapSpeedEntities(LapSpeedParser.parseLapSpeeds(packet));
                break;
            }
            default:
                break;
        }
    }

    public static void saveSportDataImage(SportDataEntity entity) throws IOException {
        BlockEntity image = new BlockEntity();
        image.setUuid(entity.getActivityEntity().getUuid());
        image.setBlockType(103);

        // gps
        if (SportDataValidator.hasOutdoorTrack(entity)) {
            // A session with an outdoor track gets a rendered image of it, encoded as PNG; PNG is
            // lossless, so the quality argument of 100 has no effect.
            Bitmap bitmap = SportConfig.getInstance().getImageProvider().createImage(SportConfig.getInstance().getContext(), entity);
            Logger.infoAndRecord("SportDataPackage", "Sport gps bitmap=" + bitmap.getByteCount());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            image.setBlock(baos.toByteArray());
            baos.close();
        } else if (entity.getStepFrequencyEntities() != null && entity.getStepFrequencyEntities().size() > 0 ||
                SportDataValidator.isIndoorMode(entity)) {
            // Because && binds tighter than ||, this branch runs when step-frequency records exist
            // or the session is indoor; the image spans from 0 to the sport duration.
            Bitmap bitmap = SportConfig.getInstance().getImageProvider().createScaledImage(SportConfig.getInstance().getContext(),
                    entity, 0, entity.getActivityEntity().getSportDurationInSecond());
            Logger.infoAndRecord("SportDataPackage", "Sport step bitmap=" + bitmap.getByteCount());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            image.setBlock(baos.toByteArray());
            baos.close();
        } else {
            // default image
            image.setBlock(BytesUtil.readAsset(SportConfig.getInstance().getContext(), "default_img.png"));
        }

        // The image is inserted as its own block, linked to the session only through the activity
        // uuid copied at the top of the method.
        SportDaoManager.getBlockDao().insert(image);
    }
}

/*
 * Decodes a device's little-endian sport record stream into a SportDataCollection. Each record
 * starts with a command byte whose low nibble picks the handler: GPS start or delta points,
 * compact or full frequency samples, or activity status changes. Each handler reads its own
 * payload and leaves the buffer at the next record. State carried between records lives in the
 * collection (the current activity and the current series per cadence type) and in the loop's last
 * GPS point, which delta records build on, so records must be read in stream order.
 */
package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;
import com.yf.lib.util.UuidUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Device timestamps are seconds since 2014-01-01 00:00 UTC (1388534400L).
 */
public class SportDataParser2 {

    /**
     * The third argument of wrap is a length, so the bytes read run from offset through offset +
     * limit - 1.
     */
    public static SportDataCollection parseSportData(byte[] data, int offset, int limit) {
        SportDataCollection sportDataCollection = new SportDataCollection();
        ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, limit);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        GpsItemEntity preGpsItemEntity = null;
        GpsItemEntity curGpsItemEntity = null;
        // Each record takes at least 8 bytes: a command byte plus 7 more. A tail of 7 bytes or
        // fewer is ignored.
        while (byteBuffer.remaining() >= 8) {
            // Record sizes, counting the command byte: GPS start 16, GPS delta 8, compact
            // frequency 8, full frequency 16, status 32, unknown 8. The loop checks only for 8
            // remaining bytes, so a longer record that is cut short makes get throw
            // BufferUnderflowException.
            byte cmdByte = byteBuffer.get();
            int cmdType = cmdByte & 0x0F;
            if (cmdType == 0) {
                //start gps
                curGpsItemEntity = parseGpsStartRecord(cmdByte, byteBuffer);
                sportDataCollection.getGpsItemEntities().add(curGpsItemEntity);
            } else if (cmdType == 1) {
                //delta of gps
                curGpsItemEntity = parseGpsDeltaRecord(preGpsItemEntity, cmdByte, byteBuffer);
                if (curGpsItemEntity != null) {
                    sportDataCollection.getGpsItemEntities().add(curGpsItemEntity);
                }
            } else if (cmdType == 2) {
                parseCompactFrequencyRecord(sportDataCollection, cmdByte, byteBuffer);
            } else if (cmdType == 3) {
                parseFrequencyRecord(sportDataCollection, cmdByte, byteBuffer);
            } else if (cmdType == 4) {
                parseStatusRecord(sportDataCollection, byteBuffer);
            } else {
                // unknown record type: skip its payload
                byte[] restBytes = new byte[7];
                byteBuffer.get(restBytes);
            }
            // The last GPS point carries over across non-GPS records, so a delta after frequency
            // or status records still builds on it. A skipped delta sets it to null, and later
            // deltas are dropped until the next start record.
            preGpsItemEntity = curGpsItemEntity;
        }
        ((Buffer) byteBuffer).clear();
        return sportDataCollection;
    }

    /**
     * Status 0 starts an activity, 1 and 2 add a status, 3 ends the activity,
     * 4 and 5 carry extra sport and activity data.
     */
    private static void parseStatusRecord(SportDataCollection sportDataCollection, ByteBuffer byteBuffer) {
        // The second byte holds the sub mode in its low nibble and the status in its high nibble;
        // for example, 0x31 is status 3 with sub mode 1.
        byte subModeByte = byteBuffer.get();
        int subModeIndex = subModeByte & 0x0F;
        int curStatus = (subModeByte & 0xFF) >>> 4;

        // All 30 extra bytes are consumed for every status so the stream stays aligned; each
        // status reads only the fields it needs from this copy.
        byte[] extraBytes = new byte[30];
        byteBuffer.get(extraBytes);
        ByteBuffer extraByteBuffer = ByteBuffer.wrap(extraBytes);
        extraByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        if (curStatus == 0) {
            ActivityEntity activityEntity = new ActivityEntity();
            // Start payload: 4-byte start time, metric flag byte, timezone byte, 4-byte lap
            // distance.
            activityEntity.setStartTimestampInSecond(extraByteBuffer.getInt() + 1388534400L);
            activityEntity.setMetricInch(extraByteBuffer.get() & 0xFF);
            // Casting back to byte keeps the sign, so 0xE0 reads as -32 quarter hours. The end
            // timezone starts out equal to the start timezone.
            activityEntity.setStartTimezoneIn15Minutes((byte) (0xFF & extraByteBuffer.get()));
            activityEntity.setEndTimezoneIn15Minutes(activityEntity.getStartTimezoneIn15Minutes());
            activityEntity.setLapDistanceInCm(extraByteBuffer.getInt());
            activityEntity.setSubMode(subModeIndex);
            activityEntity.setUuid(UuidUtils.randomId());
            Logger.infoAndRecord("DeviceSyncTask SportDataParserForDevice", "New activityEntity uuid=" + activityEntity.getUuid() + " startTimestamp=" + activityEntity.getStartTimestampInSecond());

            // A repeated start with the same start time as the current activity is ignored, which
            // keeps the existing entity and its statuses. The freshly drawn UUID is logged but
            // discarded.
            SportDataEntity prevSportDataEntity = sportDataCollection.getCurSportDataEntity();
            if (prevSportDataEntity != null
                    && prevSportDataEntity.getActivityEntity().getStartTimestampInSecond() == activityEntity.getStartTimestampInSecond()) {
                return;
            }
            // A start with a different time replaces the current activity. A replaced activity
            // that never got a saved end is not added to the result list.
            SportDataEntity sportDataEntity = new SportDataEntity().init(activityEntity);
            sportDataCollection.setCurSportDataEntity(sportDataEntity);

            SportDataEntity curSportDataEntity = sportDataCollection.getCurSportDataEntity();
            SportStatusEntity curSportStatusEntity = new SportStatusEntity();
            curSportStatusEntity.setTimestampInSecond(activityEntity.getStartTimestampInSecond());
            curSportStatusEntity.setSportStatus(curStatus);
            // The start itself is recorded as status 0 at the start time.
            curSportDataEntity.getSportStatusEntities().add(curSportStatusEntity);
        } else {
            SportDataEntity curSportDataEntity = sportDataCollection.getCurSportDataEntity();
            // Statuses after a start need a current activity; without one they are logged and
            // dropped.
            if (curSportDataEntity == null) {
                Logger.error("DeviceSyncTask SportDataParserForDevice", "No start status of sport. Drop status " + curStatus + " !");
                return;
            }
            ActivityEntity activityEntity = curSportDataEntity.getActivityEntity();
            if (curStatus == 3) {
                SportStatusEntity sportStatusEntity = new SportStatusEntity();
                sportStatusEntity.setTimestampInSecond(extraByteBuffer.getInt() + 1388534400L);
                sportStatusEntity.setSportStatus(curStatus);
                // The end payload is a 4-byte end time followed by a save flag. Only flag 1 keeps
                // the activity: it gets its end time and end status, is added to the result list,
                // and stays current afterwards. Any other flag drops it by clearing the current
                // activity.
                int saveFlag = extraByteBuffer.get() & 0xFF;
                Logger.infoAndRecord("DeviceSyncTask SportDataParserForDevice", "saveFlag=" + saveFlag);
                if (saveFlag == 1) {
                    activityEntity.setEndTimestampInSecond(sportStatusEntity.getTimestampInSecond());
                    curSportDataEntity.getSportStatusEntities().add(sportStatusEntity);
                    sportDataCollection.getSportDataEntities().add(curSportDataEntity);
                } else {
                    sportDataCollection.setCurSportDataEntity(null);
                }
                Logger.infoAndRecord("DeviceSyncTask SportDataParserForDevice", "End activityEntity uuid=" + activityEntity.getUuid() + " endTimestamp=" + activityEntity.getEndTimestampInSecond());
            } else if (curStatus == 1 || curStatus == 2) {
                SportStatusEntity curSportStatusEntity = new SportStatusEntity();
                // Statuses 1 and 2 append a timestamped entry. High-nibble values 6 to 15 match no
                // branch and are ignored.
                curSportStatusEntity.setTimestampInSecond(extraByteBuffer.getInt() + 1388534400L);
                curSportStatusEntity.setSportStatus(curStatus);
                curSportDataEntity.getSportStatusEntities().add(curSportStatusEntity);
            } else if (curStatus == 4) {
                parseSportExtra(subModeIndex, curSportDataEntity, extraByteBuffer);
            } else if (curStatus == 5) {
                parseActivityExtra(subModeIndex, activityEntity, extraByteBuffer);
            }
        }
    }

    private static void parseActivityExtra(int subModeIndex, ActivityEntity activityEntity, ByteBuffer byteBuffer) {
    }

    private static void parseSportExtra(int subModeIndex, SportDataEntity curSportDataEntity, ByteBuffer byteBuffer) {
    }

    /**
     * Maps a cadence type to the collection's current series of that kind. Types 5 to 7, which the
     * 3-bit field allows, give null.
     */
    private static FrequencyEntity getCurFrequency(SportDataCollection sportDataCollection, int cadenceType) {
        if (cadenceType == 0) {
            return sportDataCollection.getCurDynamicHeartRate();
        } else if (cadenceType == 1) {
            return sportDataCollection.getCurStepFrequency();
        } else if (cadenceType == 2) {
            return sportDataCollection.getCurStrokeFrequency();
        } else if (cadenceType == 3) {
            return sportDataCollection.getCurBicycleFrequency();
        } else if (cadenceType == 4) {
            return sportDataCollection.getCurTrustLevel();
        }
        return null;
    }

    /**
     * Registers a new frequency series in the list for its cadence type and makes it the target of
     * later continuation records. If the list already contains an equal entity, nothing changes,
     * including the current pointer, so continuation bytes keep going to the earlier series. Types
     * outside 0 to 4 are dropped.
     */
    private static void addFrequency(SportDataCollection sportDataCollection, FrequencyEntity frequencyEntity) {
        if (frequencyEntity == null) {
            return;
        }

        if (frequencyEntity.getCadenceType() == 0) {
            if (!sportDataCollection.getDynamicHeartRateEntities().contains(frequencyEntity)) {
                sportDataCollection.getDynamicHeartRateEntities().add(frequencyEntity);
                sportDataCollection.setCurDynamicHeartRate(frequencyEntity);
            }
        } else if (frequencyEntity.getCadenceType() == 1) {
            if (!sportDataCollection.getStepFrequencyEntities().contains(frequencyEntity)) {
                sportDataCollection.getStepFrequencyEntities().add(frequencyEntity);
                sportDataCollection.setCurStepFrequency(frequencyEntity);
            }
        } else if (frequencyEntity.getCadenceType() == 2) {
            if (!sportDataCollection.getStrokeFrequencyEntities().contains(frequencyEntity)) {
                sportDataCollection.getStrokeFrequencyEntities().add(frequencyEntity);
                sportDataCollection.setCurStrokeFrequency(frequencyEntity);
            }
        } else if (frequencyEntity.getCadenceType() == 3) {
            if (!sportDataCollection.getBicycleFrequencyEntities().contains(frequencyEntity)) {
                sportDataCollection.getBicycleFrequencyEntities().add(frequencyEntity);
                sportDataCollection.setCurBicycleFrequency(frequencyEntity);
            }
        } else if (frequencyEntity.getCadenceType() == 4) {
            if (!sportDataCollection.getTrustLevelEntities().contains(frequencyEntity)) {
                sportDataCollection.getTrustLevelEntities().add(frequencyEntity);
                sportDataCollection.setCurTrustLevel(frequencyEntity);
            }
        }
    }

    private static void parseFrequencyRecord(SportDataCollection sportDataCollection, byte cmdByte, ByteBuffer byteBuffer) {
        // Command byte bits: bit 7 is the new/continuation flag, bits 4 to 6 the cadence type,
        // bits 0 to 3 the record type. Example: 0x93 is a continuation (flag 1) of cadence type 1.
        int cadenceType = (cmdByte & 0x7F) >>> 4;
        // The item count byte is read in both branches to keep alignment, but only continuations
        // use it.
        int itemSize = byteBuffer.get() & 0xFF;
        int newOldFlag = (cmdByte & 0xFF) >>> 7;
        if (newOldFlag == 0) {
            FrequencyEntity frequencyEntity = new FrequencyEntity();
            frequencyEntity.setCadenceType(cadenceType);
            frequencyEntity.setTimestampInSecond(byteBuffer.getInt() + 1388534400L);
            // The header payload after the count is a 4-byte start time, a 1-byte interval and 9
            // unused bytes, 15 bytes in all.
            frequencyEntity.setIntervalInSecond((byteBuffer.get() & 0xFF));
            byteBuffer.get(new byte[9]);
            addFrequency(sportDataCollection, frequencyEntity);
        } else {
            byte[] temp = new byte[14];
            byteBuffer.get(temp);
            // For cadence type 4 the count is rounded up to whole groups of four; for example, 10
            // becomes (10 + 3) / 4 = 3 bytes. Every count is then capped at the 14 bytes read.
            if (cadenceType == 4) {
                itemSize = (itemSize + 3) / 4;
            }
            itemSize = Math.min(itemSize, temp.length);
            // The first itemSize bytes are appended to the current series' rates by building a
            // new, longer array. If no series of this type has started, the bytes are dropped.
            FrequencyEntity frequencyEntity = getCurFrequency(sportDataCollection, cadenceType);
            if (frequencyEntity != null) {
                byte[] srcBytes = frequencyEntity.getRates();
                if (srcBytes != null) {
                    byte[] newRates = new byte[srcBytes.length + itemSize];
                    System.arraycopy(srcBytes, 0, newRates, 0, srcBytes.length);
                    System.arraycopy(temp, 0, newRates, srcBytes.length, itemSize);
                    frequencyEntity.setRates(newRates);
                } else {
                    byte[] newRates = new byte[itemSize];
                    System.arraycopy(temp, 0, newRates, 0, itemSize);
                    frequencyEntity.setRates(newRates);
                }
            }
        }
    }

    /**
     * Uses the same command byte layout as the full record, but the payload is 7 bytes with no
     * item count. A header holds the start time, the interval and 2 unused bytes; a continuation
     * appends all 7 bytes to the current series of that type.
     */
    private static void parseCompactFrequencyRecord(SportDataCollection sportDataCollection, byte cmdByte, ByteBuffer byteBuffer) {
        int cadenceType = (cmdByte & 0x7F) >>> 4;
        int newOldFlag = (cmdByte & 0xFF) >>> 7;
        if (newOldFlag == 0) {
            FrequencyEntity frequencyEntity = new FrequencyEntity();
            frequencyEntity.setCadenceType(cadenceType);
            frequencyEntity.setTimestampInSecond(byteBuffer.getInt() + 1388534400L);
            frequencyEntity.setIntervalInSecond((byteBuffer.get() & 0xFF));
            byteBuffer.get(new byte[2]);
            addFrequency(sportDataCollection, frequencyEntity);
        } else {
            byte[] temp = new byte[7];
            byteBuffer.get(temp);
            FrequencyEntity frequencyEntity = getCurFrequency(sportDataCollection, cadenceType);
            if (frequencyEntity != null) {
                byte[] srcBytes = frequencyEntity.getRates();
                if (srcBytes != null) {
                    byte[] newRates = new byte[srcBytes.length + temp.length];
                    System.arraycopy(srcBytes, 0, newRates, 0, srcBytes.length);
                    System.arraycopy(temp, 0, newRates, srcBytes.length, temp.length);
                    frequencyEntity.setRates(newRates);
                } else {
                    frequencyEntity.setRates(temp);
                }
            }
        }
    }

    /**
     * Reads an absolute point: speed byte, longitude and latitude as signed 4-byte micro-degrees,
     * altitude as signed 2-byte meters, then a 4-byte timestamp. Example: longitude 116397128
     * becomes 116.397128 degrees.
     */
    private static GpsItemEntity parseGpsStartRecord(byte cmdByte, ByteBuffer byteBuffer) {
        //speed
        byte speedByte = byteBuffer.get();
        float speedInMeterPerSecond = decodeSpeed(cmdByte, speedByte);
        //longitude
        double longitude = byteBuffer.getInt();
        //latitude
        double latitude = byteBuffer.getInt();
        //altitude
        double altitude = byteBuffer.getShort();
        //timestamp
        long timestamp = byteBuffer.getInt() + 1388534400L;

        GpsItemEntity gpsItemEntity = new GpsItemEntity();
        gpsItemEntity.setTimestampInSecond(timestamp);
        gpsItemEntity.setLatitudeInDegree(latitude / 1e6d);
        gpsItemEntity.setLongitudeInDegree(longitude / 1e6d);
        gpsItemEntity.setAltitudeInMeter(altitude);
        gpsItemEntity.setSpeedInMeterPerSecond(speedInMeterPerSecond);
        return gpsItemEntity;
    }

    /**
     * Each delta field is added to the previous point. Longitude and latitude are signed 2-byte
     * micro-degree steps, altitude is a signed byte in meters, and time is a signed byte in
     * seconds (-128 to 127). Example: previous longitude 116.397128 plus delta 250 gives
     * 116.397378.
     */
    private static GpsItemEntity parseGpsDeltaRecord(GpsItemEntity preGpsItemEntity, byte cmdByte, ByteBuffer byteBuffer) {
        if (preGpsItemEntity == null) {
            // no start record to add the delta to: skip the record
            byteBuffer.get(new byte[7]);
            return null;
        }
        //speed
        byte speedByte = byteBuffer.get();
        float speedInMeterPerSecond = decodeSpeed(cmdByte, speedByte);
        //longitude
        double longitude = byteBuffer.getShort();
        // The previous point is scaled back to micro-degrees so the delta is added in the same
        // unit.
        longitude += preGpsItemEntity.getLongitudeInDegree() * 1e6;
        //latitude
        double latitude = byteBuffer.getShort();
        latitude += preGpsItemEntity.getLatitudeInDegree() * 1e6;
        //altitude
        double altitude = byteBuffer.get();
        altitude += preGpsItemEntity.getAltitudeInMeter();
        //timestamp
        long timestamp = byteBuffer.get();
        timestamp += preGpsItemEntity.getTimestampInSecond();

        GpsItemEntity gpsItemEntity = new GpsItemEntity();
        gpsItemEntity.setTimestampInSecond(timestamp);
        gpsItemEntity.setLatitudeInDegree(latitude / 1e6d);
        gpsItemEntity.setLongitudeInDegree(longitude / 1e6d);
        gpsItemEntity.setAltitudeInMeter(altitude);
        gpsItemEntity.setSpeedInMeterPerSecond(speedInMeterPerSecond);
        return gpsItemEntity;
    }

    /**
     * Speed is an 11-bit value: the command byte's high nibble gives the low 4 bits and the speed
     * byte's low 7 bits give the high 7 bits, so it ranges from 0 to 2047. Speed byte bit 7 picks
     * the scale: dividing by 360 treats one unit as 0.01 km/h, and dividing by 36 treats it as 0.1
     * km/h. Example: command 0x30 and speed byte 0x05 give 3 + 5 * 16 = 83, and 83 / 360 ≈ 0.23
     * m/s.
     */
    protected static float decodeSpeed(byte cmdByte, byte speedByte) {
        int speedInt = (cmdByte & 0xFF) >>> 4;
        speedInt += (speedByte & 0x7F) * 16;
        float speedComp;
        if (((speedByte & 0xFF) >>> 7) == 0) {
            speedComp = speedInt / 360f;
        } else {
            speedComp = speedInt / 36f;
        }
        return speedComp;
    }
}

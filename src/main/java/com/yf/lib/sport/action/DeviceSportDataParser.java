/*
 * Turns a raw byte buffer into stored sport records and reports the outcome as an RxJava Function
 * result. In device mode the buffer is split into blocks, and each block is unpacked and
 * converted. shouldSkip filters out short or empty activities, and the rest are saved as an
 * activity record plus a raw block, followed by one NewSportDataRecord event. Otherwise the buffer
 * is parsed as a whole collection, and its GPS, heart-rate and trust-level entries are stored as
 * blocks. apply returns true for empty input or success, and false when an exception is caught.
 */
package com.yf.lib.sport.action;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.FrequencyPackage;
import com.yf.lib.sport.algorithms.datapackage.GpsPackage;
import com.yf.lib.sport.algorithms.datapackage.SportDataPackage;
import com.yf.lib.sport.algorithms.dataparser.SportDataParser2;
import com.yf.lib.sport.algorithms.dataparser.W4DataConverter;
import com.yf.lib.sport.core.db.SportDaoManager;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.event.NewSportDataRecord;
import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.lib.w4.sport.W4SportDataEntity;
import com.yf.lib.w4.sport.W4SportDataPackage;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Device sport data parser.
 */

public class DeviceSportDataParser implements Function<byte[], Boolean> {
    /**
     * Starts true and nothing in this class changes it, so non-device input always takes the
     * collection branch.
     */
    private boolean parseOnDevice = true;
    private boolean fromDevice = false;
    private String blockSource = "";
    /**
     * Never set in this class, so in device mode every entity with a non-null block is stored.
     */
    private boolean skipSave = false;
    private boolean saveSportData = true;

    /**
     * Defaults to collection parsing (not device mode), with sport data images saved.
     */
    public DeviceSportDataParser() {
    }

    public DeviceSportDataParser(boolean fromDevice, boolean saveSportData) {
        this.fromDevice = fromDevice;
        this.saveSportData = saveSportData;
    }

    @Override
    public Boolean apply(byte[] data) {
        // Null or empty input counts as success, and nothing is stored.
        if (data == null || data.length == 0) return true;

        try {
            if (fromDevice) {
                List<byte[]> bufferList = W4Parser.parseSportDataBlocksFormDevice(data, blockSource);
                List<W4SportDataEntity> w4SportDataEntities = new ArrayList<>();
                // Keeps entities in block order, so index i below pairs each entity with its own
                // raw buffer.
                for (byte[] buffer : bufferList) {
                    W4SportDataEntity w4SportDataEntity = W4SportDataPackage.unpack(buffer, 0, buffer.length, null);
                    w4SportDataEntities.add(w4SportDataEntity);
                }

                Logger.infoAndRecord("DeviceSyncTask ParseSport", "w4SportDataEntities=" + w4SportDataEntities.size());
                boolean hasNewRecord = false;
                for (int i = 0; i <= w4SportDataEntities.size() - 1; i++) {
                    W4SportDataEntity w4SportDataEntity = w4SportDataEntities.get(i);
                    // A skipped entry stores nothing and does not set hasNewRecord.
                    if (shouldSkip(w4SportDataEntity.getActivityEntity())) continue;
                    SportDataEntity sportDataEntity = W4DataConverter.convertSportData(w4SportDataEntity);
                    // 缓存运动数据
                    BlockEntity gpsBlock = SportDataPackage.buildBlock(sportDataEntity, bufferList.get(i));
                    Logger.infoAndRecord("DeviceSyncTask ParseSport", "Sport activity=" + sportDataEntity.getActivityEntity());
                    if (gpsBlock != null) {
                        Logger.infoAndRecord("DeviceSyncTask ParseSport", "Sport blockEntity=" + gpsBlock.getBlock().length);
                        if(!skipSave){
                            //存库
                            SportDaoManager.getSportDataDao().replaceRecord(sportDataEntity.getActivityEntity(), false);

                            try {
                                // A failure while saving the image is logged and does not stop the
                                // record or its block from being stored.
                                if (saveSportData) SportDataPackage.saveSportDataImage(sportDataEntity);
                            }catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                Logger.errorAndRecord("DeviceSyncTask ParseSport", e.getMessage());
                            }
                            SportDaoManager.getBlockDao().insert(gpsBlock);
                        }
                    }
                    // Set for every entity that passed shouldSkip, whether or not anything was
                    // saved.
                    hasNewRecord = true;
                }
                // 此次有新增记录
                if (hasNewRecord) {
                    // Posted once per call, after all entities are handled, rather than once per
                    // record.
                    NewSportDataRecord newSportDataEvent = new NewSportDataRecord();
                    BusProvider.getBus().post(newSportDataEvent);
                }
            } else if (parseOnDevice) {
                // A null collection from the parser makes saveCollection throw, and the catch
                // below turns that into false.
                saveCollection(SportDataParser2.parseSportData(data, 0, data.length));
            }
            return true;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            Logger.errorAndRecord("DeviceSyncTask ParseSport", e.getMessage());
        }
        return false;
    }

    /**
     * Each list is optional. A null list is skipped, and the three kinds are inserted
     * independently of one another.
     */
    private void saveCollection(SportDataCollection sportDataCollection) {
        if (sportDataCollection.getGpsItemEntities() != null) {
            SportDaoManager.getBlockDao().insertAll(GpsPackage.toBlocks(sportDataCollection.getGpsItemEntities()));
        }
        if (sportDataCollection.getDynamicHeartRateEntities() != null) {
            SportDaoManager.getBlockDao().insertAll(FrequencyPackage.toBlocks(sportDataCollection.getDynamicHeartRateEntities()));
        }
        if (sportDataCollection.getTrustLevelEntities() != null) {
            SportDaoManager.getBlockDao().insertAll(FrequencyPackage.toBlocks(sportDataCollection.getTrustLevelEntities()));
        }
    }

    /**
     * Mode 10 with sub-mode 1 needs at least 60 seconds, other mode-10 sub-modes need at least one
     * lap, and mode 12 needs at least one group. Every other mode needs at least 120 seconds from
     * start to end: start 1000 and end 1100 gives 100 s, so that entry is skipped.
     */
    private boolean shouldSkip(W4ActivityEntity activityEntity) {
        if (activityEntity.getMode() == 10) {
            if (activityEntity.getSubMode() == 1) {
                if (activityEntity.getSportDurationInSecond() < 60) return true;
            } else if (activityEntity.getLapCount() <= 0) {
                return true;
            }
        } else if (activityEntity.getMode() == 12) {
            if (activityEntity.getGroupCount() < 1) return true;
        } else {
            if (durationInSecond(activityEntity) < 120) return true;
        }
        return false;
    }

    private int durationInSecond(W4ActivityEntity activityEntity) {
        // Plain end minus start, truncated to int. An end before the start gives a negative value,
        // which leads to a skip.
        return (int) (activityEntity.getEndTimestampInSecond() - activityEntity.getStartTimestampInSecond());
    }
}

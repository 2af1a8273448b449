/*
 * Holds one activity's decoded sport data: a summary activity entity plus separate sample lists
 * for track points, laps, heart rate, step frequency, status changes, trust level, speed,
 * altitude, calories, per-minute steps, swim laps and stroke rate. W4SportDataPackage.unpack
 * creates one, stamps the protocol version first, and fills each list from the block type that
 * matches it. Its pack reads only the activity, lap, GPS, heart-rate, trust-level, step-frequency
 * and status members back into blocks. A list starts null and stays null unless its block type was
 * present, so readers must check for null. Setters store the given list reference as is.
 */
package com.yf.lib.w4.sport;

import java.util.List;

public class W4SportDataEntity {

    /**
     * Packed only when non-empty, through ItemGpsPackage.pack, which can return several blocks.
     */
    private List<W4GpsEntity> gpsItemEntities;
    /**
     * Set from a lap block, a circle-speed block or a swim-lap block; among the first two the one
     * met last in the stream wins, and the swim-lap result is applied after both. Packed only
     * alongside a valid activity entity.
     */
    private List<W4LapSpeedEntity> lapSpeedEntities;
    /**
     * Filled from YFSportDataTypeCadenceHeart blocks and packed back under the same type, but only
     * when non-empty.
     */
    private List<W4FrequencyEntity> dynamicHeartRateEntities;// 动态心率
    /**
     * Unlike heart rate, pack writes this list whenever it is non-null, even if it is empty.
     */
    private List<W4FrequencyEntity> stepFreqEntities;//步频
    /**
     * Decoded from YFSportDataTypePauseInfo blocks.
     */
    private List<W4SportStatusEntity> sportStatusEntities;
    /**
     * Paired with YFSportDataTypeTrustLevelHeart in both directions; packing skips it when null or
     * empty.
     */
    private List<W4FrequencyEntity> trustLevelEntities;//trust level
    /**
     * Taken from the summary block when present, otherwise from the fallback entity given to
     * unpack, and possibly replaced by a decoded swim summary.
     */
    private W4ActivityEntity activityEntity;
    //骑行的配速
    private List<W4FrequencyEntity> speedInKMPer100hEntities;
    /**
     * Filled from YFSportDataTypeCadenceAltitude blocks.
     */
    private List<W4FrequencyEntity> altitudeInMeterEntities;// Gps高度集合

    /**
     * Filled from YFSportDataTypeCadenceCalories blocks; pack does not write it.
     */
    private List<W4FrequencyEntity> caloriesEntities;//卡路里集合
    /**
     * One unsigned 16-bit value per minute, as read by unpackWeloopStepInMinute.
     */
    private List<Integer> spmEntities; //we-loop 分钟步频
    private List<W4SwimLapInfo> swimLapItemEntities; //we-loop 自由泳每个泳池的数据
    /**
     * Set by unpack from W4Parser.getVersionCode() before any block is read.
     */
    private long versionCode;//协议版本号
    /**
     * Filled from YFSportDataTypeSwimStrkRate blocks.
     */
    private List<W4FrequencyEntity> swimStrkRateEntities;
    /**
     * Filled only from YFSportDataTypeCadencePace blocks.
     */
    public List<W4FrequencyEntity> getSpeedInKMPer100hEntities() {
        return speedInKMPer100hEntities;
    }

    public void setSpeedInKMPer100hEntities(List<W4FrequencyEntity> speedArrEntities) {
        this.speedInKMPer100hEntities = speedArrEntities;
    }

    public List<W4FrequencyEntity> getAltitudeInMeterEntities() {
        return altitudeInMeterEntities;
    }

    public void setAltitudeInMeterEntities(List<W4FrequencyEntity> altitudeMetersArr) {
        this.altitudeInMeterEntities = altitudeMetersArr;
    }

    public W4ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(W4ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    public List<W4GpsEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public void setGpsItemEntities(List<W4GpsEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<W4FrequencyEntity> getDynamicHeartRateEntities() {
        return dynamicHeartRateEntities;
    }

    public void setDynamicHeartRateEntities(List<W4FrequencyEntity> dynamicHeartRateEntities) {
        this.dynamicHeartRateEntities = dynamicHeartRateEntities;
    }

    public List<W4FrequencyEntity> getStepFreqEntities() {
        return stepFreqEntities;
    }

    public void setStepFreqEntities(List<W4FrequencyEntity> stepFreqEntities) {
        this.stepFreqEntities = stepFreqEntities;
    }

    public List<W4SportStatusEntity> getSportStatusEntities() {
        return sportStatusEntities;
    }

    public void setSportStatusEntities(List<W4SportStatusEntity> sportStatusEntities) {
        this.sportStatusEntities = sportStatusEntities;
    }

    public List<W4FrequencyEntity> getTrustLevelEntities() {
        return trustLevelEntities;
    }

    public void setTrustLevelEntities(List<W4FrequencyEntity> trustLevelEntities) {
        this.trustLevelEntities = trustLevelEntities;
    }

    public List<W4LapSpeedEntity> getLapSpeedEntities() {
        return lapSpeedEntities;
    }

    public void setLapSpeedEntities(List<W4LapSpeedEntity> lapSpeedEntities) {
        this.lapSpeedEntities = lapSpeedEntities;
    }

    public List<Integer> getSpmEntities() {
        return spmEntities;
    }

    public void setSpmEntities(List<Integer> spmEntities) {
        this.spmEntities = spmEntities;
    }

    public void setSwimLapItemEntities(List<W4SwimLapInfo> swimLapItemEntities) {
        this.swimLapItemEntities = swimLapItemEntities;
    }

    public List<W4SwimLapInfo> getSwimLapItemEntities() {
        return swimLapItemEntities;
    }

    public List<W4FrequencyEntity> getCaloriesEntities() {
        return caloriesEntities;
    }

    public void setCaloriesEntities(List<W4FrequencyEntity> caloriesEntities) {
        this.caloriesEntities = caloriesEntities;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long protocolVersion) {
        this.versionCode = protocolVersion;
    }


    public List<W4FrequencyEntity> getSwimStrkRateEntities() {
        return swimStrkRateEntities;
    }

    public void setSwimStrkRateEntities(List<W4FrequencyEntity> swimStrkRateEntities) {
        this.swimStrkRateEntities = swimStrkRateEntities;
    }

    /**
     * Prints only the first seven fields; speed, altitude, calories, per-minute steps, swim laps,
     * stroke rate and version are left out of the text.
     */
    @Override
    public String toString() {
        return "W4SportDataEntity{" +
                "gpsItemEntities=" + gpsItemEntities +
                ", lapSpeedEntities=" + lapSpeedEntities +
                ", dynamicHeartRateEntities=" + dynamicHeartRateEntities +
                ", stepFreqEntities=" + stepFreqEntities +
                ", sportStatusEntities=" + sportStatusEntities +
                ", trustLevelEntities=" + trustLevelEntities +
                ", activityEntity=" + activityEntity +
                '}';
    }
}

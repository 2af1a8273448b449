/*
 * Holds the summary of one recorded activity as plain fields with getters and setters, and can be
 * both Java-serialized and converted through Gson. Setting the start or end timestamp also
 * rewrites the matching formatted time string, so those strings follow the timestamp setters
 * unless they are set again afterwards. Per-lap speed data is stored as one text field and
 * converted to and from LapSpeedEntity lists, four integers per lap. The constructor creates an
 * Extension that the floors and anaerobic methods write through to. Equality and hashing use only
 * the uuid, and toString is built from the Gson tree.
 */
package com.yf.lib.sport.entities.daily;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.yf.lib.time.BytesUtil;
import com.yf.lib.util.DateUtils;
import com.yf.lib.util.gson.IsGson;
import com.yf.lib.util.gson.UglyJsonDeserializer;
import com.yf.lib.util.gson.GsonFactory;

import java.io.Serializable;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运动数据实体
 */
public class ActivityEntity extends IsGson implements Serializable {
    /**
     * Instance constant, not static, used as the starting value of the start, end, last and
     * current timezone fields; each keeps it until its setter is called.
     */
    public final int DEFAULT_TIME_ZONE = 53;
    protected String uuid;
    private String deviceName;
    /**
     * Overwritten by setStartTimestampInSecond; setting this string directly does not change
     * startTimestamp.
     */
    protected String startTimeStr;
    /**
     * Overwritten by setEndTimestampInSecond; setting this string directly does not change
     * endTimestamp.
     */
    protected String endTimeStr;
    /**
     * Stays 0 until set, and isValid treats any value not above 0 as an invalid entity.
     */
    protected long startTimestamp;
    protected long endTimestamp;
    protected int pace;
    protected String locusInfo;
    protected String graphValue;
    protected float distance;
    /**
     * Starts true, so an entity is marked full unless setFullData(false) is called.
     */
    protected boolean isFullData = true;

    protected int mode;
    protected int dsTimes;
    protected int lsTimes;
    protected int wakeNum;
    protected int wakeTimes;
    protected int stepCount;
    protected int calorie;
    protected String runDetailUrl;


    /**
     * Text form of the lap array, four integers per lap; setW4LapSpeedList writes it and
     * getW4LapSpeedList parses it.
     */
    protected String w4LapSpeed;
    private int startTimezone = DEFAULT_TIME_ZONE;
    private int endTimezone = DEFAULT_TIME_ZONE;
    private boolean isDispZone = false;
    /**
     * Deserialized through UglyJsonDeserializer; it can still become null through setExtension or
     * JSON input, which hasExtension reports.
     */
    @JsonAdapter(UglyJsonDeserializer.class)
    private com.yf.lib.sport.entities.daily.Extension extension;
    /**
     * Bitmap is not Serializable, so this field is transient and left out of serialization.
     */
    private transient Bitmap thumbnail;
    private int lastTimezone = DEFAULT_TIME_ZONE;
    private int curTimezone = DEFAULT_TIME_ZONE;
    /**
     * Read and written only through getWeLoopDayInYyyyMmDd and setWeLoopDayInYyyyMmDd, with no
     * conversion in either direction.
     */
    private long happenDate;

    /**
     * Null-safe check: a null entity or one whose start timestamp was never set above 0 is
     * invalid.
     */
    public static boolean isValid(ActivityEntity entity) {
        return entity != null && entity.startTimestamp > 0;
    }

    private int avgPower;
    private int avgCadence;
    private int avgHeartRatePerMin;
    private int hrmVo2max;

    private int lapCount;
    private int metricInch;

    private int sportDurationInSecond;
    private int strokeCount;
    private int avgStepLength;
    private int maxSpeed;
    private int avgSpeed;
    private int maxPace;
    private int avgPace;
    private int maxHeartRate;
    private int minHeartRate;

    private int lapDistanceInCm;
    private int elevationInMeter;
    private int declineInMeter;
    private float poolLengthInMeter;
    private byte version;
    private long labelId;
    private boolean isPoolLengthInFt = false;
    /**
     * Starts at -1, so the subMode test in isOutSport fails until a subMode is set.
     */
    private int subMode = -1;
    private int maxCadence;
    private int maxStrkRateLength;
    private int avgStrkRateLength;
    private int maxSwolfLength;
    private int avgSwolfLength;

    private int poseType;
    private String swimLapsBuffer;
    private String swimSummaryBuffer;

    public int getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getAvgHeartRatePerMin() {
        return avgHeartRatePerMin;
    }

    public void setAvgHeartRatePerMin(int avgHeartRatePerMin) {
        this.avgHeartRatePerMin = avgHeartRatePerMin;
    }

    public int getHrmVo2max() {
        return hrmVo2max;
    }

    public void setHrmVo2max(int hrmVo2max) {
        this.hrmVo2max = hrmVo2max;
    }

    public int getLapCount() {
        return lapCount;
    }

    public void setLapCount(int lapCount) {
        this.lapCount = lapCount;
    }

    public int getSportDurationInSecond() {
        return sportDurationInSecond;
    }

    public void setSportDurationInSecond(int sportDurationInSecond) {
        this.sportDurationInSecond = sportDurationInSecond;
    }

    public int getLapDistanceInCm() {
        return lapDistanceInCm;
    }

    public void setLapDistanceInCm(int lapDistanceInCm) {
        this.lapDistanceInCm = lapDistanceInCm;
    }

    public int getMetricInch() {
        return metricInch;
    }

    public void setMetricInch(int metricInch) {
        this.metricInch = metricInch;
    }

    public int getElevationInMeter() {
        return elevationInMeter;
    }

    public void setElevationInMeter(int elevationInMeter) {
        this.elevationInMeter = elevationInMeter;
    }

    public int getDeclineInMeter() {
        return declineInMeter;
    }

    public void setDeclineInMeter(int declineInMeter) {
        this.declineInMeter = declineInMeter;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public float getPoolLengthInMeter() {
        return poolLengthInMeter;
    }

    public void setPoolLengthInMeter(float poolLengthInMeter) {
        this.poolLengthInMeter = poolLengthInMeter;
    }

    public String getW4LapSpeed() {
        return w4LapSpeed;
    }

    public void setW4LapSpeed(String w4LapSpeed) {
        this.w4LapSpeed = w4LapSpeed;
    }

    /**
     * 每 4 个整数为一圈：距离、时长、累计距离、累计时长
     */
    public List<LapSpeedEntity> getW4LapSpeedList() {
        // Returns null, not an empty list, when the text is absent or yields no integers, so
        // callers must check for null.
        int[] array = BytesUtil.parseIntegers(w4LapSpeed);
        if (array == null || array.length <= 0) {
            return null;
        }
        // For example, 10 parsed integers give two laps from indexes 0 to 7, and the last two
        // values are dropped.
        List<LapSpeedEntity> list = new ArrayList<>();
        // Lap i reads indexes 4i to 4i+3, so the loop count is the array length divided by four,
        // rounded down.
        for (int i = 0; i * 4 + 3 < array.length; i++) {
            LapSpeedEntity lapSpeedData = new LapSpeedEntity();
            // Field order inside each group of four must match the order setW4LapSpeedList writes.
            lapSpeedData.setDistanceInCm(array[i * 4]);
            lapSpeedData.setDurationInSecond(array[i * 4 + 1]);
            lapSpeedData.setCurTotalDistanceInCm(array[i * 4 + 2]);
            lapSpeedData.setCurTotalDurationInSecond(array[i * 4 + 3]);
            list.add(lapSpeedData);
        }
        return list;
    }

    public void setW4LapSpeedList(List<LapSpeedEntity> list) {
        // A null or empty list returns early and leaves any earlier w4LapSpeed text unchanged
        // rather than clearing it.
        if (list == null || list.size() <= 0) {
            return;
        }
        // Sized exactly four slots per lap, so the backing array holds no unused zeros when it is
        // turned into text.
        IntBuffer t2 = IntBuffer.allocate(list.size() * 4);
        for (LapSpeedEntity info : list) {
            t2.put(info.getDistanceInCm());
            t2.put(info.getDurationInSecond());
            t2.put(info.getCurTotalDistanceInCm());
            t2.put(info.getCurTotalDurationInSecond());
        }
        // Arrays.toString gives text such as "[100, 30, 100, 30]" for one lap, and that text is
        // what getW4LapSpeedList hands to BytesUtil.parseIntegers.
        this.w4LapSpeed = Arrays.toString(t2.array());
    }

    public int getCurTimezoneIn15Minutes() {
        return curTimezone;
    }

    public void setCurTimezoneIn15Minutes(int curTimezone) {
        this.curTimezone = curTimezone;
    }

    public int getLastTimezoneIn15Minutes() {
        return lastTimezone;
    }

    public void setLastTimezoneIn15Minutes(int timezoneInQuarterHour) {
        this.lastTimezone = timezoneInQuarterHour;
    }

    public boolean isDispZone() {
        return isDispZone;
    }

    public void setDispZone(boolean dispZone) {
        isDispZone = dispZone;
    }

    public long getWeLoopDayInYyyyMmDd() {
        return happenDate;
    }

    public void setWeLoopDayInYyyyMmDd(long day) {
        this.happenDate = day;
    }

    public boolean isFullData() {
        return isFullData;
    }

    public void setFullData(boolean isFullData) {
        this.isFullData = isFullData;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * equals and hashCode depend on uuid, so changing it while the entity sits in a hash-based
     * collection leaves it stored under the old hash.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public int getPaceInsSecondPerKm() {
        return pace;
    }

    public void setPaceInsSecondPerKm(int pace) {
        this.pace = pace;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDsTimesInSecond() {
        return dsTimes;
    }

    public void setDsTimesInSecond(int dsTimes) {
        this.dsTimes = dsTimes;
    }

    public int getLsTimesInSecond() {
        return lsTimes;
    }

    public void setLsTimesInSecond(int lsTimes) {
        this.lsTimes = lsTimes;
    }

    public int getWakeNum() {
        return wakeNum;
    }

    public void setWakeNum(int wakeNum) {
        this.wakeNum = wakeNum;
    }

    public int getWakeTimesInSecond() {
        return wakeTimes;
    }

    public void setWakeTimesInSecond(int wakeTimes) {
        this.wakeTimes = wakeTimes;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getCalorieInSmallCal() {
        return calorie;
    }

    public void setCalorieInSmallCal(int calorie) {
        this.calorie = calorie;
    }

    public float getDistanceInMeter() {
        return distance;
    }

    public void setDistanceInMeter(float distance) {
        this.distance = distance;
    }

    public String getLocusInfo() {
        return locusInfo;
    }

    public void setLocusInfo(String locusInfo) {
        this.locusInfo = locusInfo;
    }

    public String getGraphValue() {
        return graphValue;
    }

    public void setGraphValue(String graphValue) {
        this.graphValue = graphValue;
    }

    /**
     * 运动开始时间
     * @return
     */
    public long getStartTimestampInSecond() {
        return startTimestamp;
    }

    public void setStartTimestampInSecond(long startTimestamp) {
        this.startTimestamp = startTimestamp;
        // Formats with the pattern yyyy-MM-dd HH:mm, replacing any value given earlier to
        // setStartTimeStr.
        startTimeStr = DateUtils.formatTimestamp("yyyy-MM-dd HH:mm", startTimestamp);
    }

    /**
     * 运动结束时间
     * @return
     */
    public long getEndTimestampInSecond() {
        return endTimestamp;
    }

    public void setEndTimestampInSecond(long endTimestamp) {
        this.endTimestamp = endTimestamp;
        // Same formatting as the start setter, replacing any earlier setEndTimeStr value.
        endTimeStr = DateUtils.formatTimestamp("yyyy-MM-dd HH:mm", endTimestamp);
    }

    public int getDurationInSecond() {
        // Derived from the two timestamps, not from sportDurationInSecond; for example start 1000
        // and end 1600 give 600, and an end left at 0 gives a negative result.
        return (int) (endTimestamp - startTimestamp);
    }

    public int getStartTimezoneIn15Minutes() {
        return startTimezone;
    }

    public void setStartTimezoneIn15Minutes(int startTimezone) {
        this.startTimezone = startTimezone;
    }

    public int getEndTimezoneIn15Minutes() {
        return endTimezone;
    }

    public void setEndTimezoneIn15Minutes(int endTimezone) {
        this.endTimezone = endTimezone;
    }

    public String getRunDetailUrl() {
        // A null URL is returned as an empty string, so callers never get null here.
        if (runDetailUrl == null) {
            return "";
        }
        return runDetailUrl;
    }

    public void setRunDetailUrl(String runDetailUrl) {
        this.runDetailUrl = runDetailUrl;
    }

    public int getPoseType() {
        return poseType;
    }

    public void setPoseType(int poseType) {
        this.poseType = poseType;
    }

    public boolean isPoolLengthInFt() {
        return isPoolLengthInFt;
    }

    public void setPoolLengthInFt(boolean poolLengthInFt) {
        isPoolLengthInFt = poolLengthInFt;
    }

    public int getSubMode() {
        return subMode;
    }

    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public int getAvgStepLength() {
        return avgStepLength;
    }

    public void setAvgStepLength(int avgStepLength) {
        this.avgStepLength = avgStepLength;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public int getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(int maxPace) {
        this.maxPace = maxPace;
    }

    public int getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(int avgPace) {
        this.avgPace = avgPace;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getMaxStrkRateLength() {
        return maxStrkRateLength;
    }

    public void setMaxStrkRateLength(int maxStrkRateLength) {
        this.maxStrkRateLength = maxStrkRateLength;
    }

    public int getAvgStrkRateLength() {
        return avgStrkRateLength;
    }

    public void setAvgStrkRateLength(int avgStrkRateLength) {
        this.avgStrkRateLength = avgStrkRateLength;
    }

    public int getMaxSwolfLength() {
        return maxSwolfLength;
    }

    public void setMaxSwolfLength(int maxSwolfLength) {
        this.maxSwolfLength = maxSwolfLength;
    }

    public int getAvgSwolfLength() {
        return avgSwolfLength;
    }

    public void setAvgSwolfLength(int avgSwolfLength) {
        this.avgSwolfLength = avgSwolfLength;
    }

    public String getSwimLapsBuffer() {
        return swimLapsBuffer;
    }

    public void setSwimLapsBuffer(String swimLapsBuffer) {
        this.swimLapsBuffer = swimLapsBuffer;
    }

    public String getSwimSummaryBuffer() {
        return swimSummaryBuffer;
    }

    public void setSwimSummaryBuffer(String swimSummaryBuffer) {
        this.swimSummaryBuffer = swimSummaryBuffer;
    }

    public boolean hasExtension() {
        return extension != null;
    }

    public Extension getExtension() {
        return extension;
    }

    /**
     * Writes the four values into extension; this needs a non-null extension and throws
     * NullPointerException after setExtension(null).
     */
    public void setAnaerobicEntity(int typeCount, int groupCount, int maxHeartRate, int trainingTimeInSecond) {
        extension.setTypeCount(typeCount);
        extension.setGroupCount(groupCount);
        extension.setMaxHeartRate(maxHeartRate);
        extension.setTrainingTime(trainingTimeInSecond);
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public void setFloors(int floors) {
        // Needs a non-null extension, as setAnaerobicEntity does.
        extension.setFloors(floors);
    }

    public int getFloors() {
        // Reads from extension and throws NullPointerException when it is null; hasExtension can
        // be checked first.
        return extension.getFloors();
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ActivityEntity() {
        // A new entity always starts with an Extension, so the write-through methods work before
        // any setExtension call.
        extension = new Extension();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActivityEntity) {
            ActivityEntity entity = (ActivityEntity) obj;
            // True only when both uuids are non-null and equal; whenever either uuid is null the
            // result is false.
            if (entity.getUuid() != null && uuid != null &&
                    entity.getUuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: entities with the same uuid get the same hash, and a null uuid
        // hashes to 0.
        return uuid == null ? 0 : uuid.hashCode();
    }

    @Override
    public String toString() {
        // Builds the JSON tree with the shared Gson from GsonFactory, so the output follows that
        // Gson's field rules.
        JsonObject jsonObject = (JsonObject) GsonFactory.createGson().toJsonTree(this);
        if (getUuid() != null) {
            // addProperty replaces any value already in the tree under this name, so uuid appears
            // whenever it is non-null.
            jsonObject.addProperty("uuid", getUuid());
        }
        if (getDeviceName() != null) {
            jsonObject.addProperty("deviceName", getDeviceName());
        }
        return jsonObject.toString();
    }


    public boolean isOutSport() {
        // True when either mode is 9 or subMode is 1; either condition alone is enough.
        return mode == 9
                || subMode == 1;
    }

}

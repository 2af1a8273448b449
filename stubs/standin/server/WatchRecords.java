// Stand-in for the app's server (its reading of the watch's raw records): a raw block of the
// watch's set 5, read with the maker's parser library, made into the day records the server keeps.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yf.lib.w4.sport.W4HeartRate;
import com.yf.lib.w4.sport.W4Label;
import com.yf.lib.w4.sport.W4Minute;
import com.yf.lib.w4.sport.W4ParseResult;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.lib.w4.sport.W4PersonInfo;
import com.yf.lib.w4.sport.W4SleepCurveItem;
import com.yf.lib.w4.sport.W4WeLoopDay;

import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The watch's days become daily gains (their minutes summed, with the steps of each hour), its
 * labels activities under a uuid of the server's (a sleep with its stages: minutes from the start
 * and stage, in pairs), and its heart-rate readings heart rates.
 */
final class WatchRecords {

    private WatchRecords() {
    }

    /**
     * {"dailyGain":[...],"activity":[...],"heartRates":[...]} of the block, the days against the
     * user's step goal, or null when it isn't the watch's set 5 (it has no parse status).
     */
    static JsonObject decode(byte[] block, int goal) {
        W4ParseResult result;
        try {
            result = W4Parser.parse(null, block, new W4PersonInfo());
        } catch (BufferUnderflowException e) {
            return null;
        }
        if (result.status == null) {
            return null;
        }
        JsonArray gains = new JsonArray();
        for (W4WeLoopDay day : result.w4WeLoopDays) {
            int[] stepInHour = new int[24];
            int steps = 0;
            int calorie = 0;
            long distanceInCm = 0;
            for (W4Minute minute : result.minutes) {
                if (minute.weloopDayInYyyyMmDd == day.weloopDayInYyyyMmDd) {
                    steps += minute.step;
                    calorie += minute.calorieInSmall;
                    distanceInCm += minute.distanceInCm;
                    stepInHour[(int) Math.min(23, Math.max(0, (minute.timestampInSecond - day.startTimestampInSecond) / 3600))] += minute.step;
                }
            }
            JsonObject gain = new JsonObject();
            gain.addProperty("happenDate", day.startTimestampInSecond);
            gain.addProperty("stepCount", steps);
            gain.addProperty("calorie", calorie);
            gain.addProperty("distance", distanceInCm / 100);
            gain.addProperty("stepInHour", Arrays.toString(stepInHour));
            gain.addProperty("goal", goal);
            gains.add(gain);
        }
        JsonArray activities = new JsonArray();
        for (W4Label label : result.labels) {
            JsonObject activity = new JsonObject();
            activity.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
            activity.addProperty("mode", label.mode);
            activity.addProperty("startTimestamp", label.timestampInSecond);
            activity.addProperty("endTimestamp", label.timestampInSecond + label.lengthInSecond);
            activity.addProperty("distance", label.distanceInMeter);
            activity.addProperty("calorie", label.calorieInSmall);
            activity.addProperty("stepCount", label.step);
            activity.addProperty("sportDurationInSecond", label.lengthInSecond);
            if (label.mode == W4Label.Mode.run && label.distanceInMeter > 0) {
                // average pace in seconds per kilometre, as the career counts it
                activity.addProperty("pace", label.lengthInSecond * 1000L / label.distanceInMeter);
            }
            if (label.w4Sleep != null) {
                activity.addProperty("dsTimes", label.w4Sleep.deepTimeInSecond);
                activity.addProperty("lsTimes", label.w4Sleep.lightTimeInSecond);
                activity.addProperty("wakeTimes", label.w4Sleep.awakeTimeInSecond);
                activity.addProperty("wakeNum", label.w4Sleep.awakeCount);
                List<Integer> stages = new ArrayList<>();
                for (W4SleepCurveItem item : label.w4Sleep.curve) {
                    stages.add((int) item.offsetInMinute);
                    stages.add((int) item.sleepType);
                }
                activity.addProperty("graphValue", stages.toString());
            }
            if (label.w4Extension != null) {
                JsonObject extension = new JsonObject();
                extension.addProperty("maxHeartRate", label.w4Extension.getMaxHeart());
                extension.addProperty("typeCount", label.w4Extension.getTypeCount());
                extension.addProperty("groupCount", label.w4Extension.getGroupCount());
                extension.addProperty("trainingTime", label.w4Extension.getTrainingTimeInSecond());
                activity.add("extension", extension);
                if (label.w4Extension.getTrainingTimeInSecond() > 0) {
                    activity.addProperty("sportDurationInSecond", label.w4Extension.getTrainingTimeInSecond());
                }
            }
            activities.add(activity);
        }
        JsonArray heartRates = new JsonArray();
        for (W4HeartRate heartRate : result.heartRates) {
            JsonObject rate = new JsonObject();
            rate.addProperty("happenDate", heartRate.timestampInSecond);
            rate.addProperty("times", heartRate.rate);
            heartRates.add(rate);
        }
        JsonObject day = new JsonObject();
        day.add("dailyGain", gains);
        day.add("activity", activities);
        day.add("heartRates", heartRates);
        return day;
    }
}

/*
 * Turns a workout's status stream into pause intervals, then uses them to shift sample timestamps
 * onto a curve x axis with paused time removed. getPauseItems pairs status 1 and status 2 records
 * into PauseItem objects and merges pauses that land on the same x position. buildCurveData walks
 * the timestamps backward against that list, subtracting the running pause total once a sample
 * lies at or past a pause end, and feeds a CurveCalculator to get start and end values.
 * splitSegments cuts a value array into runs around given index gaps.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.util.LongSparseArray;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.widget.CurveCalculator;
import com.yf.smart.weloopx.module.sport.widget.CurveData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurveHelper {

    /**
     * One pause interval in seconds relative to the workout start. getPauseItems fills it and
     * buildCurveData reads its start, end and cumulative total.
     */
    public static class PauseItem implements Serializable {
        public long pauseStart = 0;       //暂停的开始时间（相对运动开始），秒
        public long pauseDuration = 0;    //暂停的持续时间，秒
        public float curveValue = 0;    //暂停结束之后，curve从哪一个值开始
        //到此暂停为止的累计暂停时长，用于平移曲线的x坐标
        public int index = 0;

        public float getCurveValue() {
            return curveValue;
        }


        public long getPauseStart() {
            return pauseStart;
        }

        /**
         * Items returned by getPauseItems have a finite duration set from the resume time, so this
         * sum is the second at which motion resumed.
         */
        public long getPauseEnd() {
            return pauseStart + pauseDuration;
        }

        /**
         * True when neither the start nor the duration is negative.
         */
        public boolean isValid() {

            return pauseStart >= 0 && pauseDuration >= 0;
        }


        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Scans statuses in order: a status 1 record opens a pause if none is open, and a status 2
     * record closes the open one. With the start at 1000, a pause at 1100 resumed at 1130 gives
     * pauseStart 100, duration 30, running total 30 and curve x 100. A later pause at 1200 resumed
     * at 1220 gives pauseStart 200, duration 20, total 50 and curve x 170. Returns an empty list
     * for null or empty input. A pause still open at the end is dropped, and so is one resumed
     * exactly at the activity end timestamp.
     */
    public static List<PauseItem> getPauseItems(List<SportStatusEntity> statusEntities, ActivityEntity activity) {
        List<PauseItem> list = new ArrayList<>();
        if (statusEntities == null || statusEntities.isEmpty() || activity == null) {
            return list;
        }
        long startTimetamp = activity.getStartTimestampInSecond();
        // Keyed by curve x, so pauses that collapse to the same x merge, and valueAt iteration
        // later yields them in ascending x order.
        LongSparseArray<PauseItem> pauseItemLongSparseArray = new LongSparseArray<>();
        boolean inPause = false;
        PauseItem recordItem = null;
        // Running total of closed pause durations, stored in each item's index.
        int totalPause = 0;

        for (SportStatusEntity sportStatusEntity : statusEntities) {

            switch (sportStatusEntity.getSportStatus()) {
                case 1:
                    //如果暂停中，那么忽略这个数据
                    if (!inPause) {
                        inPause = true;
                        recordItem = new PauseItem();
                        //记录暂停的开始时间
                        recordItem.pauseStart = sportStatusEntity.getTimestampInSecond() - startTimetamp;
                        // A status earlier than the activity start is clamped to 0 and logged
                        // rather than producing a negative offset.
                        if (recordItem.pauseStart < 0) {
                            recordItem.pauseStart = 0;
                            Logger.errorAndRecord("PauseItemError", "ResumeTimetamp = " + sportStatusEntity.getTimestampInSecond() + " startTimetamp = " + startTimetamp + " recodePuseTimetamp = " + recordItem.pauseStart);
                        }
                        //默认持续时间为无限，收到恢复指令之后，再修改
                        recordItem.pauseDuration = Long.MAX_VALUE;
                    }
                    break;
                case 2:

                    // A resume with no open pause is skipped.
                    if (!inPause) {
                        continue;
                    }
                    inPause = false;
                    // inPause is cleared first, so a resume at the activity end still closes the
                    // pause, but that item is discarded instead of stored.
                    if (recordItem == null || sportStatusEntity.getTimestampInSecond() == activity.getEndTimestampInSecond()) {
                        continue;
                    }
                    recordItem.pauseDuration = sportStatusEntity.getTimestampInSecond() - startTimetamp - recordItem.pauseStart;
                    // Clamped at 0 and logged when the resume is earlier than the recorded start.
                    if (recordItem.pauseDuration < 0) {
                        recordItem.pauseDuration = 0;
                        Logger.errorAndRecord("PauseItemError", "ResumeTimetamp = " + sportStatusEntity.getTimestampInSecond() + " startTimetamp = " + startTimetamp + " recodePuseTimetamp = " + recordItem.pauseStart);
                    }
                    //如果无效，直接忽略
                    if (!recordItem.isValid()) {
                        continue;
                    }
                    totalPause += recordItem.pauseDuration;
                    //更新当前曲线的值
                    //暂停后曲线开展的x坐标
                    long curveX = sportStatusEntity.getTimestampInSecond() - startTimetamp - totalPause;
                    recordItem.curveValue = curveX;
                    recordItem.setIndex(totalPause);
                    // Back-to-back pauses with no motion between them map to the same x. A pause
                    // at 100..130 followed by one at 130..140 both give x 100, so the first item
                    // absorbs the second: its duration becomes 40 and its index the new total of
                    // 40.
                    PauseItem duplicatePauseItem = pauseItemLongSparseArray.get(curveX);
                    if (duplicatePauseItem != null) {
                        duplicatePauseItem.index = totalPause;
                        duplicatePauseItem.pauseDuration = duplicatePauseItem.pauseDuration + recordItem.pauseDuration;
                    } else {
                        pauseItemLongSparseArray.put(curveX, recordItem);
                    }

                    break;
            }

        }

        for (int i = 0; i < pauseItemLongSparseArray.size(); i++) {
            list.add(pauseItemLongSparseArray.valueAt(i));
        }

        return list;

    }

    /**
     * Returns null when there are no pauses, so callers must check for null. Otherwise the
     * calculator is sized by the pause count.
     */
    public static CurveCalculator newCurveCalculator(List<PauseItem> pauseItems) {

        if (pauseItems == null || pauseItems.isEmpty()) {
            return null;
        }
        return new CurveCalculator(pauseItems.size());
    }

    /**
     * Splits values into runs that skip each gap from startSegments[i] to endSegments[i]. With 10
     * values, start [3] and end [6], the result is values[0..3] inclusive and values[6..9]; each
     * run ends at a gap's start index and the next begins at its end index, so boundary points are
     * kept. A start after its end is pulled back to the end. A gap whose start does not lie past
     * the current run's start is skipped without moving tempIndex. A single-point run is doubled
     * so each run has two points. With null segment arrays and non-empty values the result is one
     * run over all values.
     */
    public static List<float[]> splitSegments(final int startSegments[],
                                              final int endSegments[], final float[] values) {
        List<float[]> floatsList = new ArrayList<>();
        int tempIndex = 0;
        if (startSegments != null && endSegments != null && startSegments.length > 0) {
            for (int i = 0; i < startSegments.length; i++) {
                int startIndex = startSegments[i];
                int endIndex = endSegments[i];
                if (startIndex > endIndex) {
                    startIndex = endIndex;
                }
                if (tempIndex < values.length && startIndex < values.length && tempIndex < startIndex) {
                    float[] subFloatArray = Arrays.copyOfRange(values, tempIndex, startIndex + 1);
                    if (subFloatArray.length == 1) {
                        subFloatArray = new float[]{subFloatArray[0], subFloatArray[0]};
                    }
                    floatsList.add(subFloatArray);
                    tempIndex = endIndex;

                }
            }
        }
        if (tempIndex < values.length) {
            float[] subFloatArray = Arrays.copyOfRange(values, tempIndex, values.length);
            if (subFloatArray.length == 1) {
                subFloatArray = new float[]{subFloatArray[0], subFloatArray[0]};
            }
            floatsList.add(subFloatArray);
        }
        return floatsList;
    }

    /**
     * Returns null when the entity, its activity or xsValue is null. Each value is the sample
     * timestamp minus the activity start; with pauses, samples at or after a pause end are shifted
     * left by that pause's cumulative total. With start 1000, pause 100..130 (total 30) and pause
     * 200..220 (total 50): 1250 maps to 200, 1210 stays 210 because it falls inside a pause, 1150
     * maps to 120 and 1050 stays 50. The pause pointer only moves backward, so xsValue is expected
     * in ascending order. Without pauses, starts and ends are left unset.
     */
    public static CurveData buildCurveData(SportDetailEntity2 sportDetailEntity2, long[] xsValue) {
        if (sportDetailEntity2 != null && sportDetailEntity2.getActivity() != null && xsValue != null) {
            long startTimestamp = sportDetailEntity2.getActivity().getStartTimestampInSecond();
            float[] values = new float[xsValue.length];
            CurveData curveData = new CurveData();
            if (sportDetailEntity2.getPauseItems() != null && !sportDetailEntity2.getPauseItems().isEmpty()) {
                //从最后一个暂停项开始向前遍历
                int index = sportDetailEntity2.getPauseItems().size() - 1;
                // Non-null because the list was checked non-empty just above. resetToEnd has to
                // come before the backward fill calls.
                CurveCalculator curveCalculator = newCurveCalculator(sportDetailEntity2.getPauseItems());
                curveCalculator.resetToEnd();
                CurveHelper.PauseItem item = sportDetailEntity2.getPauseItems().get(index);
                // Walks backwards so that the pause item only ever moves to earlier pauses.
                for (int i = values.length - 1; i >= 0; i--) {
                    float next;
                    long ts = xsValue[i];
                    long futureTs = ts  - startTimestamp;
                    // Both fills receive every sample index in descending order; the arrays they
                    // build are read only after the loop.
                    curveCalculator.fillStartBackward(futureTs, i, sportDetailEntity2.getPauseItems());
                    curveCalculator.fillEndBackward(futureTs, i, sportDetailEntity2.getPauseItems());

                    // Samples at or before the current pause start step back through earlier
                    // pauses. The first pause stays the current item for all earlier samples.
                    while (futureTs <= item.getPauseStart() && index > 0) {
                        if (index > 0) {
                            index--;
                            if (index >= 0) {
                                item = sportDetailEntity2.getPauseItems().get(index);
                            }
                        }
                    }
                    // Inside a pause, after its start but before its end, the raw offset is kept;
                    // after the end, the item's cumulative total is subtracted.
                    if (futureTs > item.getPauseStart()) {
                        if (futureTs >= item.getPauseEnd()) {
                            int subtracted = item.getIndex();
                            next = futureTs - subtracted;
                        } else {
                            next = futureTs;
                        }
                    } else {
                        next = futureTs;
                    }
                    values[i] = next;
                }
                curveData.starts = curveCalculator.getStartValues();
                curveData.ends = curveCalculator.getEndValues();
            } else {
                for (int i = 0; i < values.length; i++) {
                    long ts = xsValue[i];
                    float next = ts - startTimestamp;
                    values[i] = next;
                }
            }
            curveData.values = values;
            return curveData;
        }
        return null;
    }
}

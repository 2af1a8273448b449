/*
 * Turns sport-activity detail data into display strings and ChartDataEntity objects for speed,
 * pace, lap, cadence, heart-rate, anaerobic and elevation charts. Most chart builders derive four
 * horizontal grid lines from the data range or a fixed scale, clamp or convert the samples, and
 * fill an entity that starts from AxisScale.buildAxis with the activity duration; the two lap
 * builders start from a new ChartDataEntity and use lap indices for x. The duration-based builders
 * get segment bounds from CurveHelper.buildCurveData and cut both the line and fill arrays into
 * matching segments with CurveHelper.splitSegments. When the Gaussian filter setting is on, the
 * speed, pace, heart-rate and anaerobic builders first replace their arrays with the results of
 * Curve.a. All builders except the anaerobic one end by adding pause bars through
 * applyPauseOffsets, and the formatting helpers supply their titles, subtitles and axis labels.
 */
package com.yf.smart.weloopx.util;

import android.graphics.PointF;

import com.yf.jni.Curve;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.sport.RateUtils;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper.PauseItem;
import com.yf.smart.weloopx.module.sport.anaerobic.AxisScale;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.ChartDataEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.widget.CurveData;

import java.util.List;

public class SportChartUtils {

    public static String formatInt(int value) {
        return value + "";
    }

    /**
     * With isSpeed true, the result is the average in km/h with one decimal; otherwise it is a
     * pace per kilometre from speedToPaceSeconds and formatPace. Example: 5000 m in 1500 s gives
     * "12.0" as speed, or 3.33 m/s, which is 300 s per km, shown as "5'00\"". A zero duration
     * yields "0.0" or "0'00\"" instead of dividing by zero. String.format uses the default locale,
     * so the decimal mark can be a comma.
     */
    public static String formatSpeedOrPace(boolean isSpeed, float distanceInMeter, float seconds) {
        if (isSpeed) {
            float speed = 0;
            if (seconds != 0) {
                // Multiplying by 3.6 converts metres per second to kilometres per hour.
                speed = (distanceInMeter * 3.6f) / seconds;
            }
            return String.format("%.1f", speed);
        }
        float pace = 0;
        if (seconds != 0) {
            pace = distanceInMeter / seconds;
        }
        int paceSeconds = (int) speedToPaceSeconds(pace);
        return formatPace(paceSeconds);
    }

    /**
     * Mode 10 is formatted as seconds per 100 m, mode 9 as a speed, and every other mode as a pace
     * per kilometre. Example for mode 10: 1000 m in 200 s gives 10 hundred-metre units, so 20 s,
     * shown as "0'20\"".
     */
    public static String formatSpeedOrPaceByMode(int mode, float distanceInMeter, float seconds) {
        if (mode == 10) {
            int paceSeconds = 0;
            if (seconds != 0) {
                float disTen = distanceInMeter / 100f;
                paceSeconds = (int) (seconds / disTen);
            }
            return formatPace(paceSeconds);
        }
        // A zero duration in mode 10 falls through to paceSeconds 0 and formats as "0'00\"".
        return formatSpeedOrPace(mode == 9, distanceInMeter, seconds);

    }

    /**
     * The mode checks below all return false for a null entity, so callers may pass a missing
     * activity.
     */
    public static boolean isModeNine(ActivityEntity activityEntity) {
        if (activityEntity == null) {
            return false;
        }
        return activityEntity.getMode() == 9;
    }

    public static boolean isModeTen(ActivityEntity activityEntity) {
        if (activityEntity == null) {
            return false;
        }
        return activityEntity.getMode() == 10;
    }

    public static boolean isModeFourOrEight(ActivityEntity activityEntity) {
        return activityEntity != null && (activityEntity.getMode() == 4 || activityEntity.getMode() == 8);
    }

    public static boolean isModeTwelve(ActivityEntity activityEntity) {
        return activityEntity != null && activityEntity.getMode() == 12;
    }

    /**
     * The cast truncates toward zero, so 3.9 gives "3" and -3.9 gives "-3"; formatWholeNumber
     * behaves the same way.
     */
    public static String formatWholeFloat(float value) {
        int valueInt = (int) value;
        return valueInt + "";
    }

    public static String formatWholeNumber(float value) {
        int valueInt = (int) value;
        return valueInt + "";
    }

    /**
     * Integer division truncates before Math.round sees the value, so 1999 m gives "1" and 999 m
     * gives "0".
     */
    public static String formatKilometers(int valueInMeters) {
        int km = valueInMeters / 1000;
        return String.valueOf(Math.round(km));
    }

    public static String formatPlainInt(int value) {
        return String.valueOf(value);
    }

    /**
     * Minutes are not capped at 60 and seconds are padded to two digits, so 305 gives "5'05\"" and
     * 3725 gives "62'05\"".
     */
    public static String formatPace(int paceInSeconds) {
        String ret = "";

        int sec = paceInSeconds % 60;
        if (sec == 0) {
            ret = paceInSeconds / 60 + "'00\"";
        } else if (sec < 10) {
            ret = paceInSeconds / 60 + "'0" + sec + "\"";
        } else {
            ret = paceInSeconds / 60 + "'" + sec + "\"";
        }

        return ret;
    }

    /**
     * Minutes are not bounded, so 3725 gives "62:05".
     */
    public static String formatMinutesSeconds(int seconds) {
        int leaveSeconds = seconds % 60;
        int minutes = seconds / 60;
        String ret = "";
        if (minutes >= 10) {
            ret += minutes;
        } else {
            ret += "0" + minutes;
        }
        ret += ":";
        if (leaveSeconds >= 10) {
            ret += leaveSeconds;
        } else {
            ret += "0" + leaveSeconds;
        }
        return ret;
    }

    /**
     * Hours are not capped, while minutes and seconds wrap at 60 and are padded to two digits.
     * Example: 3725 s gives "01:02:05" and 36000 s gives "10:00:00".
     */
    public static String formatDuration(long durationInSeconds) {
        long leaveSeconds = durationInSeconds % 60;
        long minutes = durationInSeconds / 60 % 60;
        long hour = durationInSeconds / 3600;

        String ret = "";
        if (hour >= 10) {
            ret += hour;
        } else {
            ret += "0" + hour;
        }
        ret += ":";
        if (minutes >= 10) {
            ret += minutes;
        } else {
            ret += "0" + minutes;
        }
        ret += ":";
        if (leaveSeconds >= 10) {
            ret += leaveSeconds;
        } else {
            ret += "0" + leaveSeconds;
        }

        return ret;
    }

    /**
     * Seconds below a whole minute are dropped. Examples: 3660 gives "1h1m", 3600 gives "1h", 59
     * gives "0m".
     */
    public static String formatHoursMinutes(int durationInSeconds) {
        int minutes = durationInSeconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        String ret;
        if (hours > 0) {
            if (minutes > 0) {
                ret = String.format("%1$dh%2$dm", hours, minutes);
            } else {
                ret = String.format("%1$dh", hours);
            }
        } else {
            ret = String.format("%1$dm", minutes);
        }
        return ret;
    }

    public static String formatClockHourMinute(long utcSeconds) {
        return TimeUtil.formatSeconds("HH:mm", utcSeconds);
    }


    public static ChartDataEntity buildSpeedChart(SportDetailEntity2 sportDetailData) {
        // speeds are stored in m/s and shown in km/h
        float maxSpeed = (float) (sportDetailData.getSpeedChart().getMax() * 3.6);
        float minSpeed = (float) (sportDetailData.getSpeedChart().getMin() * 3.6);
        // The title is the whole activity's average speed, not the mean of the chart samples.
        String title = SportChartUtils.formatSpeedOrPace(true, sportDetailData.getActivity().getDistanceInMeter(), sportDetailData.getActivity().getSportDurationInSecond()) + "km/h";
        String subtitle = "--";
        // The subtitle is the first entry of buildPaceRange, or "--" when no range can be built,
        // for example for activities under 2000 m.
        String[] pace = buildPaceRange(sportDetailData);
        if (pace != null) {
            subtitle = pace[0];
        }

        ChartDataEntity chartDataEntity;
        int durationInSeconds = sportDetailData.getActivity().getSportDurationInSecond();

        float[] yValues;
        String[] yLabels;

        float vGap;
        // The grid step is half a unit per started 1.5 km/h of the rounded range, found in
        // thousandths to stay in integers. Example: max 11.2 and min 3.4 round to 12 and 3, range
        // 9000, mod 0, commonValue 6, so vGap is 3; with a range of 10000 the remainder is 1000,
        // so vGap becomes 0.5 × 7 = 3.5.
        int mod = ((int) Math.ceil(maxSpeed) * 1000 - (int) Math.floor(minSpeed) * 1000) % 1500;
        int commonValue = ((int) Math.ceil(maxSpeed) * 1000 - (int) Math.floor(minSpeed) * 1000) / 1500;
        if (mod > 0) {
            vGap = (float) (500.0 * (commonValue + 1) / 1000.0);
        } else {
            vGap = 500 * commonValue / 1000;
        }

        yValues = new float[4];
        yLabels = new String[4];
        for (int i = 0; i < 4; i++) {
            // The four lines start at the floored minimum, so the example with min 3.4 and vGap 3
            // gives lines at 3, 6, 9 and 12.
            yValues[i] = ((int) Math.floor(minSpeed)) + i * vGap;
            // Whole values are printed without a decimal ("6"), while half steps keep one ("6.5").
            if (Math.round(yValues[i]) - yValues[i] == 0) {
                yLabels[i] = String.valueOf((long) yValues[i]);
            } else {
                yLabels[i] = String.valueOf(yValues[i]);
            }
        }

        // Fill samples are converted with the same 3.6 factor as the bounds so they line up with
        // the grid.
        float[] fillValues = new float[sportDetailData.getSpeedChart().getyData().length];
        for (int i = 0; i < sportDetailData.getSpeedChart().getyData().length; i++) {
            fillValues[i] = (float) (sportDetailData.getSpeedChart().getyData()[i] * 3.6);
        }

        float yTop;
        // The lower bound sits 0.7 of a step below the bottom line, 0.9 in the 3-to-12 example; it
        // is the same whether or not the floored minimum is zero.
        float yBottom = (float) (yValues[0] - vGap * 0.7);
        boolean showBottomLabel = true;
        // When the grid starts at zero, the visible flag is set false through showBottomLabel;
        // only that flag differs from the other case.
        if ((int) Math.floor(minSpeed) == 0) {
            yBottom = (float) (yValues[0] - vGap * 0.7);
            showBottomLabel = false;
        }

        // The upper bound leaves half a step above the top line, 13.5 in the example.
        yTop = yValues[yValues.length - 1] + (vGap / 2f);

        CurveData data = CurveHelper.buildCurveData(sportDetailData, sportDetailData.getSpeedChart().getxData());

        int yMax = durationInSeconds;
        // The x range runs from one eighth of the duration before zero to one twentieth past the
        // end; for 3600 s that is -450 to 3780. The division is done on ints, so fractions are
        // dropped.
        float xMin = 0 - yMax / 8;
        float xMax = yMax + yMax / 20;

        // The filter must run before splitSegments, so the segments are cut from the filtered
        // arrays.
        if (SettingsManager.getInstance().isUseGaussianFilter()) {
            data.values = Curve.a(0, data.values);
            fillValues = Curve.a(0, fillValues);
        }

        // Both arrays are split with the same starts and ends so each line segment has a matching
        // fill segment.
        List<float[]> xList = CurveHelper.splitSegments(data.starts, data.ends, data.values);
        List<float[]> yList = CurveHelper.splitSegments(data.starts, data.ends, fillValues);
        chartDataEntity = new AxisScale().buildAxis(yMax);

        chartDataEntity.setYValues(new float[]{0, xMax});
        chartDataEntity.setYLabels(yLabels);
        chartDataEntity.setGridValues(yValues);
        chartDataEntity.setScaleMin(xMin);
        chartDataEntity.setScaleMax(xMax);
        // In this chart the lower bound is passed to setScaleStep and the upper bound to
        // setOffset.
        chartDataEntity.setScaleStep(yBottom);
        chartDataEntity.setOffset(yTop);
        chartDataEntity.setLineValues(data.values);
        chartDataEntity.setFillValues(fillValues);

        chartDataEntity.setSeriesX(xList);
        chartDataEntity.setSeriesY(yList);
        chartDataEntity.setVisible(showBottomLabel);

        chartDataEntity.setTitle(title);
        chartDataEntity.setSubtitle(subtitle);
        // Pause bars use offset 0 because the x values here are not shifted.
        applyPauseOffsets(0, sportDetailData.getPauseItems(), chartDataEntity);
        return chartDataEntity;
    }

    /**
     * Works in seconds per kilometre, where a larger value is a slower pace. Samples are converted
     * with RateUtils.hzToMillis, clamped, and laid on four grid lines that descend from a rounded
     * slow end. topSpace is the number of grid steps left above the top line.
     */
    public static ChartDataEntity buildPaceChart(SportDetailEntity2 sportDetailData, float topSpace) {
        // Both bounds are truncated to whole seconds after conversion; maxPace comes from the
        // speed maximum and minPace from the speed minimum.
        float maxPace = (int) RateUtils.hzToMillis(sportDetailData.getSpeedChart().getMax());
        float minPace = (int) RateUtils.hzToMillis(sportDetailData.getSpeedChart().getMin());
        String title = SportChartUtils.formatSpeedOrPace(SportChartUtils.isModeNine(sportDetailData.getActivity()), sportDetailData.getActivity().getDistanceInMeter(), sportDetailData.getActivity().getSportDurationInSecond());
        String subtitle = "--";
        String[] pace = buildPaceRange(sportDetailData);
        if (pace != null) {
            subtitle = pace[0];
        }
        ChartDataEntity chartDataEntity;

        int durationInSeconds = sportDetailData.getActivity().getSportDurationInSecond();

        float[] yValues;
        String[] yLabels;


        float vGap = 60;
        yValues = new float[4];
        yLabels = new String[4];

        // Bounds are clamped to 60 and 1500; a zero slow end is treated as 1500 rather than as an
        // instant pace.
        maxPace = maxPace < 60f ? 60f : maxPace;
        minPace = (minPace > 1500) || (minPace == 0) ? 1500 : minPace;

        // A spread under 180 s keeps a 60 s step; otherwise the step is 30 s per started 90 s of
        // spread. Example: maxPace 240 and minPace 600 give a spread of 360, mod 0, commonMax 4,
        // so vGap is 120.
        if (minPace - maxPace < 180) {
            vGap = 60;
        } else {
            int modMax = (int) (minPace - maxPace) % 90;
            int commonMax = (int) (minPace - maxPace) / 90;

            if (modMax == 0) {
                vGap = commonMax * 30;
            } else {
                vGap = (commonMax + 1) * 30;
            }
        }

        float maxYValue;
        // The slow end is rounded up to the next half minute: 615 becomes 630 and 645 becomes 660,
        // while exact multiples of 30 such as 600 or 630 stay as they are.
        if ((int) minPace % 60 > 30) {
            maxYValue = ((((int) minPace / 60) + 1) * 60);
        } else if ((int) minPace % 60 > 0 && (int) minPace % 60 < 30) {
            maxYValue = (((int) minPace / 60) * 60) + 30;
        } else {
            maxYValue = minPace;
        }

        // If the lowest line would fall under 60 s, the whole grid is raised so that line is
        // exactly 60. Example: minPace 200, vGap 60 gives 210, then 210 − 180 = 30, so 30 is added
        // and the lines become 240, 180, 120, 60.
        if (maxYValue - 3 * vGap < 60) {
            maxYValue += 60 - (maxYValue - vGap * 3);
        }

        // Lines descend from maxYValue, so in the 240/600 example they are 600, 480, 360, 240,
        // labelled "10'00\"" down to "4'00\"".
        for (int i = 0; i < 4; i++) {
            yValues[i] = maxYValue - i * vGap;
            yLabels[i] = formatPace((int) yValues[i]);
        }


        // yValues[0] is the largest pace here, so topSpace steps are added above it and half a
        // step is left below the fastest line.
        float yTop = yValues[0] + vGap * topSpace;
        float yBottom = (float) (yValues[3] - vGap * 0.5);

        float[] fillValues = new float[sportDetailData.getSpeedChart().getyData().length];
        for (int i = 0; i < sportDetailData.getSpeedChart().getyData().length; i++) {
            fillValues[i] = RateUtils.hzToMillis(sportDetailData.getSpeedChart().getyData()[i]);
            // Zero or very slow samples are pinned to the 1500 s ceiling and very fast ones to 60
            // s, matching the grid bounds.
            if (fillValues[i] == 0 || fillValues[i] > 1500) {
                fillValues[i] = 1500;
            }
            if (fillValues[i] < 60) {
                fillValues[i] = 60;
            }
        }

        CurveData data = CurveHelper.buildCurveData(sportDetailData, sportDetailData.getSpeedChart().getxData());

        int yMax = durationInSeconds;
        // The left margin is three sixteenths of the duration, wider than the one eighth used by
        // the other duration-based charts; 3200 s gives -600.
        float xMin = 0 - yMax * 3 / 16;
        float xMax = yMax + yMax / 20;

        if (SettingsManager.getInstance().isUseGaussianFilter()) {
            data.values = Curve.a(0, data.values);
            fillValues = Curve.a(0, fillValues);
        }

        List<float[]> xList = CurveHelper.splitSegments(data.starts, data.ends, data.values);
        List<float[]> yList = CurveHelper.splitSegments(data.starts, data.ends, fillValues);

        chartDataEntity = new AxisScale().buildAxis(yMax);

        chartDataEntity.setYValues(new float[]{0, xMax});
        chartDataEntity.setYLabels(yLabels);
        chartDataEntity.setGridValues(yValues);
        chartDataEntity.setScaleMin(xMin);
        chartDataEntity.setScaleMax(xMax);
        // Here the upper bound goes to setScaleStep and the lower bound to setOffset.
        chartDataEntity.setScaleStep(yTop);
        chartDataEntity.setOffset(yBottom);
        chartDataEntity.setLineValues(data.values);
        chartDataEntity.setFillValues(fillValues);
        chartDataEntity.setSeriesX(xList);
        chartDataEntity.setSeriesY(yList);
        chartDataEntity.setVisible(true);

        chartDataEntity.setTitle(title);
        chartDataEntity.setSubtitle(subtitle);
        applyPauseOffsets(0, sportDetailData.getPauseItems(), chartDataEntity);
        return chartDataEntity;
    }

    /**
     * Plots one point per lap with its shake count and returns null when there are no laps. Lap i
     * sits at x = i + dis, and the x axis always reserves room for at least 30 laps.
     */
    public static ChartDataEntity buildLapStrokeChart(SportDetailEntity2 sportDetailData) {
        int shakeCountSize = sportDetailData.getLapSpeeds().size();
        if (shakeCountSize == 0) return null;

        int dis = 1;

        float[] xValues;
        float[] yValues;

        xValues = new float[shakeCountSize];
        yValues = new float[shakeCountSize];

        String[] yValuesText = new String[xValues.length];

        // Up to 30 laps the points start at x 3; above that dis is a tenth of the lap count, so 45
        // laps give dis 4 and x from 4 to 48.
        int lastIndex = 30;
        if (xValues.length > 30) {
            lastIndex = xValues.length;
            dis = lastIndex / 10;
        } else {
            dis = 3;
        }

        for (int i = 0; i < shakeCountSize; i++) {
            xValues[i] = ((float) i) + dis;
            yValues[i] = sportDetailData.getLapSpeeds().get(i).getShakeCount();
        }

        float maxYValue = yValues[0];
        float minYValue = yValues[0];
        int sumValue = 0;

        for (int i = 0; i < shakeCountSize; i++) {
            if (yValues[i] > maxYValue) {
                maxYValue = yValues[i];
            }
            if (yValues[i] < minYValue) {
                minYValue = yValues[i];
            }
            sumValue += yValues[i];
            yValuesText[i] = "" + (int) yValues[i];
        }
        // The average uses integer division, so counts 10, 11 and 12 average to 11, and 10 and 11
        // give 10.
        int avg = sumValue / yValues.length;

        // The step is 1 for a spread under 3, otherwise the spread divided by 3 and rounded up.
        // Example: min 20, max 30 gives diff 10, vGap 3 + 1 = 4, and lines at 20, 24, 28, 32.
        float vGap = 1;
        float diff = (float) (maxYValue - minYValue);
        if (diff < 3.0f) {
            vGap = 1;
        } else {
            vGap = (int) diff / 3;
            if (diff % 3 != 0) {
                vGap += 1;
            }
        }

        PointF[] gridValues = new PointF[4];
        float[] yValuesGrid = new float[4];
        String[] yLabels = new String[4];
        for (int i = 0; i < 4; i++) {
            yValuesGrid[i] = minYValue + i * vGap;
            gridValues[i] = new PointF(dis, yValuesGrid[i]);
            yLabels[i] = "" + (int) yValuesGrid[i];
        }

        // The lower bound leaves 1.5 steps under the lowest line and the upper bound 0.8 steps
        // over the highest; in the example they are 14 and 35.2.
        float yBottom = yValuesGrid[0] - vGap * 1.5f;
        float yTop = yValuesGrid[yValuesGrid.length - 1] + vGap * 0.8f;

        String[] xLabels;
        float[] xGrid;

        // The highlight sits one slot past the reserved width; 10 laps give 30 + 3 = 33 and an x
        // maximum of 35, 45 laps give 49 and 51.
        float xLabelLightPointX = lastIndex + dis;
        float xMaxValue = xLabelLightPointX + 2;

        // The x axis is labelled at the first and last lap; a single lap gets only the label "1".
        if (shakeCountSize > 1) {
            xLabels = new String[]{"" + 1, "" + shakeCountSize};
            xGrid = new float[]{dis, xValues[shakeCountSize - 1]};
        } else {
            xLabels = new String[]{"" + 1};
            xGrid = new float[]{dis};
        }

        ChartDataEntity chartDataEntity = new ChartDataEntity();

        chartDataEntity.setScaleMin(0);
        chartDataEntity.setScaleMax(xMaxValue);
        chartDataEntity.setOffset(yBottom);
        // As in the lap pace chart, the lower bound goes to setOffset and the upper bound to
        // setScaleStep.
        chartDataEntity.setScaleStep(yTop);
        chartDataEntity.setXLabels(xLabels);
        chartDataEntity.setXValues(xGrid);
        chartDataEntity.setHighlightPoint(new PointF(xLabelLightPointX, 0));
        chartDataEntity.setPoints(gridValues);
        chartDataEntity.setYLabels(yLabels);
        chartDataEntity.setLineValues(xValues);
        chartDataEntity.setFillValues(yValues);
        chartDataEntity.setPointLabels(yValuesText);
        chartDataEntity.setSubtitle("" + (int) minYValue);
        chartDataEntity.setTitle("" + avg);
        // The centre point is placed at the lowest grid line.
        chartDataEntity.setCenterPoint(new PointF(0, gridValues[0].y));

        // Pause bars get the same dis shift as the lap points so both use one x scale.
        applyPauseOffsets(dis, sportDetailData.getPauseItems(), chartDataEntity);

        return chartDataEntity;
    }


    /**
     * Mode 9 activities get the km/h speed chart, where topSpace is not used; all others,
     * including a null activity, get the pace chart.
     */
    public static ChartDataEntity buildSpeedOrPaceChart(SportDetailEntity2 sportDetailData, float topSpace) {
        if (SportChartUtils.isModeNine(sportDetailData.getActivity())) {
            return buildSpeedChart(sportDetailData);
        } else {
            return buildPaceChart(sportDetailData, topSpace);
        }
    }

    /**
     * Plots one point per lap from the speed chart's y data, read as seconds, clamped to 30..660
     * and labelled with formatPace. Returns null when there are no laps. The grid descends from
     * the rounded slowest lap, and x values are shifted by dis as in the stroke chart.
     */
    public static ChartDataEntity buildLapPaceChart(SportDetailEntity2 lapPaceChartDataResponse) {
        int shakeCountSize = lapPaceChartDataResponse.getLapSpeeds().size();
        if (shakeCountSize == 0) return null;

        // Up to 30 laps the points start at x 4; above that dis is a seventh of the lap count, so
        // 35 laps give dis 5.
        int dis = 4;
        int lastIndex = 30;
        if (shakeCountSize > 30) {
            lastIndex = shakeCountSize;
            dis = lastIndex / 7;
        } else {
            dis = 4;
            lastIndex = 30;
        }


        float[] xValues;
        float[] yValues;

        xValues = new float[shakeCountSize];
        yValues = new float[shakeCountSize];

        String[] yValuesText = new String[yValues.length];


        // Only the first min(xData length, lap count) entries are filled; any others stay 0.
        for (int i = 0; i < lapPaceChartDataResponse.getSpeedChart().getxData().length && i < shakeCountSize; i++) {
            yValues[i] = lapPaceChartDataResponse.getSpeedChart().getyData()[i];
            // Zero or values above 660 are pinned to 660, and values under 30 are raised to 30.
            if ((yValues[i] > 660) || (yValues[i] == 0)) {
                yValues[i] = 660;
            }
            if (yValues[i] < 30) {
                yValues[i] = 30;
            }
            yValuesText[i] = formatPace((int) yValues[i]);
            xValues[i] = ((float) i) + dis;
        }
        // The extremes are taken after clamping and truncated to ints, so both lie between 30 and
        // 660.
        int maxYValue = (int) yValues[0];
        int minYValue = (int) yValues[0];
        for (float value : yValues) {
            if (value < minYValue) {
                minYValue = (int) value;
            }
            if (value > maxYValue) {
                maxYValue = (int) value;
            }
        }

        String title = SportChartUtils.formatSpeedOrPaceByMode(lapPaceChartDataResponse.getActivity().getMode(), lapPaceChartDataResponse.getActivity().getDistanceInMeter(), lapPaceChartDataResponse.getActivity().getSportDurationInSecond());
        // The subtitle is the smallest value, which is the fastest lap.
        String subtitle = SportChartUtils.formatPace(minYValue);

        String[] yLabels = new String[4];


        float vGap = 60;
        int mod;
        int commonValue;
        // A spread under 90 s uses a 30 s step; otherwise the step is 30 s per started 90 s.
        // Example: laps between 300 and 480 give spread 180, mod 0, so vGap 60.
        if (maxYValue - minYValue < 90) {
            vGap = 30;
        } else {
            mod = (maxYValue - minYValue) % 90;
            commonValue = (maxYValue - minYValue) / 90;
            if (mod == 0) {
                vGap = 30 * commonValue;
            } else {
                vGap = 30 * (commonValue + 1);
            }
        }

        float maxIndex;
        // The slowest lap is rounded up to the next half minute with the same rule as
        // buildPaceChart; 480 stays 480, 500 becomes 510.
        if ((maxYValue) % 60 > 30) {
            maxIndex = (((maxYValue) / 60) + 1) * 60;
        } else if ((maxYValue) % 60 > 0 && (maxYValue) % 60 < 30) {
            maxIndex = (((maxYValue) / 60) * 60) + 30;
        } else {
            maxIndex = maxYValue;
        }
        // If the lowest line would be under 30 s, the grid is raised so it sits at exactly 30.
        if (maxIndex - 3 * vGap < 30) {
            maxIndex += 30 - (maxIndex - vGap * 3);
        }

        // All grid points share the first lap's x; for laps 300..480 the y values are 480, 420,
        // 360 and 300.
        PointF[] yPoints = new PointF[4];

        for (int i = 0; i < 4; i++) {
            float y = maxIndex - i * vGap;
            yPoints[i] = new PointF(xValues[0], y);
            yLabels[i] = formatPace((int) yPoints[i].y);
        }

        // Here 0.7 steps are left above the top line and 1.5 below the bottom one, giving 522 and
        // 210 in the example.
        float yTop = (float) (yPoints[0].y + vGap * 0.7);
        float yBottom = (float) (yPoints[yPoints.length - 1].y - vGap * 1.5);


        String[] xLabels;
        float[] xGrid;

        float xLabelLightPointX = lastIndex + dis;
        float xMaxValue = xLabelLightPointX + 2;

        if (shakeCountSize > 1) {
            xLabels = new String[]{"" + 1, "" + shakeCountSize};
            xGrid = new float[]{dis, xValues[shakeCountSize - 1]};
        } else {
            xLabels = new String[]{"" + 1};
            xGrid = new float[]{dis};
        }


        ChartDataEntity chartDataEntity = new ChartDataEntity();
        chartDataEntity.setYLabels(yLabels);
        chartDataEntity.setPoints(yPoints);
        chartDataEntity.setPointLabels(yValuesText);

        chartDataEntity.setXLabels(xLabels);
        chartDataEntity.setXValues(xGrid);

        chartDataEntity.setHighlightPoint(new PointF(xLabelLightPointX, 0));

        chartDataEntity.setScaleMin(0);
        chartDataEntity.setScaleMax(xMaxValue);
        chartDataEntity.setScaleStep(yTop);
        chartDataEntity.setOffset(yBottom);

        chartDataEntity.setLineValues(xValues);
        chartDataEntity.setFillValues(yValues);

        chartDataEntity.setTitle(title);

        chartDataEntity.setSubtitle(subtitle);

        // The centre point uses the last grid entry, which is the lowest pace line.
        chartDataEntity.setCenterPoint(new PointF(0, yPoints[yPoints.length - 1].y));

        applyPauseOffsets(dis, lapPaceChartDataResponse.getPauseItems(), chartDataEntity);

        return chartDataEntity;
    }

    /**
     * Builds the cadence chart on a grid that starts at the minimum floored to a multiple of 10.
     * topSpace is the number of steps left under the lowest line. The samples are used as given,
     * and Curve.a is not applied here.
     */
    public static ChartDataEntity buildCadenceChart(SportDetailEntity2 cadenceChartDataResponse, float topSpace) {
        float[] yValues = new float[4];
        String[] yLabels = new String[yValues.length];

        float maxYValue = cadenceChartDataResponse.getCadenceChart().getMax();
        float minYValue = cadenceChartDataResponse.getCadenceChart().getMin();

        // Example: max 172 and min 148 round to 180 and 140.
        int maxYValue10 = (int) (Math.ceil((maxYValue / 10)) * 10);
        int minYValue10 = (int) (Math.floor((minYValue / 10)) * 10);


        int vGap = 5;
        // A rounded spread of 15 or less keeps step 5; otherwise the step is 5 per started 15. The
        // 140..180 example has spread 40, mod 10 and commonValue 2, so vGap is 15 and the lines
        // are 140, 155, 170, 185.
        if (maxYValue10 - minYValue10 > 15) {
            int mod = (maxYValue10 - minYValue10) % 15;
            int commonValue = (maxYValue10 - minYValue10) / 15;
            if (mod > 0) {
                vGap = 5 * (commonValue + 1);
            } else {
                vGap = 5 * commonValue;
            }
        }

        for (int i = 0; i < 4; i++) {
            yValues[i] = minYValue10 + i * vGap;
            yLabels[i] = String.valueOf((int) yValues[i]);
        }


        CurveData data = CurveHelper.buildCurveData(cadenceChartDataResponse, cadenceChartDataResponse.getCadenceChart().getxData());
        float[] fillValues = cadenceChartDataResponse.getCadenceChart().getyData();

        int yMax = cadenceChartDataResponse.getActivity().getSportDurationInSecond();
        ChartDataEntity chartDataEntity = new AxisScale().buildAxis(yMax);

        float xMin = 0 - yMax / 8;
        float xMax = yMax + yMax / 20;

        float yBottom;
        float yTop;

        // Both branches compute the same bounds; a grid that starts at zero only also turns the
        // visible flag off.
        if (yValues[0] == 0) {
            yBottom = yValues[0] - vGap * topSpace;
            // vGap / 2 is integer division, so a step of 15 leaves 7 above the top line.
            yTop = yValues[yValues.length - 1] + vGap / 2;
            chartDataEntity.setVisible(false);
        } else {
            yBottom = yValues[0] - vGap * topSpace;
            yTop = yValues[yValues.length - 1] + vGap / 2;
        }

        List<float[]> xList = CurveHelper.splitSegments(data.starts, data.ends, data.values);
        List<float[]> yList = CurveHelper.splitSegments(data.starts, data.ends, fillValues);

        chartDataEntity.setYValues(new float[]{0, xMax});
        chartDataEntity.setYLabels(yLabels);
        chartDataEntity.setGridValues(yValues);
        chartDataEntity.setLineValues(data.values);
        chartDataEntity.setFillValues(fillValues);
        chartDataEntity.setScaleMin(xMin);
        chartDataEntity.setScaleMax(xMax);
        chartDataEntity.setScaleStep(yBottom);
        chartDataEntity.setOffset(yTop);
        // The line and fill arrays are set a second time with the same values as above.
        chartDataEntity.setLineValues(data.values);
        chartDataEntity.setFillValues(fillValues);
        chartDataEntity.setSeriesX(xList);
        chartDataEntity.setSeriesY(yList);

        // Title and subtitle are the rounded average and maximum cadence.
        chartDataEntity.setTitle("" + Math.round(cadenceChartDataResponse.getCadenceChart().getAverage()));
        chartDataEntity.setSubtitle("" + Math.round(cadenceChartDataResponse.getCadenceChart().getMax()));
        applyPauseOffsets(0, cadenceChartDataResponse.getPauseItems(), chartDataEntity);

        return chartDataEntity;
    }

    /**
     * Uses a fixed grid at 50, 100, 150 and 200, with samples clamped to that band; topSpace is
     * the number of steps left under the 50 line.
     */
    public static ChartDataEntity buildHeartRateChart(SportDetailEntity2 heartRateChartDataResponse, float topSpace) {
        float[] yValues = new float[4];
        String[] yLabels = new String[yValues.length];

        // Heart rate uses fixed lines at 50, 100, 150 and 200, whatever the data.
        int vGap = 50;

        for (int i = 0; i < 4; i++) {
            yValues[i] = vGap * (i + 1);
            yLabels[i] = String.valueOf((int) yValues[i]);
        }


        CurveData data = CurveHelper.buildCurveData(heartRateChartDataResponse, heartRateChartDataResponse.getHeartRateChart().getxData());
        float[] fillValues = new float[heartRateChartDataResponse.getHeartRateChart().getyData().length];


        for (int i = 0; i < heartRateChartDataResponse.getHeartRateChart().getyData().length; i++) {
            fillValues[i] = heartRateChartDataResponse.getHeartRateChart().getyData()[i];
            // Readings under 50 are drawn at 45, just below the lowest line, and readings above
            // 200 are capped at the top line.
            if (fillValues[i] < 50) {
                fillValues[i] = 45;
            }
            if (fillValues[i] > 200) {
                fillValues[i] = 200;
            }


        }

        int yMax = heartRateChartDataResponse.getActivity().getSportDurationInSecond();
        float xMin = 0 - yMax / 8;
        float xMax = yMax + yMax / 20;

        // With topSpace 0.7 the lower bound is 50 − 35 = 15; the upper bound is always 230.
        float yBottom = (float) (yValues[0] - vGap * topSpace);
        float yTop = yValues[yValues.length - 1] + 30;

        if (SettingsManager.getInstance().isUseGaussianFilter()) {
            data.values = Curve.a(0, data.values);
            fillValues = Curve.a(0, fillValues);
        }


        List<float[]> xList = CurveHelper.splitSegments(data.starts, data.ends, data.values);
        List<float[]> yList = CurveHelper.splitSegments(data.starts, data.ends, fillValues);

        ChartDataEntity chartDataEntity = new AxisScale().buildAxis(yMax);

        chartDataEntity.setYValues(new float[]{0, xMax});
        chartDataEntity.setGridValues(yValues);
        chartDataEntity.setYLabels(yLabels);
        chartDataEntity.setScaleMax(xMax);
        chartDataEntity.setScaleMin(xMin);
        chartDataEntity.setOffset(yTop);
        chartDataEntity.setScaleStep(yBottom);
        chartDataEntity.setLineValues(data.values);
        chartDataEntity.setFillValues(fillValues);
        chartDataEntity.setSeriesX(xList);
        chartDataEntity.setSeriesY(yList);
        chartDataEntity.setSubtitle("" + Math.round(heartRateChartDataResponse.getHeartRateChart().getMax()));
        chartDataEntity.setTitle("" + Math.round(heartRateChartDataResponse.getHeartRateChart().getAverage()));

        applyPauseOffsets(0, heartRateChartDataResponse.getPauseItems(), chartDataEntity);
        return chartDataEntity;
    }

    /**
     * This uses the same fixed 50 to 200 grid and clamping as the heart-rate chart.
     */
    public static ChartDataEntity buildAnaerobicChart(AnaerobicHeartRateGroupEntity anaerobicHeartRateGroupEntity) {
        // Works on the group's own x and y lists rather than a SportDetailEntity2, so there is no
        // segment split and no applyPauseOffsets call.
        float[] yValues = new float[4];
        String[] yLabels = new String[yValues.length];

        int vGap = 50;

        for (int i = 0; i < 4; i++) {
            yValues[i] = vGap * (i + 1);
            yLabels[i] = String.valueOf((int) yValues[i]);
        }

        // The lower bound is fixed at 50 − 35 = 15 and the upper bound at 230.
        float yBottom = (float) (yValues[0] - vGap * 0.7);
        float yTop = yValues[yValues.length - 1] + 30;

        int yMax = anaerobicHeartRateGroupEntity.getTotalDurationInSecond();
        float xMin = 0 - yMax / 8;
        float xMax = yMax + yMax / 20;

        // The loop runs over the x list, so the y list needs at least as many entries as the x
        // list.
        float[] allXValues = new float[anaerobicHeartRateGroupEntity.getxDatas().size()];
        float[] allYValues = new float[anaerobicHeartRateGroupEntity.getyDatas().size()];


        for (int i = 0; i < allXValues.length; i++) {
            // x values are made relative to the start time
            allXValues[i] = anaerobicHeartRateGroupEntity.getxDatas().get(i) - anaerobicHeartRateGroupEntity.getStartTime();
            allYValues[i] = anaerobicHeartRateGroupEntity.getyDatas().get(i);
            if (allYValues[i] < 50) {
                allYValues[i] = 45;
            }
            if (allYValues[i] > 200) {
                allYValues[i] = 200;
            }
        }

        // When the filter is on, the relative time values are passed through Curve.a along with
        // the heart rates.
        if (SettingsManager.getInstance().isUseGaussianFilter()) {
            allXValues = Curve.a(0, allXValues);
            allYValues = Curve.a(0, allYValues);
        }

        ChartDataEntity chartDataEntity = new AxisScale().buildAxis(yMax);

        chartDataEntity.setYValues(new float[]{0, xMax});
        chartDataEntity.setGridValues(yValues);
        chartDataEntity.setYLabels(yLabels);
        chartDataEntity.setScaleMax(xMax);
        chartDataEntity.setScaleMin(xMin);
        chartDataEntity.setOffset(yTop);
        chartDataEntity.setScaleStep(yBottom);
        chartDataEntity.setLineValues(allXValues);
        chartDataEntity.setFillValues(allYValues);
        chartDataEntity.setSubtitle("" + Math.round(anaerobicHeartRateGroupEntity.getMax()));
        chartDataEntity.setTitle("" + Math.round(anaerobicHeartRateGroupEntity.getAverage()));

        // Pause starts and ends are stored as raw values in the base and top arrays instead of as
        // bars; a null or empty list leaves both unset.
        if (anaerobicHeartRateGroupEntity.getPauseItemList() != null && !anaerobicHeartRateGroupEntity.getPauseItemList().isEmpty()) {
            float[] starts = new float[anaerobicHeartRateGroupEntity.getPauseItemList().size()];
            float[] ends = new float[anaerobicHeartRateGroupEntity.getPauseItemList().size()];
            for (int i = 0; i < starts.length; i++) {
                PauseItem item = anaerobicHeartRateGroupEntity.getPauseItemList().get(i);
                starts[i] = item.getPauseStart();
                ends[i] = item.getPauseEnd();
            }
            chartDataEntity.setBaseValues(starts);
            chartDataEntity.setTopValues(ends);
        }
        return chartDataEntity;
    }

    /**
     * Follows the same grid rules as buildCadenceChart, applied to altitude. Example: altitudes 23
     * to 61 round to 20 and 70, spread 50, mod 5, so vGap 20 and lines at 20, 40, 60, 80.
     */
    public static ChartDataEntity buildElevationChart(SportDetailEntity2 elevationChartDataResponse, float topSpace) {
        float[] yValues = new float[4];
        String[] yLabels = new String[yValues.length];

        float maxYValue = elevationChartDataResponse.getAltitudeChart().getMax();
        float minYValue = elevationChartDataResponse.getAltitudeChart().getMin();

        int maxYValue10 = (int) (Math.ceil((maxYValue / 10)) * 10);
        int minYValue10 = (int) (Math.floor((minYValue / 10)) * 10);


        int vGap = 5;
        if (maxYValue10 - minYValue10 > 15) {
            int mod = (maxYValue10 - minYValue10) % 15;
            int commonValue = (maxYValue10 - minYValue10) / 15;
            if (mod > 0) {
                vGap = 5 * (commonValue + 1);
            } else {
                vGap = 5 * commonValue;
            }
        }

        for (int i = 0; i < 4; i++) {
            yValues[i] = minYValue10 + i * vGap;
            yLabels[i] = String.valueOf((int) yValues[i]);
        }


        CurveData data = CurveHelper.buildCurveData(elevationChartDataResponse, elevationChartDataResponse.getAltitudeChart().getxData());
        float[] values = elevationChartDataResponse.getAltitudeChart().getyData();

        int yMax = elevationChartDataResponse.getActivity().getSportDurationInSecond();
        ChartDataEntity chartDataEntity = new AxisScale().buildAxis(yMax);

        float xMin = 0 - yMax / 8;
        float xMax = yMax + yMax / 20;

        float yBottom;
        float yTop;

        // A grid that starts at zero only turns the visible flag off; the bounds are the same in
        // both branches.
        if (yValues[0] == 0) {
            yBottom = yValues[0] - vGap * topSpace;
            yTop = yValues[yValues.length - 1] + vGap / 2;
            chartDataEntity.setVisible(false);
        } else {
            yBottom = yValues[0] - vGap * topSpace;
            yTop = yValues[yValues.length - 1] + vGap / 2;
        }

        List<float[]> xList = CurveHelper.splitSegments(data.starts, data.ends, data.values);
        List<float[]> yList = CurveHelper.splitSegments(data.starts, data.ends, values);

        chartDataEntity.setYValues(new float[]{0, xMax});
        chartDataEntity.setYLabels(yLabels);
        chartDataEntity.setGridValues(yValues);
        chartDataEntity.setLineValues(data.values);
        chartDataEntity.setFillValues(values);
        chartDataEntity.setSeriesX(xList);
        chartDataEntity.setSeriesY(yList);

        chartDataEntity.setScaleMin(xMin);
        chartDataEntity.setScaleMax(xMax);
        chartDataEntity.setScaleStep(yBottom);
        chartDataEntity.setOffset(yTop);

        // The title is the activity's decline and the subtitle its elevation, both in metres as
        // integers, not values derived from the chart.
        chartDataEntity.setTitle("" + elevationChartDataResponse.getActivity().getDeclineInMeter());
        chartDataEntity.setSubtitle("" + elevationChartDataResponse.getActivity().getElevationInMeter());
        applyPauseOffsets(0, elevationChartDataResponse.getPauseItems(), chartDataEntity);
        return chartDataEntity;
    }

    /**
     * Adds one bar per pause at its curveValue plus dis, the x shift the caller used for its
     * points. A null or empty list leaves the entity's bars unset.
     */
    private static void applyPauseOffsets(int dis, List<PauseItem> pauseItems, ChartDataEntity chartDataEntity) {
        if (pauseItems == null || pauseItems.isEmpty()) {
            return;
        }
        float[] xOffset = new float[pauseItems.size()];
        for (int i = 0; i < xOffset.length; i++) {
            PauseItem item = pauseItems.get(i);
            xOffset[i] = dis + item.curveValue;
        }
        chartDataEntity.setBars(xOffset);
    }


    /**
     * Returns a pair with the best value first and the worst second, or null when the data is
     * null, there are no pace circles, or the distance is under 2000 m. A NaN distance also fails
     * the >= test.
     */
    public static String[] buildPaceRange(SportDetailEntity2 sportDetailData) {
        String[] paceRangeUnit;
        if (sportDetailData == null) {
            return null;
        }
        if (sportDetailData.getPaceCircles() == null || sportDetailData.getPaceCircles().size() <= 0 || !(sportDetailData.getActivity().getDistanceInMeter() >= 2000)) {
            return null;
        }
        paceRangeUnit = new String[2];
        int maxPaceInSecondsPerKm = sportDetailData.getPaceCircles().get(0).getPaceSpeed();
        int minPaceInSecondsPerKm = sportDetailData.getPaceCircles().get(0).getPaceSpeed();
        int minDuration = sportDetailData.getPaceCircles().get(0).getDuration();
        int maxDuration = sportDetailData.getPaceCircles().get(0).getDuration();
        // Both extremes start from the first circle, so a first circle is counted even when it is
        // also a partial last one.
        for (int i = 0; i < sportDetailData.getPaceCircles().size(); i++) {
            // an unfinished last kilometre is left out
            if (i == sportDetailData.getPaceCircles().size() - 1 && sportDetailData.getPaceCircles().get(i).getDistance() % 1000 != 0) {
                break;
            }
            // For pace, a smaller value is faster, so maxPaceInSecondsPerKm tracks the smallest
            // value and minPaceInSecondsPerKm the largest.
            if (sportDetailData.getPaceCircles().get(i).getPaceSpeed() < maxPaceInSecondsPerKm) {
                maxPaceInSecondsPerKm = sportDetailData.getPaceCircles().get(i).getPaceSpeed();
            }
            if (sportDetailData.getPaceCircles().get(i).getPaceSpeed() > minPaceInSecondsPerKm) {
                minPaceInSecondsPerKm = sportDetailData.getPaceCircles().get(i).getPaceSpeed();
            }

            if (sportDetailData.getPaceCircles().get(i).getDuration() < minDuration) {
                minDuration = sportDetailData.getPaceCircles().get(i).getDuration();
            }

            if (sportDetailData.getPaceCircles().get(i).getDuration() > maxDuration) {
                maxDuration = sportDetailData.getPaceCircles().get(i).getDuration();
            }

        }
        // In mode 9 the values are divided by 10 and shown as km/h with the largest value first,
        // so 253 and 198 give "25.3km/h" and "19.8km/h". Otherwise the smallest value, the fastest
        // pace, comes first.
        if (isModeNine(sportDetailData.getActivity())) {
            paceRangeUnit[0] = String.format("%.1f", ((float) minPaceInSecondsPerKm / 10f)) + "km/h";
            paceRangeUnit[1] = String.format("%.1f", ((float) maxPaceInSecondsPerKm / 10f)) + "km/h";
        } else {
            paceRangeUnit[0] = formatPace(maxPaceInSecondsPerKm);
            paceRangeUnit[1] = formatPace(minPaceInSecondsPerKm);
        }

        return paceRangeUnit;
    }

    /**
     * Turns metres per second into seconds per kilometre and truncates; 3.2 m/s gives 312.5,
     * returned as 312. Zero speed returns 0 instead of infinity.
     */
    public static float speedToPaceSeconds(float speed) {
        float ret;
        if (speed == 0) {
            ret = 0;
        } else {
            ret = 1000f / speed;
        }
        // The cast drops the fraction before the value is widened back to float.
        return (int) ret;
    }

    public static int getSwimPoseNameRes(int value) {
        int res;
        switch (value) {
            // Unknown values fall through to case 0, so any code outside 0..4 maps to the blend
            // string.
            default:
            case 0:
                res = R.string.swim_pose_type_blend;
                break;
            case 1:
                res = R.string.swim_pose_type_free;
                break;
            case 2:
                res = R.string.swim_pose_type_breast;
                break;
            case 3:
                res = R.string.swim_pose_type_back;
                break;
            case 4:
                res = R.string.swim_pose_type_butterfly;
                break;
        }
        return res;
    }

}

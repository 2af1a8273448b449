/*
 * Groups a cycling screen setup: a bar count with a list of bar entries, scroll, lap and alert
 * values, and four min/max alert ranges. All of them are printed by toString.
 */
package com.yf.lib.bluetooth.model;

import java.util.ArrayList;
import java.util.List;

//骑行设置
public class CycleSettingInfo {
    /**
     * This is a separate int from cycleBar, and nothing shown ties it to the list's size.
     */
    private int cycleBarCount;
    private List<Object> cycleBar = new ArrayList<>();
    private int cycleAutoScrollPageWithSecond;
    private int cycleLapDistanceWithMeter;
    private int cycleTimeAlertWithSecond;
    private int cycleDistanceAlertWithMeter;
    /**
     * All four ranges are built eagerly, so toString prints their AlertValue text instead of null.
     */
    private AlertRange cycleSpeed = new AlertRange();
    private AlertRange cycleCadence = new AlertRange();
    private AlertRange cycleHeartRate = new AlertRange();
    private AlertRange cyclePower = new AlertRange();

    @Override
    public String toString() {
        // Labelled CycleSettingInfoEntity; the bar list prints through List.toString.
        return "CycleSettingInfoEntity{" +
                "cycleBarCount=" + cycleBarCount +
                ", cycleBar=" + cycleBar +
                ", cycleAutoScrollPageWithSecond=" + cycleAutoScrollPageWithSecond +
                ", cycleLapDistanceWithMeter=" + cycleLapDistanceWithMeter +
                ", cycleTimeAlertWithSecond=" + cycleTimeAlertWithSecond +
                ", cycleDistanceAlertWithMeter=" + cycleDistanceAlertWithMeter +
                ", cycleSpeed=" + cycleSpeed +
                ", cycleCadence=" + cycleCadence +
                ", cycleHeartRate=" + cycleHeartRate +
                ", cyclePower=" + cyclePower +
                '}';
    }
}

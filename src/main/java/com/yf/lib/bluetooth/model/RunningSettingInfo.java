/*
 * Groups a running screen setup: a bar count with a list of bar entries, scroll, lap and alert
 * values, and three min/max alert ranges. All of them are printed by toString.
 */
package com.yf.lib.bluetooth.model;

import java.util.ArrayList;
import java.util.List;

//跑步设置
public class RunningSettingInfo {
    /**
     * This is a separate int from runningBar, and nothing shown ties it to the list's size.
     */
    private int runningBarCount;
    private List<Object> runningBar = new ArrayList<>();
    private int runningAutoScrollPageWithSecond;
    private int runningLapDistanceWithMeter;
    private int runningTimeAlertWithSecond;
    private int runningDistanceAlertWithMeter;
    /**
     * All three ranges are built eagerly, so toString prints their AlertValue text instead of
     * null.
     */
    private AlertRange runningPace = new AlertRange();
    private AlertRange runningCadence = new AlertRange();
    private AlertRange runningHeartRate = new AlertRange();


    @Override
    public String toString() {
        // Labelled RunningSettingInfoEntity; the bar list prints through List.toString.
        return "RunningSettingInfoEntity{" +
                "runningBarCount=" + runningBarCount +
                ", runningBar=" + runningBar +
                ", runningAutoScrollPageWithSecond=" + runningAutoScrollPageWithSecond +
                ", runningLapDistanceWithMeter=" + runningLapDistanceWithMeter +
                ", runningTimeAlertWithSecond=" + runningTimeAlertWithSecond +
                ", runningDistanceAlertWithMeter=" + runningDistanceAlertWithMeter +
                ", runningPace=" + runningPace +
                ", runningCadence=" + runningCadence +
                ", runningHeartRate=" + runningHeartRate +
                '}';
    }
}

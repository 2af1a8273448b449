/*
 * Describes a riding record by its command type, start time, distance and sport type, each with a
 * getter and a setter.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.SportType;

public class RidingParam implements Device {

    /**
     * These fields have package access, so other classes in this package may read or write them
     * directly.
     */
    CommandType btCmd;
    long startTime;
    int distance;
    SportType type;

    public CommandType getBtCmd() {
        return btCmd;
    }

    public void setBtCmd(CommandType btCmd) {
        this.btCmd = btCmd;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public SportType getType() {
        return type;
    }

    public void setType(SportType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The sport type is left out of the text form, and only the command, start time and
        // distance are printed.
        return "YfBtParamRiding{" +
                "btCmd=" + btCmd +
                ", startTime=" + startTime +
                ", distance=" + distance +
                '}';
    }
}

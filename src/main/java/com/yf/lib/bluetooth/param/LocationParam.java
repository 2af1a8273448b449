/*
 * Holds a position as int longitude and latitude, an int utc value and a short height, with
 * chaining setters and a compact text form.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

/**
 * 位置（经纬度、UTC）
 */
public class LocationParam implements Device {
    private int utc;
    private int lon;
    private int lat;

    /**
     * Held as a short, so only -32768 to 32767 fits and larger ints must be narrowed by the
     * caller.
     */
    private short height;

    public LocationParam setUtc(int utc) {
        this.utc = utc;
        return this;
    }

    public int getUtc() {
        return utc;
    }

    public LocationParam setLon(int lon) {
        this.lon = lon;
        return this;
    }

    public int getLon() {
        return lon;
    }

    public LocationParam setLat(int lat) {
        this.lat = lat;
        return this;
    }

    public int getLat() {
        return lat;
    }

    public LocationParam setHeight(short height) {
        this.height = height;
        return this;
    }

    public short getHeight() {
        return this.height;
    }

    @Override
    public String toString() {
        // Prints the four values in braces without the class name, for example
        // {utc:0,lon:0,lat:0,height:0} for a fresh instance.
        return "{" +
                "utc:" + utc +
                ",lon:" + lon +
                ",lat:" + lat +
                ",height:" + height +
                '}';
    }
}

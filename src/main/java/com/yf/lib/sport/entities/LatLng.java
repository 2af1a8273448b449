/*
 * An immutable pair of coordinates fixed by the constructor; no range is checked, so any double,
 * NaN included, is kept as given.
 */
package com.yf.lib.sport.entities;

/**
 * A point on the earth in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng{latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}

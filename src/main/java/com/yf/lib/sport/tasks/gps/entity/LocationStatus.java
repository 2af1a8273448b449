/*
 * Location acquisition states with numeric codes; the codes jump from 2 to 16, and LocationContext
 * starts in locating.
 */
package com.yf.lib.sport.tasks.gps.entity;

public enum LocationStatus {
    locating(0),
    locatingSuccess(1),
    locatingEnd(2),
    locatingGPSDisable(16),
    locatingFailed(17),
    locatingSportTrackDisable(19);


    public int value;

    LocationStatus(int value) {
        this.value = value;
    }
}

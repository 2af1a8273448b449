/*
 * Null-safe checks on a sport record: one tells whether it carries an outdoor GPS track, the other
 * whether its activity mode equals 10.
 */
package com.yf.lib.sport.check;

import com.yf.lib.sport.entities.sport.SportDataEntity;

public class SportDataValidator {

    /**
     * True only when the record, its GPS list and its activity all exist, the GPS list has at
     * least one point, and the activity reports an outdoor sport.
     */
    public static boolean hasOutdoorTrack(SportDataEntity sportDataEntity) {
        if (sportDataEntity == null) {
            return false;
        }

        if (sportDataEntity.getGpsItemEntities() == null) {
            return false;
        }

        if (sportDataEntity.getActivityEntity() == null) {
            return false;
        }

        return sportDataEntity.getGpsItemEntities().size() != 0
                && sportDataEntity.getActivityEntity().isOutSport();
    }

    public static boolean isIndoorMode(SportDataEntity sportDataEntity) {
        if (sportDataEntity == null) {
            return false;
        }

        if (sportDataEntity.getActivityEntity() == null) {
            return false;
        }

        return sportDataEntity.getActivityEntity().getMode() == 10;
    }
}

/*
 * Server reply that wraps a single sport data record behind a plain getter and setter; the record
 * is null until it is set or parsed.
 */
package com.yf.lib.sport.core.net.results;

import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.util.net.ServerResult;

public class RunGJDataResult extends ServerResult {
    SportDataEntity sportDataEntity;

    public SportDataEntity getSportDataEntity() {
        return sportDataEntity;
    }

    public void setSportDataEntity(SportDataEntity sportDataEntity) {
        this.sportDataEntity = sportDataEntity;
    }
}

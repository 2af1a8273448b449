/*
 * Owns one process-wide set of data access objects for the sport tables, all bound to the same
 * person key. init must run before the static getters are used, since until then they return null.
 * Calling init again replaces all four objects with new ones for the given key. The holder class
 * creates the singleton on first access, so getInstance needs no locking.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;

import com.yf.lib.sport.core.db.dao.BlockDao;
import com.yf.lib.sport.core.db.dao.DailyDataDao;
import com.yf.lib.sport.core.db.dao.SportDataDao;
import com.yf.lib.sport.entities.sport.DeviceMinuteDao;

public class SportDaoManager {

    private static class SportDaoHolder {
        static final SportDaoManager INSTANCE = new SportDaoManager();
    }

    public static SportDaoManager getInstance() {
        return SportDaoHolder.INSTANCE;
    }

    public static BlockDao getBlockDao() {
        return getInstance().blockDao;
    }

    public static SportDataDao getSportDataDao() {
        return getInstance().sportDataDao;
    }


    public static DeviceMinuteDao getDeviceMinuteDao() {
        return getInstance().deviceMinuteDao;
    }

    protected BlockDao blockDao;
    protected SportDataDao sportDataDao;
    protected DailyDataDao dailyDataDao;
    protected DeviceMinuteDao deviceMinuteDao;

    public void init(Context context, String personKey) {
        blockDao = new BlockDao(context, personKey);
        sportDataDao = new SportDataDao(context, personKey);
        dailyDataDao = new DailyDataDao(context, personKey);
        deviceMinuteDao = new DeviceMinuteDao(context, personKey);
    }
}

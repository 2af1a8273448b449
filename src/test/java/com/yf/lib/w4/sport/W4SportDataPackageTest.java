package com.yf.lib.w4.sport;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.watch.WatchDayData;

/** A sport record from the watch, as the sync unpacks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class W4SportDataPackageTest {

    /** A circle-speed block's laps carry the distance and time run up to their end. */
    @Test
    public void circleSpeedLapsCarryRunningTotals() {
        byte[] record = WatchDayData.concat(
                WatchDayData.summary("WeLoop Neo", 1000, 1730, 4, 200000, 100000, 730, 2, 90000, 0, 0, 0),
                WatchDayData.laps(100000, 370, 100000, 360));

        List<W4LapSpeedEntity> laps = W4SportDataPackage.unpack(record, 0, record.length, null).getLapSpeedEntities();

        assertEquals(2, laps.size());
        assertEquals(200000, laps.get(1).getCurTotalDistanceInCm());
        assertEquals(730, laps.get(1).getCurTotalDurationInSecond());
    }
}

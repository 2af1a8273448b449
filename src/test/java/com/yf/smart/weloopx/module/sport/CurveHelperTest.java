package com.yf.smart.weloopx.module.sport;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.widget.CurveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Pauses of a run on its charts: the pause intervals taken from the watch's status stream, the
 * chart's time axis with the pauses taken out, and the curve cut at every pause.
 */
@RunWith(RobolectricTestRunner.class)
public class CurveHelperTest {

    /**
     * Every time in this test is a whole-second offset from this start, so expected values read as
     * seconds into the run.
     */
    private static final long START = 1700000000L;

    /**
     * Status 1 marks a pause and status 2 a resume at the given second of the run.
     */
    private static SportStatusEntity status(int status, long secondsFromStart) {
        SportStatusEntity entity = new SportStatusEntity();
        entity.setSportStatus(status);
        entity.setTimestampInSecond(START + secondsFromStart);
        return entity;
    }

    private static ActivityEntity run() {
        ActivityEntity activity = new ActivityEntity();
        activity.setMode(4);
        activity.setStartTimestampInSecond(START);
        // The run lasts 600 s. The pause begun at 500 s ends only at this end, so it is not
        // counted.
        activity.setEndTimestampInSecond(START + 600);
        return activity;
    }

    /** Paused 100 to 130 s and 300 to 360 s, then paused again at 500 s until the end. */
    private static List<CurveHelper.PauseItem> pauses() {
        List<SportStatusEntity> statuses = new ArrayList<>();
        statuses.add(status(1, 100));
        statuses.add(status(2, 130));
        // This resume comes while not paused, so it is dropped.
        statuses.add(status(2, 200));
        statuses.add(status(1, 300));
        // This is a second pause while already paused. The pause still counts from 300 s.
        statuses.add(status(1, 320));
        statuses.add(status(2, 360));
        statuses.add(status(1, 500));
        statuses.add(status(2, 600));
        return CurveHelper.getPauseItems(statuses, run());
    }

    @Test
    public void pausesComeFromTheStatusStream() {
        List<CurveHelper.PauseItem> pauses = pauses();
        // a resume without a pause, a second pause while paused and a resume at the end are left out
        assertEquals(2, pauses.size());
        assertEquals(100, pauses.get(0).getPauseStart());
        assertEquals(130, pauses.get(0).getPauseEnd());
        // The index is the pause seconds up to this pause's end: 30, then 30 + 60 = 90.
        assertEquals(30, pauses.get(0).getIndex());
        // The curve value is the pause start less the earlier pauses: 100 - 0, then 300 - 30 =
        // 270.
        assertEquals(100f, pauses.get(0).getCurveValue(), 0f);
        assertEquals(300, pauses.get(1).getPauseStart());
        assertEquals(360, pauses.get(1).getPauseEnd());
        assertEquals(90, pauses.get(1).getIndex());
        assertEquals(270f, pauses.get(1).getCurveValue(), 0f);
    }

    @Test
    public void chartTimeLeavesOutThePausesAndIsCutAtEach() {
        SportDetailEntity2 detail = new SportDetailEntity2();
        detail.setActivity(run());
        detail.setPauseItems(pauses());
        long[] times = new long[13];
        for (int i = 0; i < times.length; i++) {
            // There are thirteen samples, one every 50 s from 0 to 600 s.
            times[i] = START + i * 50;
        }
        CurveData data = CurveHelper.buildCurveData(detail, times);

        // after each pause the axis goes on where it stopped; a sample inside a pause keeps its time
        assertArrayEquals(new float[]{0, 50, 100, 120, 170, 220, 270, 350, 310, 360, 410, 460, 510},
                data.values, 0f);
        // the last sample before each pause, and the last one before each pause's end
        assertArrayEquals(new int[]{2, 6}, data.starts);
        // Each run goes from one end index to the next start index. Sample 7 (350 s) opens the
        // last run, although it lies inside the second pause.
        assertArrayEquals(new int[]{2, 7}, data.ends);
        List<float[]> runs = CurveHelper.splitSegments(data.starts, data.ends, data.values);
        assertEquals(3, runs.size());
        assertArrayEquals(new float[]{0, 50, 100}, runs.get(0), 0f);
        // 150 s becomes 120 after the 30 s pause. 300 s becomes 270.
        assertArrayEquals(new float[]{100, 120, 170, 220, 270}, runs.get(1), 0f);
        // 400 s and later drop the 90 s paused so far: 400 becomes 310, 600 becomes 510.
        assertArrayEquals(new float[]{350, 310, 360, 410, 460, 510}, runs.get(2), 0f);
    }
}

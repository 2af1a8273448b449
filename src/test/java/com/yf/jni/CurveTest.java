/*
 * Checks Curve.a's output against fixed arrays: a single spike at levels 0 and 1, and evenly
 * spaced times that must come back unchanged so they stay paired with their chart values.
 */
package com.yf.jni;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CurveTest {

    @Test
    public void aSpikeIsSpreadOverItsNeighboursAndTheEndsStay() {
        float[] smoothed = Curve.a(0, new float[]{0, 0, 0, 10, 0, 0, 0});

        // Floats are compared within 1e-6 here and 1e-5 below, allowing for float rounding.
        assertArrayEquals(new float[]{0, 0, 2, 2, 2, 0, 0}, smoothed, 1e-6f);
    }

    @Test
    public void evenlyRisingTimesKeepTheirValuesSoChartSeriesStayPaired() {
        float[] times = {0, 5, 10, 15, 20, 25, 30, 35};

        float[] smoothed = Curve.a(0, times);

        assertArrayEquals(times, smoothed, 1e-5f);
    }

    @Test
    public void aHigherLevelAveragesMorePoints() {
        float[] values = {0, 0, 0, 0, 14, 0, 0, 0, 0};

        assertArrayEquals(new float[]{0, 0, 14f / 5, 14f / 7, 14f / 7, 14f / 7, 14f / 5, 0, 0},
                Curve.a(1, values), 1e-5f);
    }
}

package com.yf.jni;

/**
 * Smooths the series of a sport chart so that its curve draws without jitter. The chart passes
 * its x values (times) and its y values through the same call; the result has the length of the
 * input, so the two stay paired, and times that rise evenly stay as they are.
 */
public class Curve {

    private Curve() {
    }

    /**
     * A centred moving average over 2 × (2 + level) + 1 points; near the ends the window shrinks
     * to the points there are. Level 0 averages 5 points.
     *
     * @param level  how strongly to smooth, 0 and up
     * @param values the series; not changed
     * @return the smoothed series, or a copy of the input when it has fewer than 3 points
     */
    public static float[] a(int level, float[] values) {
        if (values == null) {
            return null;
        }
        float[] result = new float[values.length];
        // With fewer than 3 points there is nothing to average, so a copy is returned. The caller
        // may then change it without touching the input.
        if (values.length < 3) {
            System.arraycopy(values, 0, result, 0, values.length);
            return result;
        }
        // A negative level is treated as 0, so the smallest half-window is 2.
        int half = 2 + Math.max(0, level);
        for (int i = 0; i < values.length; i++) {
            // The reach is cut equally on both sides to keep the window centred. For 5 points at
            // level 0: i=0 has reach 0 (its value is kept), i=1 averages 3 points, and i=2
            // averages all 5. The first and last values never change.
            int reach = Math.min(half, Math.min(i, values.length - 1 - i));
            // The sum is kept in double to limit rounding over long windows.
            double sum = 0;
            for (int j = i - reach; j <= i + reach; j++) {
                sum += values[j];
            }
            result[i] = (float) (sum / (2 * reach + 1));
        }
        return result;
    }
}

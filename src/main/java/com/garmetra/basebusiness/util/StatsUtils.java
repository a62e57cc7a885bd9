package com.garmetra.basebusiness.util;

/**
 * Simple statistics on samples.
 */
public class StatsUtils {

    /**
     * Population variance of values, e.g. {1, 2, 3} gives 0.667. An empty or null array gives 0.
     */
    public static double variance(double[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        double mean = sum / values.length;
        double squares = 0;
        for (double v : values) {
            squares += (v - mean) * (v - mean);
        }
        return squares / values.length;
    }
}

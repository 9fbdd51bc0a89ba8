/*
 * Converts metres to kilometres by dividing by 1000, so 12500 gives 12.5.
 */
package com.cynorio.utils;

public final class DistanceUtils {
    private DistanceUtils() {
    }

    public static double mToKm(double metres) {
        return metres / 1000;
    }
}

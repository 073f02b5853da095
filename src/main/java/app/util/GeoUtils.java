/*
 * Static helpers for coordinate rounding, distance in meters, and a 600 ms throttle sharing one
 * timestamp.
 */
package app.util;

import android.location.Location;

import java.math.BigDecimal;

/**
 * 经纬度数值修约、两点米制距离与调用节流。
 */
public class GeoUtils {

    /**
     * new BigDecimal(double) keeps the exact binary value, so 2.675 at scale 2 rounds to 2.67.
     */
    public static double round(double value, int newScale) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static long lastCallTime;

    /**
     * Longitude comes first here and is reordered for Location.
     */
    public static double distanceMeters(double lng1, double lat1, double lng2, double lat2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * Always records now; the first call compares with 0 and returns false.
     */
    public static boolean isRapidCall() {
        long now = System.currentTimeMillis();
        boolean isRapid = (now - lastCallTime) < 600;
        lastCallTime = now;
        return isRapid;
    }
}

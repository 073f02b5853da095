/*
 * Computes a latitude/longitude shift from two polynomial-and-sine series evaluated around 105°E,
 * 35°N, converts it to degrees with the ellipsoid constants below, and applies it to a coordinate.
 * isOutOfChina gates both public methods with a fixed box, and coordinates outside it pass through
 * untouched. wgs84ToGcj02 calls calcOffset, which calls the two private series.
 */
package app.util;

/**
 * 坐标系统转换工具
 */
public class CoordinateTransform {

    /**
     * a
     */
    private static double semiMajorAxis = 6378245.0;

    /**
     * ee
     */
    private static double eccentricitySq = 0.00669342162296594323;

    /**
     * pi
     */
    private static double pi = 3.14159265358979324;

    /**
     * 计算偏移量
     * @param wgsLat 纬度
     * @param wgsLng 经度
     * @return 境外时原样返回坐标, 否则 gcjCoord[0]为纬度偏移量, gcjCoord[1]为经度偏移量
     */
    public static double[] calcOffset(double wgsLat, double wgsLng) {
        double[] gcjCoord;
        // Outside the box the coordinate itself is returned, not an offset, so a caller must check
        // isOutOfChina before treating the result as a shift; wgs84ToGcj02 does.
        if (isOutOfChina(wgsLat, wgsLng)) {
            gcjCoord = new double[2];
            gcjCoord[0] = wgsLat;
            gcjCoord[1] = wgsLng;

            return gcjCoord;
        } else {
            // Both series take the point relative to 105°E, 35°N; at exactly that point every sine
            // term is zero, so transformLat gives -100 and transformLon gives 300.
            double d1 = transformLat(wgsLng - 105.0, wgsLat - 35.0);
            double d2 = transformLon(wgsLng - 105.0, wgsLat - 35.0);
            double radLat = wgsLat / 180.0 * pi;
            double magic = Math.sin(radLat);
            double v = 1 - eccentricitySq * magic * magic;
            double sqrtMagic = Math.sqrt(v);
            // Divides by M·π/180, where M = semiMajorAxis·(1−eccentricitySq)/v^1.5 is the meridian
            // radius of curvature, to turn d1 into degrees of latitude; at 35°N the -100 above
            // becomes about -0.0009°.
            double differentLat = (d1 * 180.0) / ((semiMajorAxis * (1 - eccentricitySq)) / (v * sqrtMagic) * pi);
            // Same conversion using semiMajorAxis/√v times cos φ, the radius of the latitude
            // circle; at 105°E, 35°N, 300 becomes about 0.0033°.
            double differentLng = (d2 * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);


            gcjCoord = new double[2];

            gcjCoord[0] = differentLat;
            gcjCoord[1] = differentLng;

            return gcjCoord;
        }
    }

    /**
     * 坐标减去 calcOffset 算出的偏移量
     * @param wgsLat 纬度
     * @param wgsLng 经度
     * @return 格式 [纬度, 经度]
     */
    public static double[] wgs84ToGcj02(double wgsLat, double wgsLng) {
        if (isOutOfChina(wgsLat, wgsLng)) {
            return new double[] {wgsLat, wgsLng};
        }
        double[] offset = calcOffset(wgsLat, wgsLng);

        return new double[] {wgsLat - offset[0], wgsLng - offset[1]};
    }

    /**
     * 是否在中国境外
     */
    public static boolean isOutOfChina(double lat, double lng) {
        // The bounds are inclusive, so a point lying exactly on 72.004 or 55.8271 counts as
        // inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }


    /**
     * 纬度偏移量
     */
    private static double transformLat(double x, double y) {
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        result += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;

        return result;
    }

    /**
     * 经度偏移量
     */
    private static double transformLon(double x, double y) {
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        result += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;

        return result;
    }
}

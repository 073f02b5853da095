/*
 * Converts coordinates among WGS-84, GCJ-02 and BD-09. WGS-84 to GCJ-02 adds latitude and
 * longitude offsets from two empirical functions of the point's offset from longitude 105,
 * latitude 35, turned into degrees with the Krasovsky ellipsoid. GCJ-02 and BD-09 differ by a
 * small polar-coordinate perturbation plus a fixed shift. Every method takes and returns latitude
 * first, then longitude, and wgs2Bd chains the two forward steps.
 */
package com.garralin.cloudquery_leader.util;

/**
 * GPS,高德，百度坐标系统转换类
 */
public class TransformUtil {


    private static double pi = 3.14159265358979324;
    /**
     * Equals π × 3000 / 180; it scales the angle in the BD-09 sine and cosine perturbation terms.
     */
    public static double XPi = 52.35987755982988;
    // Krasovsky 椭球体长半轴
    private static double semiMajorAxis = 6378245.0;
    // Krasovsky 椭球体第一偏心率平方
    private static double eccentricitySquared = 0.00669342162296594323;

    //WGS84坐标系转高德坐标系
    public static double[] Wgs2Gcj(double lat,double lon){
        // Both offsets take x as the longitude offset and y as the latitude offset from the
        // reference point; unlike delta, this method does not check outOfChina, so every input is
        // shifted.
        double dlat = transformLat(lon - 105.0, lat - 35.0);
        double dlng = transformLon(lon - 105.0, lat - 35.0);
        double toRadians =  lat/ 180.0 * pi;
        double magic = Math.sin(toRadians);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The offsets are arc lengths in the units of semiMajorAxis. Latitude divides by the
        // meridian radius a(1−e²)/(1−e² sin²φ)^1.5, and longitude by the parallel radius
        // a·cosφ/√(1−e² sin²φ), each times π/180 to give degrees.
        dlat = (dlat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dlng = (dlng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(toRadians) * pi);
        double mgLat = lat + dlat;
        double mgLon = lon + dlng;
        return new double[]{mgLat,mgLon};
    }

    private static double transformLat(double x, double y)
    {
        // The polynomial and sine terms only mirror transformLon's structure; changing any
        // coefficient shifts every GCJ-02 result.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y)
    {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
    /**
     * 84 to 火星坐标系的偏移量
     */
    public static double[] delta(double lat,double lon){
        // Repeats the class constants locally, so inside the box the result equals the offset
        // Wgs2Gcj adds.
        double a=6378245;//克拉索夫斯基椭球参数长半轴a
        double ee=0.00669342162296594323;//克拉索夫斯基椭球参数第一偏心率平方
        // A zero offset makes gps84ToGcj02 and gcj02ToGps84 return points outside the box
        // unchanged.
        if(outOfChina(lat, lon)){
            //判断坐标点是不是在中国.
            return new double[]{0.0, 0.0};
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (180.0*dLat) / (((1-ee)*a)/(magic*sqrtMagic)*pi);
        dLon = (180.0*dLon) / (a/sqrtMagic*Math.cos(radLat)*pi);
        return new double[]{dLat, dLon};
    }
    /***坐标点是不是在中国***/
    public static boolean outOfChina(double lat, double lon){
        // A plain latitude/longitude rectangle, so some points outside the country but inside the
        // box are still shifted.
        if (lon < 72.004 || lon > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }

    /**
     * 84 to 国测局
     */

    public static double[] gps84ToGcj02(double lat, double lon){
        double[] delta = delta(lat, lon);
        double latitude = lat + delta[0];
        double longitude = lon + delta[1];
        return new double[]{latitude,longitude};
    }

    //国测局转wgs84
    public static double[] gcj02ToGps84(double lat, double lon){
        // Subtracts the offset taken at the GCJ-02 point, not at the unknown WGS-84 point, so a
        // round trip lands close to, but not exactly on, the start.
        double[] delta = delta(lat, lon);
        double latitude = lat - delta[0];
        double longitude = lon - delta[1];
        return new double[]{latitude,longitude};
    }

    //gcj02转bd坐标系
    public static double[] Gcj2Bd(double gcjLat,double gcjLon){
        // Treats longitude as x and latitude as y, then nudges the radius z and angle theta by
        // tiny terms before the fixed shift.
        double x = gcjLon,y = gcjLat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * XPi);
        double theta = Math.atan2(y, x ) +0.000003 * Math.cos(x * XPi);
        // 得出加了偏移的经纬度
        double bdLon = z  * Math.cos(theta) + 0.0065;
        double bdLat = z  * Math.sin(theta) + 0.006;
        return new double[]{bdLat,bdLon};
    }

    public static double[] bd2Gcj(double bdLat, double bdLon){
        // Undoes the forward steps in reverse order, removing the fixed shift first and then the
        // perturbations, which are taken at the shifted point and so only approximately cancel.
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * XPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * XPi);
        double gcjLon = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        return new double[]{gcjLat,gcjLon};
    }

    //直接由wgs转换到bd，调用上面两个方法
    public static double[] wgs2Bd(double wgsLat, double wgsLon){
        double[] gas2Gcj02 = Wgs2Gcj(wgsLat, wgsLon);
        return Gcj2Bd(gas2Gcj02[0], gas2Gcj02[1]);
    }
}

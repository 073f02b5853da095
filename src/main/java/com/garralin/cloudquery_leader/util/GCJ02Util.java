/*
 * Converts coordinates between GCJ-02 and WGS-84 in both directions and leaves the math to
 * TransformUtil, which takes latitude before longitude and returns [latitude, longitude].
 * Overloads accept MapPos (x is longitude, y is latitude), GeoPoint or raw values. Most of them
 * round each result to 7 decimal places by formatting it and parsing it back through
 * StringUtil.getDouble. The Array variants return TransformUtil's output unrounded. Results built
 * through PubDef pass through a GwPoint holding dLat and dLon.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.Locale;

/**
 * 火星坐标系 (GCJ-02) 与 GPS84 坐标系的转换算法
 */
public class GCJ02Util {

    /**
     * 地图加密坐标系（GCJ-02）转GPS84
     *
     * @param coordinate 输入要转化的坐标（x 为经度，y 为纬度）
     * @return 返回转化后的GPS84坐标，保留7位小数
     */
    public static MapPos gcj02ToGps84(MapPos coordinate) {
        // A null point gives null rather than an exception, and the other object overloads do the
        // same.
        if (coordinate == null) {
            return null;
        }
        // MapPos holds longitude in x and latitude in y, so y goes first to match TransformUtil's
        // (lat, lon) order.
        double[] geodeticCoordinates = TransformUtil.gcj02ToGps84(coordinate.getY(), coordinate.getX());
        // Index 1 of the result is longitude. Formatting with %.7f rounds it, so 103.12345678
        // becomes the text 103.1234568, which is parsed back with the raw value as the second
        // argument.
        double lon = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[1]), geodeticCoordinates[1]);
        double lat = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[0]), geodeticCoordinates[0]);
        return new MapPos(lon, lat);
    }

    /**
     * 地图加密坐标系（GCJ-02）转GPS84
     *
     * @param lat  纬度
     * @param lon  经度
     * @return 返回转化后的 [纬度, 经度]
     */
    public static double[] gcj02ToGps84Array(double lat, double lon) {
        // Unlike the MapPos overload, no rounding is applied and the array keeps TransformUtil's
        // [latitude, longitude] order.
        return TransformUtil.gcj02ToGps84(lat, lon);
    }

    /**
     * GPS84 转 GCJ-02
     *
     * @param lat  纬度
     * @param lon  经度
     * @return GCJ-02坐标
     */
    public static MapPos gps84ToGcj02(double lat, double lon) {
        double[] geodeticCoordinates = TransformUtil.gps84ToGcj02(lat, lon);
        // The rounded result is held in a GwPoint so PubDef.GwPointToMapPos84 can build the
        // returned MapPos.
        PubDef.GwPoint GwPoint = new PubDef.GwPoint();
        GwPoint.dLat = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[0]), geodeticCoordinates[0]);
        GwPoint.dLon = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[1]), geodeticCoordinates[1]);
        return PubDef.GwPointToMapPos84(GwPoint);
    }

    /**
     * GPS84 转 GCJ-02
     *
     * @param coordinate 输入要转化的坐标（x 为经度，y 为纬度）
     * @return 返回转化后的GCJ-02坐标，保留7位小数
     */
    public static MapPos gps84ToGcj02(MapPos coordinate) {
        if (coordinate == null) {
            return null;
        }
        double[] geodeticCoordinates = TransformUtil.gps84ToGcj02(coordinate.getY(), coordinate.getX());
        double lon = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[1]), geodeticCoordinates[1]);
        double lat = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[0]), geodeticCoordinates[0]);
        return new MapPos(lon, lat);
    }

    /**
     * GPS84 转 GCJ-02
     *
     * @param geoPoint 输入要转化的GPS84坐标
     * @return 返回转化后的GCJ-02坐标
     */
    public static MapPos gps84ToGcj02(GeoPoint geoPoint) {
        if (geoPoint == null) {
            return null;
        }
        // The GeoPoint is first turned into a GwPoint so its latitude and longitude can be read as
        // doubles.
        PubDef.GwPoint point84 = PubDef.GeoPointToGwPoint(geoPoint);
        double[] geodeticCoordinates = TransformUtil.gps84ToGcj02(point84.dLat, point84.dLon);
        PubDef.GwPoint GwPoint = new PubDef.GwPoint();
        GwPoint.dLat = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[0]), geodeticCoordinates[0]);
        GwPoint.dLon = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[1]), geodeticCoordinates[1]);
        return PubDef.GwPointToMapPos84(GwPoint);
    }

    /**
     * GPS84 转 GCJ-02
     *
     * @param lat  纬度
     * @param lon  经度
     * @return 返回转化后的 [纬度, 经度]
     */
    public static double[] gps84ToGcj02Array(double lat, double lon) {
        return TransformUtil.gps84ToGcj02(lat, lon);
    }

    /**
     * GPS84 转 GCJ-02
     *
     * @param geoPoint 输入要转化的GPS84坐标
     * @return 返回转化后的GCJ-02坐标
     */
    public static GeoPoint gps84ToGcj02Geo(GeoPoint geoPoint) {
        if (geoPoint == null) {
            return null;
        }
        PubDef.GwPoint point84 = PubDef.GeoPointToGwPoint(geoPoint);
        double[] geodeticCoordinates = TransformUtil.gps84ToGcj02(point84.dLat, point84.dLon);
        PubDef.GwPoint GwPoint = new PubDef.GwPoint();
        GwPoint.dLat = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[0]), geodeticCoordinates[0]);
        GwPoint.dLon = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", geodeticCoordinates[1]), geodeticCoordinates[1]);
        // Same steps as the GeoPoint-to-MapPos overload above, but the rounded point is returned
        // as a GeoPoint.
        return PubDef.GwPointToGeoPoint(GwPoint);
    }

}

/*
 * Spatial helpers that treat the earth as a sphere of radius 6378137 m. They cover bearings and
 * angles between map points, conversion from metres to longitude or Mercator offsets, polygon
 * areas from WKT or point lists, and point-to-point distances. getAngleInDegree builds on
 * getOrientationInRad, which turns EPSG4326 or EPSG3857 positions into GeoPoints and measures east
 * and north legs with toMeters. The two offset searches recurse, rescaling a trial offset in
 * proportion until the measured distance falls within tolerance. toArea(String) parses WKT, gets
 * each shell with its holes from GeometryUtil, and sums the toArea(List) results.
 */
package com.garralin.cloudquery_leader.app;

import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Spatialcalculate {
    /**
     * Radius used by toMeters, toMetersComplete, toLonMeters and meterToRad; angular distances in
     * radians are multiplied by it to get metres.
     */
    private static double MAPPROJECT_EARTH_RADIUS = 6378137;//地球半径
    private static double MAPPROJECT_PI = 3.14159265358979324;

    /**
     * Degrees to radians using the class's own PI constant, so 180 gives MAPPROJECT_PI.
     */
    private static double MAPPROJECT_RAD(double r)
    {
        return MAPPROJECT_PI * r / 180.0;
    }

    /**
     * 以正北顺时针方向为起始方向,获取另外两个点的角度(顺时针)
     * @param proj：投影系统
     * @param pos0：中心点
     * @param pos1：点1
     * @param pos2：点2
     * @return：返回角度，如果有误，返回0
     */
    public static double getAngleInDegree(Projection proj, MapPos pos0, MapPos pos1, MapPos pos2)
    {
        return getAngleInDegree(proj,pos0,pos1,pos2, true);
    }

    /**
     * 根据正北顺(逆)时针方向,获取另外两个点的角度(顺(逆)时针)
     * @param proj：投影系统
     * @param pos0：中心点
     * @param pos1：点1
     * @param pos2：点2
     * @param bClockWise：true：顺时针方向,false:逆时针方向
     * @return：返回角度，如果有误，返回0
     */
    public static double getAngleInDegree(Projection proj, MapPos pos0, MapPos pos1, MapPos pos2, boolean bClockWise)
    {
        if (proj == null || pos0 == null || pos1 == null || pos2 == null)
        {
            return 0.0;
        }
        // Both bearings are clockwise from north, so their difference is the sweep from pos1 to
        // pos2; for r1 = 350 and r2 = 10, a = -340, which becomes 20 after adding 360.
        double r1 = getOrientationInDegree(proj, pos0, pos1);
        double r2 = getOrientationInDegree(proj, pos0, pos2);
        double a = r2 - r1;
        if (a < 0) a += 360.0;
        if (!bClockWise)
        {
            // The counter-clockwise sweep is the complement, so 20 becomes 340; a sweep of 0
            // becomes 360 here.
            a = 360.0 - a;
        }
        Log.i("haha", "getAngleInDegree: " + r1 + ", " + r2 + ", " + a);
        return a;
    }

    /**
     * 将点在墨卡托坐标下沿x方向偏移一段距离，返回偏移前后两点间的实际距离
     * @param geoPos：地图点
     * @param dDist：墨卡托坐标下的偏移距离
     * @return：返回两点间的距离（米）
     */
    private static float getDist(GeoPoint geoPos, float dDist)
    {
        // Shifts the point along Mercator x by dDist, converts it back to latitude/longitude and
        // measures the spherical distance, turning a Mercator offset into metres on the ground.
        MapPos mecPos = PubDef.GeoPointToMapPosMec(geoPos);
        MapPos nextPos = new MapPos(mecPos.getX() + dDist, mecPos.getY());
        GeoPoint geoNext = PubDef.MapPosMecToGeoPoint(nextPos);
        float distMeter = toMeters(geoPos, geoNext);
        return distMeter;
    }


    /**
     * 输入距离，返回根据此点偏移此距离需要在geopoint的经度方向上需要变换的值
     * @param geoPos 位置信息
     * @param distMeter
     * @return 距离，当转移距离很大时，可能会返回 Float.NaN;
     */
    public static float getDistInDegree(GeoPoint geoPos, float distMeter)
    {
        // Passing distDeltaSum = 1 and distMeterSum = distMeter makes the first trial offset
        // exactly 1 degree of longitude.
        return  getDistInDegree(geoPos, distMeter, 1, distMeter);
    }

    /**
     * 输入距离，返回根据此点偏移此距离需要在geopoint的经度方向上需要变换的值。需要对返回值进行判断，返回值为Float.NaN时，表示无法正确返回
     * @param geoPos 位置信息
     * @param distMeterNeed 原有距离
     * @param distDeltaSum 累计步进值，此值用于达到差异值的步进值
     * @param distMeterSum 累加距离，此值用于和原有距离进行比较
     * @return
     */
    private static float getDistInDegree(GeoPoint geoPos, float distMeterNeed, float distDeltaSum, float distMeterSum)
    {
        // The next trial scales the last offset by needed/measured metres; at the equator, 1
        // degree measures about 111319 m, so a 1000 m target gives 1000 * 1 / 111319 ≈ 0.00898
        // degrees, which then measures close to 1000 m and ends the search.
        float distDelta = distMeterNeed * distDeltaSum / distMeterSum;
        // The longitude offset is added in micro-degrees and the int cast truncates, so offsets
        // below 1e-6 degrees are lost.
        float distNow = toMeters(geoPos, new GeoPoint(geoPos.getLatitudeE6(), geoPos.getLongitudeE6() + (int)(distDelta * 1e6)));
        Log.i("haha", "getDistInDegree: " + distMeterNeed + ", " + distNow);
        // The tolerance is 1% of the target with a floor of 0.5 m, so a 20 m target is accepted
        // within 0.5 m rather than 0.2 m.
        float dist = distMeterNeed / 100.0f;// 容错值设定为1%的需要值
        if (dist < 0.5) dist = 0.5f;

        if (Math.abs(distNow - distMeterNeed) >= dist)
        {
            // Each recursion passes the offset just tried and its measured distance, so the
            // proportion is always taken from the latest trial.
            return getDistInDegree(geoPos, distMeterNeed, distDelta, distNow);
        }
        else
        {
            return distDelta;
        }
    }

    /**
     * 输入距离，返回根据此点偏移此距离需要在geopoint的经度方向上需要变换的值
     * @param geoPos 位置信息
     * @param distMecNeed 原有距离
     * @return 距离，当转移距离很大时，可能会返回 Float.NaN;
     */
    public static float getDistOnMap(GeoPoint geoPos, float distMecNeed)
    {
        // Starting with all three values equal makes the first trial Mercator offset equal to the
        // target metres.
        return  getDistOnMap(geoPos, distMecNeed, distMecNeed, distMecNeed);
    }

    /**
     * 输入距离，返回根据此点偏移此距离需要在geopoint的经度方向上需要变换的值。需要对返回值进行判断，返回值为Float.NaN时，表时无法正确返回结果
     * @param geoPos 位置信息
     * @param distMecNeed 原有距离
     * @param distDeltaSum 累计步进值，此值用于达到差异值的步进值
     * @param distMecSum 累加距离，此值用于和原有距离进行比较
     * @return
     */
    private static float getDistOnMap(GeoPoint geoPos, float distMecNeed, float distDeltaSum, float distMecSum)
    {
        // Same proportional search but measured through getDist: at latitude 60° Mercator units
        // shrink by cos 60° on the ground, so a 100 m target first measures about 50 m and the
        // next trial becomes 100 * 100 / 50 = 200 units.
        float distDelta = distMecNeed * distDeltaSum / distMecSum;
        float distNow = getDist(geoPos, distDelta);
        float dist = distMecNeed / 100.0f;// 容错值设定为1%的需要值
        // The tolerance floor here is 0.1 m instead of the 0.5 m used for the degree search.
        if (dist < 0.1) dist = 0.1f;///10cm

        if (Math.abs(distMecNeed - distNow) >= dist)
        {
            return getDistOnMap(geoPos, distMecNeed, distDelta, distNow);
        }
        else
        {
            return distDelta;
        }
    }

    /**
 * 计算起始点和另外一个点的偏移角度,正北顺时针方向
 * @param proj：投影系统
 * @param pos0：中心点
 * @param pos1：目标点
 * @return：返回偏移角度,如果无法计算，返回0
 * 暂时只适应于 EPSG4326,EPSG3857
 * 其他投影暂时未确认如何计算
 */
    public static double getOrientationInDegree(Projection proj, MapPos pos0, MapPos pos1)
    {
        // Converts the radian bearing to degrees; values run from 0 up to 360 inclusive.
        return Math.toDegrees(getOrientationInRad(proj, pos0, pos1));
    }
/**
 * 计算起始点和另外一个点的偏移角度,正北顺时针方向
 * @param proj：投影系统
 * @param pos0：中心点
 * @param pos1：目标点
 * @return：返回偏移角度,如果无法计算，返回0
 * 暂时只适应于 EPSG4326,EPSG3857
 * 其他投影暂时未确认如何计算
 */
    public static double getOrientationInRad(Projection proj, MapPos pos0, MapPos pos1)
    {
        if (proj == null || pos0 == null || pos1 == null)
        {
            return 0.0;
        }

        double dResult = 0.0;

        GeoPoint geoFrom = null;
        GeoPoint geoTo = null;
        // EPSG4326 positions are already degrees; EPSG3857 positions are first unprojected to
        // WGS84. Any other projection leaves both points null, so the method returns 0.
        if (proj instanceof EPSG4326)
        {
            geoFrom = PubDef.MapPos84ToGeoPoint(pos0);
            geoTo = PubDef.MapPos84ToGeoPoint(pos1);
        }
        else if (proj instanceof EPSG3857)
        {
            MapPos pPos3857_0 = proj.toWgs84(pos0);
            geoFrom = PubDef.MapPos84ToGeoPoint(pPos3857_0);

            MapPos pPos3857_1 = proj.toWgs84(pos1);
            geoTo = PubDef.MapPos84ToGeoPoint(pPos3857_1);
        }

        if (geoFrom != null && geoTo != null)
        {
            // Corner point at the target's latitude and the start's longitude; dx is the east-west
            // leg along the target latitude and dy the north-south leg along the start meridian.
            GeoPoint geoTemp = new GeoPoint(geoTo.getLatitudeE6(), geoFrom.getLongitudeE6());
            double dx = toMeters(geoTemp, geoTo);
            double dy =  toMeters(geoFrom, geoTemp);

            // Both legs are non-negative distances, so atan2 only yields 0 to π/2 and the quadrant
            // must be restored from the coordinate signs below.
            dResult = Math.atan2(dx, dy);//获取到了正北顺时针方向的
            // Signs come from raw micro-degree differences: east and south of the start give π -
            // a, west-or-same and south give a + π, and west-or-same and north-or-same give 2π -
            // a. A target due west gives 2π - π/2 = 3π/2, and a target due north or at the same
            // spot gives 2π.
            int dVarX = geoTo.getLongitudeE6() - geoFrom.getLongitudeE6();
            int dVarY = geoTo.getLatitudeE6() - geoFrom.getLatitudeE6();
            // 按目标点所在象限调整角度
            if (dVarX > 0)
            {
                if (dVarY < 0)
                {
                    dResult = Math.PI - dResult;
                }
            }
            else
            {
                if (dVarY < 0)
                {
                    dResult = dResult + Math.PI;
                }
                else
                {
                    dResult = Math.PI * 2.0 - dResult;
                }
            }
        }


        return dResult;
    }

    /**
     * 输入米
     * 输出弧度
     * @param dMeter
     * @return
     */
    public static double meterToRad(double dMeter)
    {
        // Divides by the earth radius, so 6378137 m gives 1.0.
        return dMeter / MAPPROJECT_EARTH_RADIUS;
    }


    /**
     * 输入用GeometryCollection包裹起来的多多边形
     * 返回平方米
     * @param wkt 用GeometryCollection包裹起来的多多边形
     * @return 平方米
     */
    public static double toArea(String wkt)
    {
        // TextUtils.isEmpty treats null and "" alike, so both return 0.
        if (!TextUtils.isEmpty(wkt))
        {
            WKTReader reader = new WKTReader();
            Geometry g = null;
            try
            {
                // Any parse failure returns 0 rather than propagating.
                g = reader.read(wkt);
            }
            catch (Exception e)
            {
                Log.d("splitArea", "empty 2 ");
                return 0;
            }

            // GeometryUtil fills this map with each outer ring as the key and that ring's holes as
            // the value.
            Map<List<MapPos>,List<List<MapPos>>> posList = new HashMap<>();
            GeometryUtil.getPosList(g, posList);
            if (posList.size()==0)
            {
                Log.d("splitArea", "empty 3 ");
                return 0;
            }
            else
            {
                double dResult = 0;
                for (Map.Entry<List<MapPos>, List<List<MapPos>>> entry : posList.entrySet()) {
                    List<MapPos> pos3857 = entry.getKey();
                    List<List<MapPos>> holes = entry.getValue();
                    if (CollectionUtil.isEmpty(pos3857))
                    {
                        Log.d("splitArea", "empty 4 ");
                        continue;
                    }
                    List<GeoPoint> pos = new ArrayList<>();
                    for (MapPos posItem : pos3857)
                    {
                        // Ring coordinates are converted as WGS84 longitude/latitude degrees
                        // before measuring.
                        pos.add(PubDef.MapPos84ToGeoPoint(posItem));
                    }
                    double area = toArea(pos);
                    Log.d("splitArea", "area1: " +  area);

                    if (CollectionUtil.isNotEmpty(holes))
                    {
                        for (List<MapPos> hole : holes)
                        {
                            pos = new ArrayList<>();
                            for (MapPos posItem : hole)
                            {
                                pos.add(PubDef.MapPos84ToGeoPoint(posItem));
                            }
                            // Each hole's area is subtracted from its own shell's area.
                            area -= toArea(pos);
                            Log.d("splitArea", "hole: " +  area);
                        }
                    }

                    // Clamps each shell separately: a 100 m² shell with 120 m² of holes adds 0,
                    // not -20.
                    if (area < 0)
                    {
                        Log.d("splitArea", "empty 5 ");
                        area = 0;
                    }

                    dResult += area;
                }

                return dResult;
            }
        }
        else
        {
            Log.d("splitArea", "empty 1 ");
        }

        return 0;

    }

    /**
     * 计算面积
     * @param pointList
     * @return
     */
    public static double toArea(List<GeoPoint> pointList)
    {
        if (pointList == null)
        {
            return 0.0;
        }
        int nLen = pointList.size();

        // Fewer than three points cannot enclose an area, so the result is 0.
        if (nLen < 3)
        {
            return 0.0;
        }

        // The first point is the local origin; every vertex is turned into signed east and north
        // distances in metres from it using Location.distanceTo.
        Location referLocation = new Location(LocationManager.GPS_PROVIDER);
        referLocation.setLongitude(GeoPointEx.getdX(pointList.get(0)));
        referLocation.setLatitude(GeoPointEx.getdY(pointList.get(0)));
        Location curLocation = new Location(LocationManager.GPS_PROVIDER);
        garralin.tdtlibrary.util.Spatialcalculate.PosInfo[] infos = new garralin.tdtlibrary.util.Spatialcalculate.PosInfo[nLen];
        infos[0] = new garralin.tdtlibrary.util.Spatialcalculate.PosInfo();
        for (int i = 1;i < nLen; i++)
        {
            curLocation.setLongitude(GeoPointEx.getdX(pointList.get(i)));
            // The latitude is pinned to the origin's, so mLon is the east-west distance measured
            // along the origin's latitude line, negated for points west of the origin.
            curLocation.setLatitude(GeoPointEx.getdY(pointList.get(0)));
            infos[i] = new garralin.tdtlibrary.util.Spatialcalculate.PosInfo();
            infos[i].mLon = curLocation.distanceTo(referLocation);
            if (curLocation.getLongitude() < referLocation.getLongitude())
            {
                infos[i].mLon *= -1;
            }

            // The longitude is pinned to the origin's, so mLat is the north-south distance along
            // the origin's meridian, negated for points south of it.
            curLocation.setLongitude(GeoPointEx.getdX(pointList.get(0)));
            curLocation.setLatitude(GeoPointEx.getdY(pointList.get(i)));
            infos[i].mLat = curLocation.distanceTo(referLocation);
            if (curLocation.getLatitude() < referLocation.getLatitude())
            {
                infos[i].mLat *= -1;
            }
        }
        double dResult = 0;
        // Shoelace formula with wraparound to the first vertex: for the square (0,0), (10,0),
        // (10,10), (0,10) the terms are 0, 100, 100 and 0, so halving gives 100 m².
        for (int i = 0; i < nLen; ++ i) {
            int j = i + 1;
            if (j == nLen) {
                j = 0;
            }

            dResult += infos[i].mLon * infos[j].mLat - infos[i].mLat * infos[j].mLon;
        }

        dResult /= 2.0f;

        //有可能测试时有些逆时针，有些顺时针，所以需要进行处理
        if (dResult < 0) dResult *= -1;

        return dResult;
    }


    /**
     * 计算两个点经度平图的时候 的相差多少米
     * @param A 第一个点
     * @param B 第二个点
     * @return 返回两点相差的米 误差不好说
     */
    public static float toLonMeters(GeoPoint A, GeoPoint B)
    {
        // radLat1 and radLat2 hold the two longitudes in degrees, and radLng1 holds A's latitude
        // in radians; only A's latitude scales the result.
        double radLat1 = (A.getLongitudeE6() * 1.0 / 1e6);
        double radLat2 = (B.getLongitudeE6() * 1.0 / 1e6);
        double radLng1 = MAPPROJECT_RAD(A.getLatitudeE6() * 1.0 / 1e6);

        double dx = MAPPROJECT_RAD(radLat1) - MAPPROJECT_RAD(radLat2);

        // East-west arc length at A's latitude: 1° of longitude at 60° gives 0.5 * 6378137 *
        // 0.0174533 ≈ 55660 m.
        double s = Math.cos(radLng1)*MAPPROJECT_EARTH_RADIUS*Math.abs(dx);
        return (float) s;

    }

    /**
     * 计算两个点的相差多少米
     * @param A 第一个点
     * @param B 第二个点
     * @return 返回两点相差的米
     */
    public static float toMeters(Location A, Location B)
    {
        // Degrees are truncated to integer micro-degrees, so precision below 1e-6 degrees is
        // dropped before measuring.
        return toMeters(new GeoPoint((int)(A.getLatitude() * 1e6), (int)(A.getLongitude() * 1e6)),
                new GeoPoint((int)(B.getLatitude() * 1e6), (int)(B.getLongitude() * 1e6)));
    }

    /**
     * Haversine distance on the sphere. The local names are swapped: radLat holds longitudes and
     * radLng holds latitudes, both in degrees, and they are converted to radians only inside the
     * formula.
     */
    public static float toMeters(GeoPoint A, GeoPoint B)
    {
        //通过经纬度算直线距离
        double radLat1 = (A.getLongitudeE6() * 1.0 / 1e6);
        double radLat2 = (B.getLongitudeE6() * 1.0 / 1e6);
        double radLng1 = (A.getLatitudeE6() * 1.0 / 1e6);
        double radLng2 = (B.getLatitudeE6() * 1.0 / 1e6);

        double a = MAPPROJECT_RAD(radLng1) - MAPPROJECT_RAD(radLng2);
        double b = MAPPROJECT_RAD(radLat1) - MAPPROJECT_RAD(radLat2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(MAPPROJECT_RAD(radLng1))*Math.cos(MAPPROJECT_RAD(radLng2))*Math.pow(Math.sin(b/2),2)));
        // Rounds to 1e-4 m, so 1° of longitude at the equator comes out as 111319.4908 m.
        return (float) (Math.round(s*MAPPROJECT_EARTH_RADIUS*10000)/10000.0);
    }

    /**
     * 计算两个点的相差多少米
     * @param A 第一个点
     * @param B 第二个点
     * @return 返回两点相差的米
     */
    public static float toMetersComplete(GeoPoint A, GeoPoint B)
    {
        //通过经纬度算直线距离
        double radLat1 = (A.getLongitudeE6() * 1.0 / 1e6);
        double radLat2 = (B.getLongitudeE6() * 1.0 / 1e6);
        double radLng1 = (A.getLatitudeE6() * 1.0 / 1e6);
        double radLng2 = (B.getLatitudeE6() * 1.0 / 1e6);

        double a = MAPPROJECT_RAD(radLng1) - MAPPROJECT_RAD(radLng2);
        double b = MAPPROJECT_RAD(radLat1) - MAPPROJECT_RAD(radLat2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(MAPPROJECT_RAD(radLng1))*Math.cos(MAPPROJECT_RAD(radLng2))*Math.pow(Math.sin(b/2),2)));
        // Same haversine as toMeters but returns the unrounded product, cast straight to float.
        return (float) (s*MAPPROJECT_EARTH_RADIUS);
    }
}

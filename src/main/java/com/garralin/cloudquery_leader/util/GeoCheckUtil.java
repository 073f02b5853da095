/*
 * Tests whether a newly drawn shape overlaps an existing one, or whether a polygon being drawn
 * crosses itself. A MapPos list is read by its size: one point is a point, two points are a line,
 * and three or more are a polygon, each built as a JTS geometry through MapUtil. The isLegal
 * overloads return false on overlap and true otherwise. The check*Legal methods scale coordinates
 * down by 1e6 and test single segments with SegmentIntersector.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import map.tools.GeoPoint2;
import map.tools.SegmentIntersector;

import java.util.List;

/**
 * 地图工具类，封装检测geometry相交、相离等关系的方法
 */
public class GeoCheckUtil {

    // 判断地图点线面是否有相交
    public static boolean isLegal(List<MapPos> lstBase, List<MapPos> lstNew) {
        boolean bFlag = true;
        // If either list is empty, as judged by CollectionUtil, no test runs and the pair counts
        // as legal.
        if (!CollectionUtil.isEmpty(lstBase) && !CollectionUtil.isEmpty(lstNew)) {
            // A base point is only rejected when a new polygon contains it, and it is never tested
            // against a point or a line. JTS contains excludes the boundary, so a point lying
            // exactly on a polygon edge still passes.
            if (lstBase.size() == 1) {
                if (lstNew.size() <= 2) {
                    return true;
                } else {
                    if (MapUtil.getWktPolygonByPos(lstNew).contains(MapUtil.getWktPointByPos(lstBase.get(0)))) {
                        return false;
                    }
                }
            } else if (lstBase.size() == 2) {
                if (lstNew.size() == 1) {
                    return true;
                }

                int nNewType = lstNew.size();
                Geometry lineBase = MapUtil.getWktLineByPos(lstBase);
                if (nNewType == 2) {
                    Geometry lineNew = MapUtil.getWktLineByPos(lstNew);
                    // Two lines are compared with intersects, so touching at an end point already
                    // counts as overlap.
                    if (lineBase.intersects(lineNew)) {
                        return false;
                    }
                } else {
                    Geometry polygonNew = MapUtil.getWktPolygonByPos(lstNew);
                    if (polygonNew.intersects(lineBase)) {
                        return false;
                    }
                }
            } else {
                Geometry polygonBase = MapUtil.getWktPolygonByPos(lstBase);
                if (lstNew.size() == 1) {
                    Geometry pointNew = MapUtil.getWktPointByPos(lstNew.get(0));
                    if (polygonBase.contains(pointNew)) {
                        return false;
                    }
                } else if (lstNew.size() == 2) {
                    Geometry lineNew = MapUtil.getWktLineByPos(lstNew);
                    if ((lineNew != null) && (polygonBase.intersects(lineNew))) {
                        return false;
                    }
                } else {
                    Geometry polygonNew = MapUtil.getWktPolygonByPos(lstNew);
                    if (polygonBase.intersects(polygonNew)) {
                        return false;
                    }
                }
            }
        }
        return bFlag;
    }

    // 判断是否相交
    public static boolean isLegal(GWMultiPolygon basePolygon, List<MapPos> lstNew) {
        boolean bFlag = true;
        // A missing base polygon, an empty new list or a single new point all pass untested.
        if (basePolygon != null && basePolygon.getPolygon() != null) {
            if (lstNew != null && lstNew.size() != 0) {
                if (lstNew.size() == 2) {
                    LineString lineNew = MapUtil.getWktLineByPos(lstNew);
                    Geometry polygonBase = basePolygon.getWktPolygon();
                    if (polygonBase.intersects(lineNew)) {
                        return false;
                    }
                } else if (lstNew.size() >= 3) {
                    Geometry polygon2 = MapUtil.getWktPolygonByPos(lstNew);
                    Geometry polygon1 = basePolygon.getWktPolygon();
                    if (polygon2.intersects(polygon1)) {
                        return false;
                    }
                }
            }
        }
        return bFlag;
    }

    // 判断封闭多边形的闭合边（末点到首点）是否与其他边相交
    public static boolean checkCompletePolygonLegal(List<MapPos> lstNewPoint) {
        // Starts false, so fewer than three points count as an illegal polygon.
        boolean bRet = false;
        if (lstNewPoint != null && lstNewPoint.size() > 2) {
            bRet = true;

            // The closing edge from the last point back to the first is tested against edges (i,
            // i+1) for i from 1 to size-3. Edge 0 and edge (size-2, size-1) share a vertex with it
            // and are skipped. With 4 points only edge (1,2) is tested against (0,3). With 3
            // points the loop does not run and the result is true.
            for(int i = 1; i < lstNewPoint.size() && i != lstNewPoint.size() - 2; i++) {
                GeoPoint2 p3 = new GeoPoint2(lstNewPoint.get(0).getX() / 1e6, lstNewPoint.get(0).getY() / 1e6);
                GeoPoint2 p4 = new GeoPoint2(lstNewPoint.get(lstNewPoint.size() - 1).getX() / 1e6, lstNewPoint.get(lstNewPoint.size() - 1).getY() / 1e6);
                GeoPoint2 p1 = new GeoPoint2(lstNewPoint.get(i).getX() / 1e6, lstNewPoint.get(i).getY() / 1e6);
                GeoPoint2 p2 = new GeoPoint2(lstNewPoint.get(i+1).getX() / 1e6, lstNewPoint.get(i+1).getY() / 1e6);
                SegmentIntersector segmentIntersector = new SegmentIntersector(p3, p4, p1, p2);
                if (segmentIntersector.intersects()) {
                    bRet = false;
                    break;
                }
            }
        }

        return bRet;
    }

    // 判断多边形最后一条边是否与之前的边相交
    public static boolean checkPolygonLegal(List<MapPos> lstNewPoint) {
        // Unlike checkCompletePolygonLegal, fewer than three points pass as legal.
        boolean bRet = true;
        if (lstNewPoint != null && lstNewPoint.size() > 2) {
            // The newest edge (size-2, size-1) is tested against edges (idx, idx+1) for idx from 0
            // to size-4. Edge (size-3, size-2) shares its start point and is skipped. With 4
            // points only (0,1) is checked against (2,3), and with 3 points nothing is checked.
            for(int idx = 0; idx < lstNewPoint.size() && idx != lstNewPoint.size() - 3; idx++) {
                GeoPoint2 p1 = new GeoPoint2(lstNewPoint.get(idx).getX() / 1e6, lstNewPoint.get(idx).getY() / 1e6);
                GeoPoint2 p2 = new GeoPoint2(lstNewPoint.get(idx + 1).getX() / 1e6, lstNewPoint.get(idx + 1).getY() / 1e6);
                GeoPoint2 p3 = new GeoPoint2(lstNewPoint.get(lstNewPoint.size() - 2).getX() / 1e6, lstNewPoint.get(lstNewPoint.size() - 2).getY() / 1e6);
                GeoPoint2 p4 = new GeoPoint2(lstNewPoint.get(lstNewPoint.size() - 1).getX() / 1e6, lstNewPoint.get(lstNewPoint.size() - 1).getY() / 1e6);
                SegmentIntersector segmentIntersector = new SegmentIntersector(p1, p2, p3, p4);
                if (segmentIntersector.intersects()) {
                    bRet = false;
                    break;
                }
            }
        }

        return bRet;
    }
}

/*
 * Computes the square patch of ground covered by a photo from the camera's height, heading,
 * downward pitch and field of view at a given longitude and latitude. getPhotoRangePosList does
 * the geometry in the coordinates returned by PubDef.GeoPointToMapPosMec, and the other two
 * methods turn its corner list into GeoPoints or into a map Polygon.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据手机相关参数以及拍摄视点的横纵坐标，计算其在地图上的拍摄区域边际点坐标信息
 */

public class PhotoRangeCalculate {

    public static final int VIEW_OF_ANGEL = 77;

    /**
     * Returns null when the pitch is not below the horizon, and an empty list when isMiddle is
     * true.
     */
    public static List<GeoPoint> getPhotoRangePoints(Projection projection, double absoluteAltitude, double target,
                                                     double angle, double viewAngle, double longitude, double latitude,
                                                     boolean isMiddle) {
        List<MapPos> posList = getPhotoRangePosList(projection, absoluteAltitude, target, angle, viewAngle, longitude, latitude, isMiddle);
        if (posList == null) {
            return null;
        }
        List<GeoPoint> resultPoints = new ArrayList<>();
        for (MapPos mapPos : posList) {
            resultPoints.add(PubDef.MapPosMecToGeoPoint(mapPos));
        }
        return resultPoints;
    }

    /**
     * Always asks for the four-corner square, so a null result means the pitch was zero or upward.
     */
    public static Polygon getPhotoRangePolygon(Context context, Projection projection, double absoluteAltitude, double target,
                                               double angle, double viewAngle, double longitude, double latitude,
                                               PolygonStyle polygonStyle) {
        List<MapPos> posList = getPhotoRangePosList(projection, absoluteAltitude, target, angle, viewAngle, longitude, latitude, false);
        if (posList == null || posList.size() < 3) {
            return null;
        }
        MapPosVector mapPosVector = new MapPosVector();
        for (MapPos mapPos : posList) {
            mapPosVector.add(PubDef.getPosOnMapFromMerc(mapPos));
        }
        return new Polygon(mapPosVector, polygonStyle);
    }

    /**
     * angle is the pitch in degrees and must be negative. target is the heading: sin drives X and
     * cos drives Y, so 0 moves the center along +Y and 90 moves it along +X.
     */
    public static List<MapPos> getPhotoRangePosList(Projection projection, double absoluteAltitude, double target, double angle, double viewAngle, double longitude, double latitude, boolean isMiddle) {
        if (angle >= 0) {
            return null;
        }
        List<MapPos> photoArea = new ArrayList<>();
        // Coordinates become truncated integer microdegrees, e.g. 30.1234567 becomes 30123456.
        MapPos centerMapPos = PubDef.GeoPointToMapPosMec(new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6)));
        // The ground distance from camera to view center is altitude / tan(|pitch|), with straight
        // down (-90) taken as exactly 0; e.g. altitude 100 and pitch -45 give 100 along the
        // heading.
        double xOffset = angle == -90 ? 0 : absoluteAltitude / Math.tan(Math.abs(Math.toRadians(angle)));
        double centerX = centerMapPos.getX() + Math.sin(Math.toRadians(target)) * xOffset;
        double centerY = centerMapPos.getY() + xOffset * Math.cos(Math.toRadians(target));
        //中心点
        MapPos center = new MapPos(centerX, centerY);
        PubDef.MapPosMecToGeoPoint(center);
        //中心点到圈范围点的距离
        double xHalfMapLength =  Math.tan(Math.toRadians(viewAngle / 2)) * absoluteAltitude;
        if(!isMiddle) {
            MapPos first = new MapPos(center.getX() + xHalfMapLength, center.getY() + xHalfMapLength);//东北
            MapPos second = new MapPos(center.getX() + xHalfMapLength, center.getY() - xHalfMapLength);//东南
            MapPos third = new MapPos(center.getX() - xHalfMapLength, center.getY() + xHalfMapLength);//西北
            MapPos fourth = new MapPos(center.getX() - xHalfMapLength, center.getY() - xHalfMapLength);//西南
            // Corners are added NW, NE, SE, SW, so consecutive points trace the square's outline
            // for the polygon.
            photoArea.add(third);
            photoArea.add(first);
            photoArea.add(second);
            photoArea.add(fourth);
        }

        return photoArea;
    }
}

/*
 * Computes the center point of a polygon as the plain average of its vertices, either on integer
 * microdegree GeoPoints or on MapPos points averaged in a projection's coordinates.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.List;

public class PointUtil {

    /**
     * 面状要素的中心点
     */
    public static GeoPoint getCenterGeoPos(List<GeoPoint> areaPoints){

        GeoPoint geoPos = null;
        // A null or empty list gives null.
        if(areaPoints!=null && areaPoints.size()!=0){

            double totalX = 0.0;
            double totalY = 0.0;
            for(GeoPoint geoPoint: areaPoints){
                // Sums the coordinates in microdegrees as doubles, so adding many points does not
                // overflow int.
                totalX += geoPoint.getLongitudeE6();
                totalY += geoPoint.getLatitudeE6();
            }

            double centreX = totalX/(double)areaPoints.size();
            double centreY = totalY/(double)areaPoints.size();

            // The averages are cut toward zero by the int cast; for example 116000000.5 becomes
            // 116000000. The latitude average is passed first and the longitude average second.
            geoPos = new GeoPoint((int) centreY , (int) centreX);

        }

        return geoPos;
    }

    /**
     * 面状要素的中心点
     */
    public static MapPos getCenterPosWgs84(Projection baseProjection , List<MapPos> areaPoints){

        MapPos geoPos = null;
        if(areaPoints!=null && areaPoints.size()!=0){

            double totalX = 0.0;
            double totalY = 0.0;
            MapPos wgs84Pos  = null;
            for(MapPos mapPos: areaPoints){
                // Each WGS84 point is projected before averaging, and the average is turned back
                // into WGS84, so the center is taken in projected space rather than in degrees.
                wgs84Pos = baseProjection.fromWgs84(mapPos);
                totalX += wgs84Pos.getX();
                totalY += wgs84Pos.getY();
            }

            double centreX = totalX/(double)areaPoints.size();
            double centreY = totalY/(double)areaPoints.size();

            geoPos = baseProjection.toWgs84(new MapPos(centreX , centreY));

        }

        return geoPos;
    }
}

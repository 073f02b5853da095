package com.garralin.cloudquery_leader.util;

import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.List;

/**
 * Checks of polygons drawn on the map.
 */
public class PolygonUtil {

    /** at least three points and an outline that does not cross itself */
    public static boolean isValidPolygon(List<MapPos> points) {
        if (points == null || points.size() < 3) {
            return false;
        }
        Coordinate[] ring = new Coordinate[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            ring[i] = new Coordinate(points.get(i).getX(), points.get(i).getY());
        }
        ring[points.size()] = ring[0];
        try {
            return new GeometryFactory().createPolygon(ring).isValid();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}

package com.garralin.cloudquery_leader.util;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;

/**
 * Constructions on the drawing screen: a point at a given length and angle from a corner, and the
 * point at two given lengths from two points. Positions are in the given projection; lengths are in
 * metres, measured in a local plane around the corner (earth radius 6378137 m, as Spatialcalculate).
 */
public class CalculateUtil {

    private static final double EARTH_RADIUS = 6378137;

    /**
     * The point at {@code length} metres from {@code corner} whose direction is that of the ray
     * corner -> {@code from} turned clockwise by {@code angle} degrees (the convention of
     * Spatialcalculate.getAngleInDegree: bearings from north, clockwise). Null when an input is
     * missing or from and corner coincide with a length above zero.
     */
    public static MapPos twoPosAndAngleInDeg(MapPos from, MapPos corner, double angle, double length, Projection proj) {
        if (from == null || corner == null || proj == null || Double.isNaN(angle) || Double.isNaN(length) || length < 0) {
            return null;
        }
        MapPos origin = toWgs84(proj, corner);
        if (length == 0) {
            return corner;
        }
        double[] v = toLocal(origin, toWgs84(proj, from));
        if (v[0] == 0 && v[1] == 0) {
            return null;
        }
        double bearing = Math.atan2(v[0], v[1]) + Math.toRadians(angle);
        return fromLocal(proj, origin, length * Math.sin(bearing), length * Math.cos(bearing));
    }

    /**
     * The point at {@code length1} metres from {@code pos1} and {@code length2} metres from
     * {@code pos2}, on the side of the line pos1-pos2 where {@code orientation} lies (the first of
     * the two when orientation is on the line). Null when no such point exists.
     */
    public static MapPos twoPosAndTwoLengthAndOriention(MapPos pos1, MapPos pos2, double length1, double length2,
                                                      Projection proj, MapPos orientation) {
        if (pos1 == null || pos2 == null || proj == null || length1 < 0 || length2 < 0) {
            return null;
        }
        MapPos origin = toWgs84(proj, pos1);
        double[] b = toLocal(origin, toWgs84(proj, pos2));
        double d = Math.hypot(b[0], b[1]);
        if (d == 0 || d > length1 + length2 || d < Math.abs(length1 - length2)) {
            return null;
        }
        // distance from pos1 along the base line to the foot of the point, then the offset across
        double along = (length1 * length1 - length2 * length2 + d * d) / (2 * d);
        double across = Math.sqrt(Math.max(0, length1 * length1 - along * along));
        double ux = b[0] / d, uy = b[1] / d;
        // the left normal of the base line; the orientation point picks its sign
        double side = 1;
        if (orientation != null) {
            double[] o = toLocal(origin, toWgs84(proj, orientation));
            if (ux * o[1] - uy * o[0] < 0) {
                side = -1;
            }
        }
        double x = ux * along - uy * across * side;
        double y = uy * along + ux * across * side;
        return fromLocal(proj, origin, x, y);
    }

    private static MapPos toWgs84(Projection proj, MapPos pos) {
        return proj instanceof EPSG4326 ? pos : proj.toWgs84(pos);
    }

    /** east and north metres of pos from origin (both longitude/latitude in degrees) */
    private static double[] toLocal(MapPos origin, MapPos pos) {
        double k = Math.toRadians(1) * EARTH_RADIUS;
        return new double[]{(pos.getX() - origin.getX()) * k * Math.cos(Math.toRadians(origin.getY())),
                (pos.getY() - origin.getY()) * k};
    }

    private static MapPos fromLocal(Projection proj, MapPos origin, double east, double north) {
        double k = Math.toRadians(1) * EARTH_RADIUS;
        MapPos wgs = new MapPos(origin.getX() + east / (k * Math.cos(Math.toRadians(origin.getY()))),
                origin.getY() + north / k);
        return proj instanceof EPSG4326 ? wgs : proj.fromWgs84(wgs);
    }
}

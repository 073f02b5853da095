package com.garralin.mobile.standin;

/**
 * Stand-in for the native map library garralin_mobile_sdk: the coordinate math of its projections,
 * named by their class: EPSG3857 (spherical web mercator, metres) and EPSG4326 (WGS84 degrees).
 * Positions are {x, y, z}; WGS84 positions are {longitude, latitude, height}.
 */
public final class Proj {
  public static final double EARTH_RADIUS = 6378137.0;
  /** Half the equator in web mercator metres: the bound of EPSG3857's coordinates. */
  public static final double HALF_EARTH_CIRCUMFERENCE = Math.PI * EARTH_RADIUS;
  private static final double MAX_LATITUDE = 85.0511287798066;

  private Proj() {
  }

  public static boolean isWgs84(long projection) {
    return "EPSG4326".equals(NObject.of(projection).className);
  }

  public static double[] fromWgs84(long projection, double[] wgs) {
    if (isWgs84(projection)) {
      return wgs.clone();
    }
    double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, wgs[1]));
    double x = EARTH_RADIUS * Math.toRadians(wgs[0]);
    double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    return new double[] { x, y, wgs[2] };
  }

  public static double[] toWgs84(long projection, double[] pos) {
    if (isWgs84(projection)) {
      return pos.clone();
    }
    double lon = Math.toDegrees(pos[0] / EARTH_RADIUS);
    double lat = Math.toDegrees(2 * Math.atan(Math.exp(pos[1] / EARTH_RADIUS)) - Math.PI / 2);
    return new double[] { lon, lat, pos[2] };
  }

  /** {min, max} of the projection's coordinates. */
  public static double[][] bounds(long projection) {
    if (isWgs84(projection)) {
      return new double[][] { { -180, -90, 0 }, { 180, 90, 0 } };
    }
    return new double[][] { { -HALF_EARTH_CIRCUMFERENCE, -HALF_EARTH_CIRCUMFERENCE, 0 },
        { HALF_EARTH_CIRCUMFERENCE, HALF_EARTH_CIRCUMFERENCE, 0 } };
  }

  /** Projection units per metre on the ground at pos. */
  public static double localScale(long projection, double[] pos) {
    double lat = Math.toRadians(toWgs84(projection, pos)[1]);
    if (isWgs84(projection)) {
      return 360.0 / (2 * HALF_EARTH_CIRCUMFERENCE * Math.max(Math.cos(lat), 1e-9));
    }
    return 1.0 / Math.max(Math.cos(lat), 1e-9);
  }

  /** A scale in metres per pixel at the equator, in this projection's units. */
  public static double fromInternalScale(long projection, double scale) {
    return isWgs84(projection) ? scale * 360.0 / (2 * HALF_EARTH_CIRCUMFERENCE) : scale;
  }

  public static String name(long projection) {
    return isWgs84(projection) ? "EPSG:4326" : "EPSG:3857";
  }
}

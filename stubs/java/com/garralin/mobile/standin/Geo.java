package com.garralin.mobile.standin;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.distance.DistanceOp;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native map library garralin_mobile_sdk: the geometry objects behind the
 * geometry and vector element handles, and the geometric work the library does on them (bounds,
 * centres, hit tests, splits), done with JTS. Geometry objects are {@link NObject}s named after the
 * native classes: PointGeometry ("pos"), LineGeometry ("poses"), PolygonGeometry ("poses",
 * "holes") and MultiGeometry ("geometries", a list of geometry handles).
 */
public final class Geo {
  private static final GeometryFactory FACTORY = new GeometryFactory();

  private Geo() {
  }

  public static long point(double[] pos) {
    NObject geom = new NObject("PointGeometry");
    geom.set("pos", pos.clone());
    return Heap.put(geom);
  }

  public static long line(List<double[]> poses) {
    NObject geom = new NObject("LineGeometry");
    geom.set("poses", poses);
    return Heap.put(geom);
  }

  public static long polygon(List<double[]> poses, List<List<double[]>> holes) {
    NObject geom = new NObject("PolygonGeometry");
    geom.set("poses", poses);
    geom.set("holes", holes == null ? new ArrayList<List<double[]>>() : holes);
    return Heap.put(geom);
  }

  public static long multi(List<Long> geometries) {
    NObject geom = new NObject("MultiGeometry");
    geom.set("geometries", new ArrayList<Long>(geometries));
    return Heap.put(geom);
  }

  /** The geometry of an element (its "geometry" property). */
  public static long of(long element) {
    return NObject.of(element).getLong("geometry");
  }

  @SuppressWarnings("unchecked")
  public static List<double[]> poses(long geometry) {
    NObject geom = NObject.of(geometry);
    if (geom.get("pos") != null) {
      List<double[]> one = new ArrayList<>();
      one.add(((double[]) geom.get("pos")).clone());
      return one;
    }
    List<double[]> out = new ArrayList<>();
    if (geom.get("poses") != null) {
      for (double[] pos : (List<double[]>) geom.get("poses")) {
        out.add(pos.clone());
      }
    }
    if (geom.get("geometries") != null) {
      for (long part : (List<Long>) geom.get("geometries")) {
        out.addAll(poses(part));
      }
    }
    return out;
  }

  @SuppressWarnings("unchecked")
  public static List<List<double[]>> holes(long geometry) {
    Object holes = NObject.of(geometry).get("holes");
    return holes == null ? new ArrayList<List<double[]>>() : (List<List<double[]>>) Heap.copy(holes);
  }

  /** Bounds {min, max} of all positions of a geometry. */
  public static double[][] bounds(long geometry) {
    double[][] b = { { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE },
        { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE } };
    for (double[] pos : poses(geometry)) {
      for (int i = 0; i < 3; i++) {
        b[0][i] = Math.min(b[0][i], pos[i]);
        b[1][i] = Math.max(b[1][i], pos[i]);
      }
    }
    return b;
  }

  /** The centre of the geometry's bounds, as the library reports it. */
  public static double[] center(long geometry) {
    double[][] b = bounds(geometry);
    if (b[0][0] > b[1][0]) {
      return new double[3];
    }
    return new double[] { (b[0][0] + b[1][0]) / 2, (b[0][1] + b[1][1]) / 2, (b[0][2] + b[1][2]) / 2 };
  }

  // ---- JTS ----

  public static Coordinate[] coords(List<double[]> poses, boolean closed) {
    List<Coordinate> out = new ArrayList<>();
    for (double[] pos : poses) {
      out.add(new Coordinate(pos[0], pos[1]));
    }
    if (closed && !out.isEmpty() && !out.get(0).equals2D(out.get(out.size() - 1))) {
      out.add(new Coordinate(out.get(0)));
    }
    return out.toArray(new Coordinate[0]);
  }

  public static LinearRing ring(List<double[]> poses) {
    Coordinate[] c = coords(poses, true);
    if (c.length < 4) {
      return null;
    }
    return FACTORY.createLinearRing(c);
  }

  @SuppressWarnings("unchecked")
  public static Geometry toJts(long geometry) {
    NObject geom = NObject.of(geometry);
    switch (geom.className) {
      case "PointGeometry":
        double[] p = (double[]) geom.get("pos");
        return FACTORY.createPoint(new Coordinate(p[0], p[1]));
      case "LineGeometry":
        return FACTORY.createLineString(coords(poses(geometry), false));
      case "PolygonGeometry": {
        LinearRing shell = ring(poses(geometry));
        if (shell == null) {
          return FACTORY.createLineString(coords(poses(geometry), false));
        }
        List<LinearRing> holes = new ArrayList<>();
        for (List<double[]> hole : holes(geometry)) {
          LinearRing r = ring(hole);
          if (r != null) {
            holes.add(r);
          }
        }
        return FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0]));
      }
      case "MultiGeometry": {
        List<Geometry> parts = new ArrayList<>();
        for (long part : (List<Long>) geom.get("geometries")) {
          parts.add(toJts(part));
        }
        return FACTORY.buildGeometry(parts);
      }
      default:
        return FACTORY.createGeometryCollection(new Geometry[0]);
    }
  }

  public static List<double[]> poses(Coordinate[] coords, boolean dropClosing) {
    List<double[]> out = new ArrayList<>();
    int n = coords.length;
    if (dropClosing && n > 1 && coords[0].equals2D(coords[n - 1])) {
      n--;
    }
    for (int i = 0; i < n; i++) {
      out.add(new double[] { coords[i].x, coords[i].y, 0 });
    }
    return out;
  }

  /** A geometry handle for a JTS geometry (polygons keep their holes). */
  public static long fromJts(Geometry g) {
    if (g instanceof Point) {
      return point(new double[] { g.getCoordinate().x, g.getCoordinate().y, 0 });
    }
    if (g instanceof LineString) {
      return line(poses(g.getCoordinates(), false));
    }
    if (g instanceof Polygon) {
      Polygon p = (Polygon) g;
      List<List<double[]>> holes = new ArrayList<>();
      for (int i = 0; i < p.getNumInteriorRing(); i++) {
        holes.add(poses(p.getInteriorRingN(i).getCoordinates(), true));
      }
      return polygon(poses(p.getExteriorRing().getCoordinates(), true), holes);
    }
    List<Long> parts = new ArrayList<>();
    for (int i = 0; i < g.getNumGeometries(); i++) {
      parts.add(fromJts(g.getGeometryN(i)));
    }
    return multi(parts);
  }

  public static boolean contains(long geometry, double[] pos) {
    return toJts(geometry).covers(FACTORY.createPoint(new Coordinate(pos[0], pos[1])));
  }

  /** The point of the geometry's outline nearest to pos. */
  public static double[] nearest(long geometry, double[] pos) {
    Geometry g = toJts(geometry);
    Coordinate c = DistanceOp.nearestPoints(g.getBoundary().isEmpty() ? g : g.getBoundary(),
        FACTORY.createPoint(new Coordinate(pos[0], pos[1])))[0];
    return new double[] { c.x, c.y, 0 };
  }

  /** Whether the segment a-b lies on the outline of the geometry. */
  public static boolean segmentOnEdge(long geometry, double[] a, double[] b) {
    Geometry edge = toJts(geometry).getBoundary();
    LineString seg = FACTORY.createLineString(new Coordinate[] { new Coordinate(a[0], a[1]), new Coordinate(b[0], b[1]) });
    return edge.buffer(1e-6).covers(seg);
  }

  /** The polygons a polygon falls into when cut along a line; a single polygon when it is not cut. */
  public static List<Geometry> split(Geometry polygon, Geometry line) {
    Polygonizer polygonizer = new Polygonizer();
    polygonizer.add(polygon.getBoundary().union(line));
    List<Geometry> out = new ArrayList<>();
    for (Object piece : polygonizer.getPolygons()) {
      Geometry p = (Geometry) piece;
      if (polygon.contains(p.getInteriorPoint())) {
        out.add(p);
      }
    }
    return out;
  }

  /** Hit test of an element's geometry at pos, with a tolerance in map units for points and lines. */
  public static boolean hit(long geometry, double[] pos, double tolerance) {
    Geometry g = toJts(geometry);
    Point p = FACTORY.createPoint(new Coordinate(pos[0], pos[1]));
    if (g instanceof Polygon || g.getDimension() == 2) {
      return g.covers(p) || g.distance(p) <= tolerance;
    }
    return g.distance(p) <= tolerance;
  }

  // ---- vector elements ----

  /** A new element of the given native class with its geometry and style. */
  public static long element(String className, long geometry, long style, Object styleProxy) {
    NObject e = new NObject(className);
    e.set("geometry", geometry);
    e.setRef("style", style, styleProxy);
    return Heap.put(e);
  }

  /** The geometry of well-known text; with a projection, its coordinates are WGS84 and projected. */
  public static long fromWkt(String wkt, long projection) {
    try {
      Geometry g = new com.vividsolutions.jts.io.WKTReader(FACTORY).read(wkt);
      if (projection != 0) {
        for (Coordinate c : g.getCoordinates()) {
          double[] p = Proj.fromWgs84(projection, new double[] { c.x, c.y, 0 });
          c.x = p[0];
          c.y = p[1];
        }
        g.geometryChanged();
      }
      return fromJts(g);
    } catch (com.vividsolutions.jts.io.ParseException e) {
      return polygon(new ArrayList<double[]>(), null);
    }
  }

  /** A polygon approximating the circle around center (36 points). */
  public static long circle(double[] center, double radius) {
    List<double[]> ring = new ArrayList<>();
    for (int i = 0; i < 36; i++) {
      double a = 2 * Math.PI * i / 36;
      ring.add(new double[] { center[0] + radius * Math.cos(a), center[1] + radius * Math.sin(a), 0 });
    }
    return polygon(ring, null);
  }

  public static String toWkt(long geometry) {
    return new com.vividsolutions.jts.io.WKTWriter().write(toJts(geometry));
  }
}

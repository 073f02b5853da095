package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.PolygonStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Polygon methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class PolygonModuleJNI {
  public static long Polygon_getGeometry(long jarg1, Polygon jarg1_) {
    return Geo.of(jarg1);
  }

  public static long Polygon_getHoles(long jarg1, Polygon jarg1_) {
    return Heap.newRings(Geo.holes(Geo.of(jarg1)));
  }

  public static boolean Polygon_getNearestPointToOutPoint(long jarg1, Polygon jarg1_, long jarg2, MapPos jarg2_, long jarg3, MapPos jarg3_) {
    double[] nearest = Geo.nearest(Geo.of(jarg1), Heap.pos(jarg2));
    double[] out = Heap.pos(jarg3);
    out[0] = nearest[0];
    out[1] = nearest[1];
    return jarg3 != 0;
  }

  public static long Polygon_getPoses(long jarg1, Polygon jarg1_) {
    return Heap.newPoses(Geo.poses(Geo.of(jarg1)));
  }

  public static long Polygon_getStyle(long jarg1, Polygon jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static boolean Polygon_isLineSegmentOnEdge(long jarg1, Polygon jarg1_, long jarg2, MapPos jarg2_, long jarg3, MapPos jarg3_) {
    return Geo.segmentOnEdge(Geo.of(jarg1), Heap.pos(jarg2), Heap.pos(jarg3));
  }

  public static boolean Polygon_pointInsidePolygon(long jarg1, Polygon jarg1_, long jarg2, MapPos jarg2_) {
    return Geo.contains(Geo.of(jarg1), Heap.pos(jarg2));
  }

  public static boolean Polygon_polygonsIntersect(long jarg1, Polygon jarg1_, long jarg2, Polygon jarg2_, long jarg3, VectorElementVector jarg3_) {
    com.vividsolutions.jts.geom.Geometry a = Geo.toJts(Geo.of(jarg1));
    com.vividsolutions.jts.geom.Geometry b = Geo.toJts(Geo.of(jarg2));
    if (!a.intersects(b)) {
      return false;
    }
    com.vividsolutions.jts.geom.Geometry common = a.intersection(b);
    for (int i = 0; i < common.getNumGeometries(); i++) {
      if (common.getGeometryN(i).getDimension() == 2) {
        Heap.list(jarg3).add(Geo.element("Polygon", Geo.fromJts(common.getGeometryN(i)), NObject.of(jarg1).getLong("style"), null));
      }
    }
    return true;
  }

  public static void Polygon_setGeometry(long jarg1, Polygon jarg1_, long jarg2, PolygonGeometry jarg2_) {
    NObject.of(jarg1).set("geometry", jarg2);
  }

  public static void Polygon_setHoles(long jarg1, Polygon jarg1_, long jarg2, MapPosVectorVector jarg2_) {
    NObject.of(jarg1).set("geometry", Geo.polygon(Geo.poses(Geo.of(jarg1)), Heap.rings(jarg2)));
  }

  public static void Polygon_setPoses(long jarg1, Polygon jarg1_, long jarg2, MapPosVector jarg2_) {
    NObject.of(jarg1).set("geometry", Geo.polygon(Heap.poses(jarg2), Geo.holes(Geo.of(jarg1))));
  }

  public static void Polygon_setStyle(long jarg1, Polygon jarg1_, long jarg2, PolygonStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }

  public static boolean Polygon_split(long jarg1, Polygon jarg1_, long jarg2, Line jarg2_, long jarg3, VectorElementVector jarg3_, long jarg4, StringVector jarg4_) {
    java.util.List<com.vividsolutions.jts.geom.Geometry> pieces = Geo.split(Geo.toJts(Geo.of(jarg1)), Geo.toJts(Geo.of(jarg2)));
    if (pieces.size() < 2) {
      return false;
    }
    for (com.vividsolutions.jts.geom.Geometry piece : pieces) {
      long geometry = Geo.fromJts(piece);
      Heap.list(jarg3).add(Geo.element("Polygon", geometry, NObject.of(jarg1).getLong("style"), null));
      Heap.list(jarg4).add(Geo.toWkt(geometry));
    }
    return true;
  }

  public static String Polygon_swigGetClassName(long jarg1, Polygon jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Polygon_swigGetDirectorObject(long jarg1, Polygon jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_Polygon(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_Polygon__SWIG_0(String jarg1, long jarg2, PolygonStyle jarg2_, long jarg3, Projection jarg3_) {
    return Geo.element("Polygon", Geo.fromWkt(jarg1, jarg3), jarg2, jarg2_);
  }

  public static long new_Polygon__SWIG_1(String jarg1, long jarg2, PolygonStyle jarg2_) {
    return Geo.element("Polygon", Geo.fromWkt(jarg1, 0), jarg2, jarg2_);
  }

  public static long new_Polygon__SWIG_10(long jarg1, MapPosVector jarg1_, long jarg2, MapPosVectorVector jarg2_) {
    return Geo.element("Polygon", Geo.polygon(Heap.poses(jarg1), Heap.rings(jarg2)), 0, null);
  }

  public static long new_Polygon__SWIG_2(String jarg1) {
    return Geo.element("Polygon", Geo.fromWkt(jarg1, 0), 0, null);
  }

  public static long new_Polygon__SWIG_3(long jarg1, MapPos jarg1_, double jarg2, long jarg3, PolygonStyle jarg3_) {
    return Geo.element("Polygon", Geo.circle(Heap.pos(jarg1), jarg2), jarg3, jarg3_);
  }

  public static long new_Polygon__SWIG_4(long jarg1, MapPos jarg1_, double jarg2) {
    return Geo.element("Polygon", Geo.circle(Heap.pos(jarg1), jarg2), 0, null);
  }

  public static long new_Polygon__SWIG_5(long jarg1, PolygonGeometry jarg1_, long jarg2, PolygonStyle jarg2_) {
    return Geo.element("Polygon", jarg1, jarg2, jarg2_);
  }

  public static long new_Polygon__SWIG_6(long jarg1, PolygonGeometry jarg1_) {
    return Geo.element("Polygon", jarg1, 0, null);
  }

  public static long new_Polygon__SWIG_7(long jarg1, MapPosVector jarg1_, long jarg2, PolygonStyle jarg2_) {
    return Geo.element("Polygon", Geo.polygon(Heap.poses(jarg1), null), jarg2, jarg2_);
  }

  public static long new_Polygon__SWIG_8(long jarg1, MapPosVector jarg1_) {
    return Geo.element("Polygon", Geo.polygon(Heap.poses(jarg1), null), 0, null);
  }

  public static long new_Polygon__SWIG_9(long jarg1, MapPosVector jarg1_, long jarg2, MapPosVectorVector jarg2_, long jarg3, PolygonStyle jarg3_) {
    return Geo.element("Polygon", Geo.polygon(Heap.poses(jarg1), Heap.rings(jarg2)), jarg3, jarg3_);
  }
}

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.PolygonDataVector;
import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.PolygonStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MultiPolygon methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class MultiPolygonModuleJNI {
  public static long MultiPolygon_createGCStyle(long jarg1, MultiPolygon jarg1_, long jarg2, PolygonStyle jarg2_) {
    NObject style = new NObject("GeometryCollectionStyle");
    style.setRef("polygonStyle", jarg2, jarg2_);
    return Heap.put(style);
  }

  public static long MultiPolygon_createMultiGeometry__SWIG_0(long jarg1, MultiPolygon jarg1_, long jarg2, MapPosVectorVector jarg2_) {
    java.util.List<Long> parts = new java.util.ArrayList<>();
    for (java.util.List<double[]> ring : Heap.rings(jarg2)) {
      parts.add(Geo.polygon(ring, null));
    }
    return Geo.multi(parts);
  }

  public static long MultiPolygon_createMultiGeometry__SWIG_1(long jarg1, MultiPolygon jarg1_, long jarg2, PolygonDataVector jarg2_) {
    return Geo.multi(Heap.handles(jarg2));
  }

  public static boolean MultiPolygon_getNearestPointToOutPoint(long jarg1, MultiPolygon jarg1_, long jarg2, MapPos jarg2_, long jarg3, MapPos jarg3_) {
    double[] nearest = Geo.nearest(Geo.of(jarg1), Heap.pos(jarg2));
    double[] out = Heap.pos(jarg3);
    out[0] = nearest[0];
    out[1] = nearest[1];
    return jarg3 != 0;
  }

  public static long MultiPolygon_getPolygonDatas(long jarg1, MultiPolygon jarg1_) {
    Object parts = NObject.of(Geo.of(jarg1)).get("geometries");
    return Heap.newHandles(parts == null ? new java.util.ArrayList<Long>() : (java.util.List<Long>) parts);
  }

  public static boolean MultiPolygon_pointInsidePolygon(long jarg1, MultiPolygon jarg1_, long jarg2, MapPos jarg2_) {
    return Geo.contains(Geo.of(jarg1), Heap.pos(jarg2));
  }

  public static String MultiPolygon_swigGetClassName(long jarg1, MultiPolygon jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object MultiPolygon_swigGetDirectorObject(long jarg1, MultiPolygon jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_MultiPolygon(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_MultiPolygon__SWIG_0(String jarg1, long jarg2, PolygonStyle jarg2_, long jarg3, Projection jarg3_) {
    return Geo.element("MultiPolygon", Geo.fromWkt(jarg1, jarg3), jarg2, jarg2_);
  }

  public static long new_MultiPolygon__SWIG_1(String jarg1, long jarg2, PolygonStyle jarg2_) {
    return Geo.element("MultiPolygon", Geo.fromWkt(jarg1, 0), jarg2, jarg2_);
  }

  public static long new_MultiPolygon__SWIG_2(String jarg1) {
    return Geo.element("MultiPolygon", Geo.fromWkt(jarg1, 0), 0, null);
  }

  public static long new_MultiPolygon__SWIG_3(long jarg1, MultiGeometry jarg1_, long jarg2, PolygonStyle jarg2_) {
    return Geo.element("MultiPolygon", jarg1, jarg2, jarg2_);
  }

  public static long new_MultiPolygon__SWIG_4(long jarg1, MultiGeometry jarg1_) {
    return Geo.element("MultiPolygon", jarg1, 0, null);
  }

  public static long new_MultiPolygon__SWIG_5(long jarg1, MapPosVectorVector jarg1_, long jarg2, PolygonStyle jarg2_) {
    return Geo.element("MultiPolygon", MultiPolygon_createMultiGeometry__SWIG_0(0, null, jarg1, jarg1_), jarg2, jarg2_);
  }

  public static long new_MultiPolygon__SWIG_6(long jarg1, MapPosVectorVector jarg1_) {
    return Geo.element("MultiPolygon", MultiPolygon_createMultiGeometry__SWIG_0(0, null, jarg1, jarg1_), 0, null);
  }

  public static long new_MultiPolygon__SWIG_7(long jarg1, PolygonDataVector jarg1_, long jarg2, PolygonStyle jarg2_) {
    return Geo.element("MultiPolygon", Geo.multi(Heap.handles(jarg1)), jarg2, jarg2_);
  }

  public static long new_MultiPolygon__SWIG_8(long jarg1, PolygonDataVector jarg1_) {
    return Geo.element("MultiPolygon", Geo.multi(Heap.handles(jarg1)), 0, null);
  }
}

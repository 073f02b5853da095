package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.Polygon3DStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Polygon3D methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class Polygon3DModuleJNI {
  public static long Polygon3D_getGeometry(long jarg1, Polygon3D jarg1_) {
    return Geo.of(jarg1);
  }

  public static float Polygon3D_getHeight(long jarg1, Polygon3D jarg1_) {
    return NObject.of(jarg1).getFloat("height", 0);
  }

  public static long Polygon3D_getHoles(long jarg1, Polygon3D jarg1_) {
    return Heap.newRings(Geo.holes(Geo.of(jarg1)));
  }

  public static long Polygon3D_getPoses(long jarg1, Polygon3D jarg1_) {
    return Heap.newPoses(Geo.poses(Geo.of(jarg1)));
  }

  public static long Polygon3D_getStyle(long jarg1, Polygon3D jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static void Polygon3D_setGeometry(long jarg1, Polygon3D jarg1_, long jarg2, PolygonGeometry jarg2_) {
    NObject.of(jarg1).set("geometry", jarg2);
  }

  public static void Polygon3D_setHeight(long jarg1, Polygon3D jarg1_, float jarg2) {
    NObject.of(jarg1).set("height", jarg2);
  }

  public static void Polygon3D_setHoles(long jarg1, Polygon3D jarg1_, long jarg2, MapPosVectorVector jarg2_) {
    NObject.of(jarg1).set("geometry", Geo.polygon(Geo.poses(Geo.of(jarg1)), Heap.rings(jarg2)));
  }

  public static void Polygon3D_setPoses(long jarg1, Polygon3D jarg1_, long jarg2, MapPosVector jarg2_) {
    NObject.of(jarg1).set("geometry", Geo.polygon(Heap.poses(jarg2), Geo.holes(Geo.of(jarg1))));
  }

  public static void Polygon3D_setStyle(long jarg1, Polygon3D jarg1_, long jarg2, Polygon3DStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }

  public static String Polygon3D_swigGetClassName(long jarg1, Polygon3D jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Polygon3D_swigGetDirectorObject(long jarg1, Polygon3D jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_Polygon3D(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_Polygon3D__SWIG_0(long jarg1, PolygonGeometry jarg1_, long jarg2, Polygon3DStyle jarg2_, float jarg3) {
    long e = Geo.element("Polygon3D", jarg1, jarg2, jarg2_);
    NObject.of(e).set("height", jarg3);
    return e;
  }

  public static long new_Polygon3D__SWIG_1(long jarg1, MapPosVector jarg1_, long jarg2, Polygon3DStyle jarg2_, float jarg3) {
    long e = Geo.element("Polygon3D", Geo.polygon(Heap.poses(jarg1), null), jarg2, jarg2_);
    NObject.of(e).set("height", jarg3);
    return e;
  }

  public static long new_Polygon3D__SWIG_2(long jarg1, MapPosVector jarg1_, long jarg2, MapPosVectorVector jarg2_, long jarg3, Polygon3DStyle jarg3_, float jarg4) {
    long e = Geo.element("Polygon3D", Geo.polygon(Heap.poses(jarg1), Heap.rings(jarg2)), jarg3, jarg3_);
    NObject.of(e).set("height", jarg4);
    return e;
  }
}

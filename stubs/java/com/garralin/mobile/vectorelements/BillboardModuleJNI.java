package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Billboard methods; the state is kept behind the handle (standin.Heap).
 */
public class BillboardModuleJNI {
  public static void delete_Billboard(long jarg1) {
    Heap.free(jarg1);
  }

  public static String Billboard_swigGetClassName(long jarg1, Billboard jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Billboard_swigGetDirectorObject(long jarg1, Billboard jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long Billboard_getPos(long jarg1, Billboard jarg1_) {
    return Heap.newPos(Geo.center(Geo.of(jarg1)));
  }

  public static void Billboard_setPos(long jarg1, Billboard jarg1_, long jarg2, MapPos jarg2_) {
    NObject.of(jarg1).set("geometry", Geo.point(Heap.pos(jarg2)));
  }

  public static void Billboard_setGeometry(long jarg1, Billboard jarg1_, long jarg2, Geometry jarg2_) {
    NObject.of(jarg1).set("geometry", jarg2);
  }

  public static float Billboard_getRotation(long jarg1, Billboard jarg1_) {
    return NObject.of(jarg1).getFloat("rotation", 0);
  }

  public static void Billboard_setRotation(long jarg1, Billboard jarg1_, float jarg2) {
    NObject.of(jarg1).set("rotation", jarg2);
  }
}

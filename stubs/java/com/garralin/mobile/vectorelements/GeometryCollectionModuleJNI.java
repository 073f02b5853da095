package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.GeometryCollectionStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native GeometryCollection methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class GeometryCollectionModuleJNI {
  public static long GeometryCollection_getGeometry(long jarg1, GeometryCollection jarg1_) {
    return Geo.of(jarg1);
  }

  public static long GeometryCollection_getStyle(long jarg1, GeometryCollection jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static void GeometryCollection_setGeometry(long jarg1, GeometryCollection jarg1_, long jarg2, MultiGeometry jarg2_) {
    NObject.of(jarg1).set("geometry", jarg2);
  }

  public static void GeometryCollection_setStyle(long jarg1, GeometryCollection jarg1_, long jarg2, GeometryCollectionStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }

  public static String GeometryCollection_swigGetClassName(long jarg1, GeometryCollection jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object GeometryCollection_swigGetDirectorObject(long jarg1, GeometryCollection jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_GeometryCollection(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_GeometryCollection(long jarg1, MultiGeometry jarg1_, long jarg2, GeometryCollectionStyle jarg2_) {
    return Geo.element("GeometryCollection", jarg1, jarg2, jarg2_);
  }
}

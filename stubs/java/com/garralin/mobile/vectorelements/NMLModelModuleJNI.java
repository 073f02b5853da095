package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native NMLModel methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class NMLModelModuleJNI {
  public static long NMLModel_getBounds(long jarg1, NMLModel jarg1_) {
    return Heap.put(Geo.bounds(Geo.of(jarg1)));
  }

  public static float NMLModel_getRotationAngle(long jarg1, NMLModel jarg1_) {
    return NObject.of(jarg1).getFloat("rotationAngle", 0);
  }

  public static long NMLModel_getRotationAxis(long jarg1, NMLModel jarg1_) {
    Object axis = NObject.of(jarg1).get("rotationAxis");
    return Heap.put(axis == null ? new double[] { 0, 0, 1 } : Heap.copy(axis));
  }

  public static float NMLModel_getScale(long jarg1, NMLModel jarg1_) {
    return NObject.of(jarg1).getFloat("scale", 0);
  }

  public static void NMLModel_setGeometry(long jarg1, NMLModel jarg1_, long jarg2, Geometry jarg2_) {
    NObject.of(jarg1).set("geometry", jarg2);
  }

  public static void NMLModel_setPos(long jarg1, NMLModel jarg1_, long jarg2, MapPos jarg2_) {
    NObject.of(jarg1).set("geometry", Geo.point(Heap.pos(jarg2)));
  }

  public static void NMLModel_setRotation(long jarg1, NMLModel jarg1_, long jarg2, MapVec jarg2_, float jarg3) {
    NObject.of(jarg1).setValue("rotationAxis", jarg2);
    NObject.of(jarg1).set("rotationAngle", jarg3);
  }

  public static void NMLModel_setScale(long jarg1, NMLModel jarg1_, float jarg2) {
    NObject.of(jarg1).set("scale", jarg2);
  }

  public static String NMLModel_swigGetClassName(long jarg1, NMLModel jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object NMLModel_swigGetDirectorObject(long jarg1, NMLModel jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_NMLModel(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_NMLModel__SWIG_0(long jarg1, Geometry jarg1_, long jarg2, BinaryData jarg2_) {
    long e = Geo.element("NMLModel", jarg1, 0, null);
    NObject.of(e).setValue("sourceModel", jarg2);
    return e;
  }

  public static long new_NMLModel__SWIG_1(long jarg1, MapPos jarg1_, long jarg2, BinaryData jarg2_) {
    long e = Geo.element("NMLModel", Geo.point(Heap.pos(jarg1)), 0, null);
    NObject.of(e).setValue("sourceModel", jarg2);
    return e;
  }
}

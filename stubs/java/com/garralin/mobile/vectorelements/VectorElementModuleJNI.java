/*
 * Fields of a vector element live on its NObject behind the handle, and visibility reads as true
 * until set. Meta data sits in a LinkedHashMap that meta creates on first use; values pass through
 * Heap.copy on store and on read, and a key never set gives a new one-slot Object array holding
 * null.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorElement methods; the state is kept behind the handle (standin.Heap).
 */
public class VectorElementModuleJNI {
  public static void delete_VectorElement(long jarg1) {
    Heap.free(jarg1);
  }

  public static String VectorElement_swigGetClassName(long jarg1, VectorElement jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object VectorElement_swigGetDirectorObject(long jarg1, VectorElement jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long VectorElement_getGeometry(long jarg1, VectorElement jarg1_) {
    return Geo.of(jarg1);
  }

  public static long VectorElement_getBounds(long jarg1, VectorElement jarg1_) {
    return Heap.put(Geo.bounds(Geo.of(jarg1)));
  }

  public static long VectorElement_getMetaDataElement(long jarg1, VectorElement jarg1_, String jarg2) {
    Object[] value = meta(jarg1).get(jarg2);
    return Heap.put(value == null ? new Object[1] : Heap.copy(value));
  }

  public static void VectorElement_setMetaDataElement(long jarg1, VectorElement jarg1_, String jarg2, long jarg3, Variant jarg3_) {
    meta(jarg1).put(jarg2, (Object[]) Heap.copy(Heap.get(jarg3)));
  }

  public static boolean VectorElement_isVisible(long jarg1, VectorElement jarg1_) {
    return NObject.of(jarg1).getBool("visible", true);
  }

  public static void VectorElement_setVisible(long jarg1, VectorElement jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("visible", jarg2);
  }

  public static long VectorElement_getId(long jarg1, VectorElement jarg1_) {
    return NObject.of(jarg1).getLong("id");
  }

  public static void VectorElement_setId(long jarg1, VectorElement jarg1_, long jarg2) {
    NObject.of(jarg1).set("id", jarg2);
  }

  public static void VectorElement_attachTerrain(long jarg1, VectorElement jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("attachTerrain", jarg2);
  }

  public static void VectorElement_autoNotifyElementChanged(long jarg1, VectorElement jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("autoNotify", jarg2);
  }

  public static void VectorElement_notifyElementChanged(long jarg1, VectorElement jarg1_) {
    // nothing is drawn
  }

  /** The meta data of an element: key to the Variant value. */
  @SuppressWarnings("unchecked")
  public static java.util.Map<String, Object[]> meta(long element) {
    NObject obj = NObject.of(element);
    if (obj.get("meta") == null) {
      obj.set("meta", new java.util.LinkedHashMap<String, Object[]>());
    }
    return (java.util.Map<String, Object[]>) obj.get("meta");
  }
}

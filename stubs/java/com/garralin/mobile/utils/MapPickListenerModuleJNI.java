package com.garralin.mobile.utils;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapPickListener methods. The library calls the Java override through
 * SwigDirector_MapPickListener_onMapPicked; the base implementation does nothing.
 */
public class MapPickListenerModuleJNI {
  public static long new_MapPickListener() {
    return NObject.create("MapPickListener");
  }

  public static void delete_MapPickListener(long jarg1) {
    Heap.free(jarg1);
  }

  public static void MapPickListener_director_connect(MapPickListener obj, long cPtr, boolean mem_own, boolean weak_global) {
    NObject.bind(cPtr, obj);
  }

  public static void MapPickListener_change_ownership(MapPickListener obj, long cPtr, boolean take_or_release) {
    // ownership stays with the Java object: nothing to do
  }

  public static void MapPickListener_onMapPicked(long jarg1, MapPickListener jarg1_, long jarg2, MapPos jarg2_) {
    // nothing to do
  }

  public static void MapPickListener_onMapPickedSwigExplicitMapPickListener(long jarg1, MapPickListener jarg1_, long jarg2, MapPos jarg2_) {
    // nothing to do
  }

  public static String MapPickListener_swigGetClassName(long jarg1, MapPickListener jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object MapPickListener_swigGetDirectorObject(long jarg1, MapPickListener jarg1_) {
    return NObject.of(jarg1).peer;
  }

  /** Called by the library (the map view stand-in) to hand an event to the Java listener. */
  public static void SwigDirector_MapPickListener_onMapPicked(MapPickListener jself, long jarg1) {
    jself.onMapPicked(new MapPos(jarg1, true));
  }
}

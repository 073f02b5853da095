/*
 * Declares the native entry points behind MapEventListener and the static callbacks that native
 * code uses to deliver map events to Java listeners. Java-to-native calls pass the native pointer
 * together with the wrapper object. The SwigDirector_ methods dispatch through a normal virtual
 * call, so a subclass override receives the event. The static block runs module setup once, when
 * the class loads and before any of these methods runs.
 */
package com.garralin.mobile.ui;

public class MapEventListenerModuleJNI {
  /**
   * Used by swigReleaseOwnership and swigTakeOwnership to move ownership between the Java and
   * native sides.
   */
  public final static native void MapEventListener_change_ownership(MapEventListener obj, long cPtr, boolean take_or_release);
  /**
   * Links a new Java listener to its native object; the MapEventListener constructor passes true
   * for weak_global.
   */
  public final static native void MapEventListener_director_connect(MapEventListener obj, long cPtr, boolean mem_own, boolean weak_global);
  public final static native void delete_MapEventListener(long jarg1);
  public final static native long new_MapEventListener();
  public final static native void MapEventListener_onMapAngleChange(long jarg1, MapEventListener jarg1_, float jarg2, float jarg3);
  /**
   * The SwigExplicit variants are what MapEventListener calls when the instance is a subclass
   * instead of the base class itself.
   */
  public final static native void MapEventListener_onMapAngleChangeSwigExplicitMapEventListener(long jarg1, MapEventListener jarg1_, float jarg2, float jarg3);
  public final static native void MapEventListener_onMapClicked(long jarg1, MapEventListener jarg1_, long jarg2, MapClickInfo jarg2_);
  public final static native void MapEventListener_onMapClickedSwigExplicitMapEventListener(long jarg1, MapEventListener jarg1_, long jarg2, MapClickInfo jarg2_);
  public final static native void MapEventListener_onMapIdle(long jarg1, MapEventListener jarg1_);
  public final static native void MapEventListener_onMapIdleSwigExplicitMapEventListener(long jarg1, MapEventListener jarg1_);
  public final static native void MapEventListener_onMapMoved(long jarg1, MapEventListener jarg1_);
  public final static native void MapEventListener_onMapMovedSwigExplicitMapEventListener(long jarg1, MapEventListener jarg1_);
  public final static native void MapEventListener_onMapStable(long jarg1, MapEventListener jarg1_);
  public final static native void MapEventListener_onMapStableSwigExplicitMapEventListener(long jarg1, MapEventListener jarg1_);
  public final static native void MapEventListener_onMapZoomChange(long jarg1, MapEventListener jarg1_, float jarg2, float jarg3);
  public final static native void MapEventListener_onMapZoomChangeSwigExplicitMapEventListener(long jarg1, MapEventListener jarg1_, float jarg2, float jarg3);
  public final static native String MapEventListener_swigGetClassName(long jarg1, MapEventListener jarg1_);
  /**
   * Returns the Java object linked to a native pointer, or null. swigCreatePolymorphicInstance
   * calls it with a null wrapper.
   */
  public final static native Object MapEventListener_swigGetDirectorObject(long jarg1, MapEventListener jarg1_);
  public static void SwigDirector_MapEventListener_onMapAngleChange(MapEventListener jself, float oldAngle, float newAngle) {
    jself.onMapAngleChange(oldAngle, newAngle);
  }
  /**
   * The click info arrives as a raw pointer and is wrapped with ownership set to true, so each
   * callback gets a new wrapper that frees the native object on delete or finalization.
   */
  public static void SwigDirector_MapEventListener_onMapClicked(MapEventListener jself, long clickInfo) {
    jself.onMapClicked(new MapClickInfo(clickInfo, true));
  }
  public static void SwigDirector_MapEventListener_onMapIdle(MapEventListener jself) {
    jself.onMapIdle();
  }
  public static void SwigDirector_MapEventListener_onMapMoved(MapEventListener jself) {
    jself.onMapMoved();
  }
  public static void SwigDirector_MapEventListener_onMapStable(MapEventListener jself) {
    jself.onMapStable();
  }
  public static void SwigDirector_MapEventListener_onMapZoomChange(MapEventListener jself, float oldZoom, float newZoom) {
    jself.onMapZoomChange(oldZoom, newZoom);
  }
  /**
   * Module setup performed once per class load.
   */
  private final static native void swig_module_init();
  static {
    swig_module_init();
  }
}

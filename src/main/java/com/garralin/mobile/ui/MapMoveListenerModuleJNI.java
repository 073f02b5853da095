/*
 * Declares the native functions MapMoveListener uses to create, connect, invoke, re-own and free
 * its native peer. It also holds two static Java methods that native code calls to reach a
 * listener's overridable callbacks. swig_module_init runs once, when the class is first
 * initialized, before any of these members is used.
 */
package com.garralin.mobile.ui;

public class MapMoveListenerModuleJNI {
  public static final native long new_MapMoveListener();

  public static final native void MapMoveListener_change_ownership(MapMoveListener listener, long cPtr, boolean takeOwnership);

  public static final native void MapMoveListener_director_connect(MapMoveListener listener, long cPtr, boolean cMemoryOwn, boolean weakGlobal);

  public static final native String MapMoveListener_swigGetClassName(long cPtr, MapMoveListener listener);

  public static final native Object MapMoveListener_swigGetDirectorObject(long cPtr, MapMoveListener listener);

  public static final native void MapMoveListener_onMove(long cPtr, MapMoveListener listener);

  /**
   * Calls the virtual Java method, so a subclass override runs instead of the base forwarding.
   */
  public static void SwigDirector_MapMoveListener_onMove(MapMoveListener listener) {
    listener.onMove();
  }

  /**
   * Entry used by subclass instances, kept apart from the plain entry above.
   */
  public static final native void MapMoveListener_onMoveSwigExplicitMapMoveListener(long cPtr, MapMoveListener listener);

  public static final native void MapMoveListener_onMoveFinished(long cPtr, MapMoveListener listener, boolean state);

  public static final native void MapMoveListener_onMoveFinishedSwigExplicitMapMoveListener(long cPtr, MapMoveListener listener, boolean state);

  /**
   * Passes state through unchanged to the listener's own onMoveFinished.
   */
  public static void SwigDirector_MapMoveListener_onMoveFinished(MapMoveListener listener, boolean state) {
    listener.onMoveFinished(state);
  }

  public static final native void delete_MapMoveListener(long cPtr);

  private static final native void swig_module_init();

  static {
    swig_module_init();
  }
}

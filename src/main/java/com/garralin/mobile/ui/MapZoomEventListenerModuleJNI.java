/*
 * Declares the native functions behind MapZoomEventListener: creation, connection, ownership
 * changes, class-name and director lookups, zoom dispatch and deletion. It also holds one static
 * Java method that native code calls to deliver zoom changes. swig_module_init runs when the class
 * is initialized, before any of these members is used.
 */
package com.garralin.mobile.ui;

public class MapZoomEventListenerModuleJNI
{
  public static final native long new_MapZoomEventListener();
  
  public static final native void MapZoomEventListener_director_connect(MapZoomEventListener listener, long cPtr, boolean cMemoryOwn, boolean weakGlobal);
  
  public static final native void MapZoomEventListener_change_ownership(MapZoomEventListener listener, long cPtr, boolean takeOwnership);
  
  public static final native String MapZoomEventListener_swigGetClassName(long cPtr, MapZoomEventListener listener);
  
  public static final native Object MapZoomEventListener_swigGetDirectorObject(long cPtr, MapZoomEventListener listener);
  
  public static final native void MapZoomEventListener_onMapZoomChange(long cPtr, MapZoomEventListener listener, float firstZoom, float secondZoom);
  
  /**
   * Calls the virtual Java method, so a subclass override receives both zoom values.
   */
  public static void SwigDirector_MapZoomEventListener_onMapZoomChange(MapZoomEventListener listener, float firstZoom, float secondZoom)
  {
    listener.onMapZoomChange(firstZoom, secondZoom);
  }
  
  /**
   * Entry used by subclass instances, separate from the plain onMapZoomChange entry.
   */
  public static final native void MapZoomEventListener_onMapZoomChangeSwigExplicitMapZoomEventListener(long cPtr, MapZoomEventListener listener, float firstZoom, float secondZoom);
  
  public static final native void delete_MapZoomEventListener(long cPtr);
  
  private static final native void swig_module_init();
  
  static
  {
    swig_module_init();
  }
}

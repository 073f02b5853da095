package com.garralin.mobile.ui;

import com.garralin.mobile.utils.Log;

/**
 * Subclass this and override the on* methods. Native code dispatches events to the overrides
 * through director callbacks.
 */
public class MapEventListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public MapEventListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapEventListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapEventListenerModuleJNI.delete_MapEventListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * @brief Base class for map view events.
  */
  public MapEventListener() {
    this(MapEventListenerModuleJNI.new_MapEventListener(), true);
    // Links this Java object to its native counterpart so events reach overrides. The final flag
    // requests a weak global reference, so native code alone does not keep this listener alive.
    MapEventListenerModuleJNI.MapEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * @brief Called when map rotation changes. 
   * @param oldAngle Old rotation angle, in degrees.
   * @param newAngle New rotation angle, in degrees.
  */
  public void onMapAngleChange(float oldAngle, float newAngle) {
    // An exact base-class instance uses normal native dispatch. Subclasses call the explicit base
    // implementation, so super.onX() from an override does not re-dispatch into Java and recurse.
    if (getClass() == MapEventListener.class) MapEventListenerModuleJNI.MapEventListener_onMapAngleChange(swigCPtr, this, oldAngle, newAngle); else MapEventListenerModuleJNI.MapEventListener_onMapAngleChangeSwigExplicitMapEventListener(swigCPtr, this, oldAngle, newAngle);
  }

  /**
   * @brief Called when map is clicked.
   * @param clickInfo The MapClickInfo object containing information about the click.
  */
  public void onMapClicked(MapClickInfo clickInfo) {
    if (getClass() == MapEventListener.class) MapEventListenerModuleJNI.MapEventListener_onMapClicked(swigCPtr, this, MapClickInfo.getCPtr(clickInfo), clickInfo); else MapEventListenerModuleJNI.MapEventListener_onMapClickedSwigExplicitMapEventListener(swigCPtr, this, MapClickInfo.getCPtr(clickInfo), clickInfo);
  }

  /**
   * @brief Called when map is idle.
  */
  public void onMapIdle() {
    if (getClass() == MapEventListener.class) MapEventListenerModuleJNI.MapEventListener_onMapIdle(swigCPtr, this); else MapEventListenerModuleJNI.MapEventListener_onMapIdleSwigExplicitMapEventListener(swigCPtr, this);
  }

  /**
   * @brief Called when map area changes.
  */
  public void onMapMoved() {
    if (getClass() == MapEventListener.class) MapEventListenerModuleJNI.MapEventListener_onMapMoved(swigCPtr, this); else MapEventListenerModuleJNI.MapEventListener_onMapMovedSwigExplicitMapEventListener(swigCPtr, this);
  }

  /**
   * @brief Called when map is stable.
  */
  public void onMapStable() {
    if (getClass() == MapEventListener.class) MapEventListenerModuleJNI.MapEventListener_onMapStable(swigCPtr, this); else MapEventListenerModuleJNI.MapEventListener_onMapStableSwigExplicitMapEventListener(swigCPtr, this);
  }

  /**
   * @brief Called when map zoom changes. 
   * @param oldZoom Old zoom level used by the map.
   * @param newZoom New zoom level used by the map.
  */
  public void onMapZoomChange(float oldZoom, float newZoom) {
    if (getClass() == MapEventListener.class) MapEventListenerModuleJNI.MapEventListener_onMapZoomChange(swigCPtr, this, oldZoom, newZoom); else MapEventListenerModuleJNI.MapEventListener_onMapZoomChangeSwigExplicitMapEventListener(swigCPtr, this, oldZoom, newZoom);
  }

  /**
   * Invoked when the native side drops the link. Ownership is cleared first, so delete() only
   * forgets the pointer.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // Hands freeing to native code, and the native link changes to match.
    swigCMemOwn = false;
    MapEventListenerModuleJNI.MapEventListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MapEventListenerModuleJNI.MapEventListener_change_ownership(this, swigCPtr, true);
  }

  /**
   * Returns the original Java listener when one exists. Otherwise it instantiates
   * com.garralin.mobile.ui.<native class name>, which needs a declared (long, boolean) constructor.
   * A failure is logged and returns null even for a nonzero pointer.
   */
  public static MapEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
        return null;
    }

    MapEventListener ret;
    final Object directorObject = MapEventListenerModuleJNI.MapEventListener_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
        ret = (MapEventListener)directorObject;
    } else {
        final String className = MapEventListenerModuleJNI.MapEventListener_swigGetClassName(cPtr, null);
        try {
            final Class<?> clazz = Class.forName("com.garralin.mobile.ui" + "." + className);
            final Class<?>[] parTyp = { long.class, boolean.class };
            final Object[] parObj = { cPtr, cMemoryOwn };
            ret = (MapEventListener) clazz.getDeclaredConstructor(parTyp).newInstance(parObj);
        } catch(final java.lang.Exception e) {
            ret = null;
            Log.error("Example Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
        }
    }
    return ret;
  }

  public String swigGetClassName() {
    return MapEventListenerModuleJNI.MapEventListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MapEventListenerModuleJNI.MapEventListener_swigGetDirectorObject(swigCPtr, this);
  }

}

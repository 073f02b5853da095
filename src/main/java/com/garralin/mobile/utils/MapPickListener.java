/*
 * Lets Java code receive map positions that the native side picks. Constructing it, or a subclass,
 * creates a native listener and connects it as a director to this Java object, so native calls to
 * onMapPicked reach the Java override. onMapPicked chooses the plain native call for an exact
 * MapPickListener and the explicit base-class call for subclasses, so super.onMapPicked reaches
 * the native base method. swigReleaseOwnership and swigTakeOwnership move the duty of freeing the
 * native listener between Java and native code.
 */
package com.garralin.mobile.utils;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

/**
 * Receives the map position picked at a screen position. Subclass it and override onMapPicked; the library calls the override through the
 * director connection made in the constructor.
 */
public class MapPickListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapPickListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapPickListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapPickListenerModuleJNI.delete_MapPickListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared before delete, so this only detaches the wrapper by zeroing its pointer
   * and never frees the native listener.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this, native code is expected to free the listener; a Java delete or finalize only
   * zeroes the pointer.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MapPickListenerModuleJNI.MapPickListener_change_ownership(this, swigCPtr, false);
  }

  /**
   * The reverse: Java is responsible again, and delete or finalize frees the native listener.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MapPickListenerModuleJNI.MapPickListener_change_ownership(this, swigCPtr, true);
  }

  public static MapPickListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = MapPickListenerModuleJNI.MapPickListener_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (MapPickListener) director;
    }
    String className = MapPickListenerModuleJNI.MapPickListener_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.utils." + className);
      return (MapPickListener) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public MapPickListener() {
    this(MapPickListenerModuleJNI.new_MapPickListener(), true);
    // Runs only after this(...) has stored the pointer and ownership, because it passes both to
    // native code.
    MapPickListenerModuleJNI.MapPickListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onMapPicked(MapPos mapPos) {
    // An exact class test, so any subclass takes the explicit branch, even one that does not
    // override this method.
    if (getClass() == MapPickListener.class) {
       MapPickListenerModuleJNI.MapPickListener_onMapPicked(swigCPtr, this, MapPos.getCPtr(mapPos), mapPos);
    } else {
      MapPickListenerModuleJNI.MapPickListener_onMapPickedSwigExplicitMapPickListener(swigCPtr, this, MapPos.getCPtr(mapPos), mapPos);
    }
  }

  public String swigGetClassName() {
    return MapPickListenerModuleJNI.MapPickListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MapPickListenerModuleJNI.MapPickListener_swigGetDirectorObject(swigCPtr, this);
  }
}

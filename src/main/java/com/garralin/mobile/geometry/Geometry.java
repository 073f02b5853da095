/*
 * Base wrapper for native geometries: it holds the pointer and the shared ownership flag, and
 * reads the bounds and center position through JNI. swigCreatePolymorphicInstance looks up classes
 * in the geometry package, so a native LineGeometry comes back as LineGeometry. Subclass deletes
 * free the native object and clear the flag before calling this delete.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

/**
 * Base class of the geometries of vector elements.
 */
public class Geometry {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Geometry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Geometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * If no subclass has cleared ownership, this frees the object as a plain Geometry; either way
   * the pointer ends at zero.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeometryModuleJNI.delete_Geometry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static Geometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = GeometryModuleJNI.Geometry_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Geometry) director;
    }
    String className = GeometryModuleJNI.Geometry_swigGetClassName(cPtr, null);
    try {
      // Unlike the data source wrappers, names resolve in the geometry package; for example, a
      // native name of MultiGeometry loads that class here.
      Class<?> cls = Class.forName("com.garralin.mobile.geometry." + className);
      return (Geometry) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return GeometryModuleJNI.Geometry_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return GeometryModuleJNI.Geometry_swigGetDirectorObject(swigCPtr, this);
  }

  public MapBounds getBounds() {
    // Each call returns a new MapBounds that owns its native value, so repeated calls give
    // separate objects.
    return new MapBounds(GeometryModuleJNI.Geometry_getBounds(swigCPtr, this), true);
  }

  public MapPos getCenterPos() {
    // Same ownership as getBounds: the MapPos wrapper frees its native value on delete or
    // finalization.
    return new MapPos(GeometryModuleJNI.Geometry_getCenterPos(swigCPtr, this), true);
  }
}

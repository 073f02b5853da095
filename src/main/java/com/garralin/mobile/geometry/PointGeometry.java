/*
 * Wraps a native point geometry: the object keeps a native pointer and an ownership flag, and
 * every method passes that pointer to PointGeometryModuleJNI. The MapPos constructor creates and
 * owns a new native point, while swigCreatePolymorphicInstance wraps an existing pointer instead.
 * delete, run directly or by finalize, frees the native point only while owned and then chains to
 * Geometry.delete.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

/**
 * A single point.
 */
public class PointGeometry extends Geometry {
  private transient long swigCPtr;

  public PointGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PointGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the flag before the native free makes a repeated delete, and the chained
        // Geometry.delete, see no ownership, so the native point is freed once.
        swigCMemOwn = false;
        PointGeometryModuleJNI.delete_PointGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static PointGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = PointGeometryModuleJNI.PointGeometry_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PointGeometry) director;
    }
    String className = PointGeometryModuleJNI.PointGeometry_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.geometry." + className);
      return (PointGeometry) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return PointGeometryModuleJNI.PointGeometry_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PointGeometryModuleJNI.PointGeometry_swigGetDirectorObject(swigCPtr, this);
  }

  public PointGeometry(MapPos pos) {
    this(PointGeometryModuleJNI.new_PointGeometry(MapPos.getCPtr(pos), pos), true);
  }

  public MapPos getPos() {
    // Each call builds a new MapPos wrapper marked as owner of the pointer the native call
    // returned.
    return new MapPos(PointGeometryModuleJNI.PointGeometry_getPos(swigCPtr, this), true);
  }
}

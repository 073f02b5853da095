/*
 * Wraps a native polygon geometry built from a list of positions and, optionally, a list of
 * position lists for holes. Every method forwards the stored native pointer to
 * PolygonGeometryModuleJNI. The two constructors pick between two native entry points by whether
 * holes are given, and the getters return new owning wrappers. delete, called directly or from
 * finalize, frees the native polygon only while owned, then chains to Geometry.delete.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.utils.Log;

/**
 * A polygon with optional holes.
 */
public class PolygonGeometry extends Geometry {
  private transient long swigCPtr;

  public PolygonGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native free, so a second delete or the parent's delete
        // sees no ownership and does not free the polygon again.
        swigCMemOwn = false;
        PolygonGeometryModuleJNI.delete_PolygonGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static PolygonGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    // A 0 pointer maps to null without touching the native side.
    if (cPtr == 0) {
      return null;
    }
    // A pointer already bound to a Java object returns that object, so a Java subclass instance
    // keeps its identity; cMemoryOwn is then not applied.
    Object director = PolygonGeometryModuleJNI.PolygonGeometry_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PolygonGeometry) director;
    }
    String className = PolygonGeometryModuleJNI.PolygonGeometry_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.geometry." + className);
      return (PolygonGeometry) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return PolygonGeometryModuleJNI.PolygonGeometry_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PolygonGeometryModuleJNI.PolygonGeometry_swigGetDirectorObject(swigCPtr, this);
  }

  public PolygonGeometry(MapPosVector poses) {
    // A null poses argument reaches the native constructor as pointer 0, since getCPtr returns 0
    // for null.
    this(PolygonGeometryModuleJNI.new_PolygonGeometry__SWIG_0(MapPosVector.getCPtr(poses), poses), true);
  }

  public PolygonGeometry(MapPosVector poses, MapPosVectorVector holes) {
    this(PolygonGeometryModuleJNI.new_PolygonGeometry__SWIG_1(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes), true);
  }

  public MapPosVector getPoses() {
    return new MapPosVector(PolygonGeometryModuleJNI.PolygonGeometry_getPoses(swigCPtr, this), true);
  }

  public MapPosVectorVector getHoles() {
    return new MapPosVectorVector(PolygonGeometryModuleJNI.PolygonGeometry_getHoles(swigCPtr, this), true);
  }
}

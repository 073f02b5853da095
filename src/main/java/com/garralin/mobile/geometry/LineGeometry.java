/*
 * Wraps a native line string: the constructor builds it from a vector of map positions and owns
 * it, and getPoses returns the points as a new owned vector. On delete it frees the native line
 * and clears the ownership flag it shares with Geometry, so Geometry.delete only zeroes its copy
 * of the pointer.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.utils.Log;

/**
 * A line string.
 */
public class LineGeometry extends Geometry {
  /**
   * This is a separate copy of the pointer that Geometry also keeps privately; the chained delete
   * methods zero both.
   */
  private transient long swigCPtr;

  public LineGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LineGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * A second call, including the one from finalize after an explicit delete, finds swigCPtr zero
   * and does nothing native.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LineGeometryModuleJNI.delete_LineGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static LineGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = LineGeometryModuleJNI.LineGeometry_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (LineGeometry) director;
    }
    String className = LineGeometryModuleJNI.LineGeometry_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.geometry." + className);
      return (LineGeometry) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return LineGeometryModuleJNI.LineGeometry_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LineGeometryModuleJNI.LineGeometry_swigGetDirectorObject(swigCPtr, this);
  }

  public LineGeometry(MapPosVector poses) {
    // poses is passed by pointer and as an object; a null vector gives a zero pointer, and the
    // wrapper owns the created line.
    this(LineGeometryModuleJNI.new_LineGeometry(MapPosVector.getCPtr(poses), poses), true);
  }

  public MapPosVector getPoses() {
    // The positions come back in a new MapPosVector that owns its native vector, separate from the
    // line's wrapper.
    return new MapPosVector(LineGeometryModuleJNI.LineGeometry_getPoses(swigCPtr, this), true);
  }
}

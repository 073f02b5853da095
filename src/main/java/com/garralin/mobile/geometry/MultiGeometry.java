/*
 * Wraps a native collection of geometries. getGeometry returns each member as a polymorphic
 * Geometry wrapper, chosen by the member's native class name. The wrapper shares ownership
 * handling with Geometry: its delete frees the native collection and clears the flag before
 * chaining up.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.utils.Log;

/**
 * A collection of geometries.
 */
public class MultiGeometry extends Geometry {
  private transient long swigCPtr;

  public MultiGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MultiGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing swigCMemOwn here stops Geometry.delete from also calling its native destructor on the
   * same pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MultiGeometryModuleJNI.delete_MultiGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static MultiGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = MultiGeometryModuleJNI.MultiGeometry_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (MultiGeometry) director;
    }
    String className = MultiGeometryModuleJNI.MultiGeometry_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.geometry." + className);
      // A native name that resolves to a Geometry class that is not a MultiGeometry fails the cast
      // inside the try, so the error is logged and null is returned.
      return (MultiGeometry) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return MultiGeometryModuleJNI.MultiGeometry_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MultiGeometryModuleJNI.MultiGeometry_swigGetDirectorObject(swigCPtr, this);
  }

  public Geometry getGeometry(int index) {
    long cPtr = MultiGeometryModuleJNI.MultiGeometry_getGeometry(swigCPtr, this, index);
    // The member wrapper is created with ownership true, and its type follows the native class
    // name, for example LineGeometry; a zero pointer gives null.
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }
}

/*
 * Wraps a native geometry collection style so Java code can hold it and read its line style. The
 * handle is kept in swigCPtr next to the copy held by Style. delete releases the native object
 * once and then lets Style clean up, and finalize takes the same path.
 * swigCreatePolymorphicInstance turns a raw handle into the wrapper class named by the native
 * object, and getLineStyle relies on it for the style it returns.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Style of geometry collections: one style per geometry kind.
 */
public class GeometryCollectionStyle extends Style {
  /**
   * Handle used for this class's native calls; it is zero once delete has run.
   */
  private transient long swigCPtr;

  public GeometryCollectionStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to handle 0, so a missing style can be passed to native code without a
   * check.
   */
  public static long getCPtr(GeometryCollectionStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A repeat call finds the handle zero and skips the native release. A wrapper that does not
    // own its object only zeroes the handle.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeometryCollectionStyleModuleJNI.delete_GeometryCollectionStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static GeometryCollectionStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (GeometryCollectionStyle) director;
    }
    String className = GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (GeometryCollectionStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_swigGetDirectorObject(swigCPtr, this);
  }

  public LineStyle getLineStyle() {
    long cPtr = GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_getLineStyle(swigCPtr, this);
    // Handle 0 means there is no line style and gives null. Otherwise the wrapper is created as
    // owner (true), so its delete frees the native object.
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
}

/*
 * Wraps a native 3D polygon style handle, with no readable settings of its own here. delete frees
 * the native object once when owned, zeroes swigCPtr and then continues to Style's delete.
 * finalize runs the same path when the wrapper is collected.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Style of 3D polygons.
 */
public class Polygon3DStyle extends Style {
  private transient long swigCPtr;

  public Polygon3DStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Polygon3DStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Clearing swigCMemOwn before the native delete means the object is released at most once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Polygon3DStyleModuleJNI.delete_Polygon3DStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static Polygon3DStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // A bound Java object is returned first, and cMemoryOwn is ignored in that case.
    Object director = Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Polygon3DStyle) director;
    }
    // For example, a native name of "Polygon3DStyle" builds this class through its (long, boolean)
    // constructor. Any exception is logged and null is returned.
    String className = Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (Polygon3DStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetDirectorObject(swigCPtr, this);
  }
}

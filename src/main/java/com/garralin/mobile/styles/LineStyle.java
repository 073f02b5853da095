/*
 * Wraps a native line style, the type that the getLineStyle methods of the polygon and geometry
 * collection styles return. Reads and the dash setter pass swigCPtr straight to native code, and
 * after delete that handle is 0. delete frees the native object once when owned and then lets
 * Style clear its part; finalize runs the same path when the wrapper is collected.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.utils.Log;

/**
 * Style of lines and polygon outlines.
 */
public class LineStyle extends Style {
  private transient long swigCPtr;

  public LineStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LineStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Zeroing swigCPtr below makes any later delete skip the native release.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LineStyleModuleJNI.delete_LineStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static LineStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = LineStyleModuleJNI.LineStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (LineStyle) director;
    }
    // For example, a native name of "LineStyle" builds a LineStyle through its (long, boolean)
    // constructor. Any failure, including a class that is not a LineStyle, is logged and gives
    // null.
    String className = LineStyleModuleJNI.LineStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (LineStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return LineStyleModuleJNI.LineStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LineStyleModuleJNI.LineStyle_swigGetDirectorObject(swigCPtr, this);
  }

  public float getWidth() {
    return LineStyleModuleJNI.LineStyle_getWidth(swigCPtr, this);
  }

  public void setLineDasharray(FloatVector dasharray) {
    LineStyleModuleJNI.LineStyle_setLineDasharray(swigCPtr, this, FloatVector.getCPtr(dasharray), dasharray);
  }
}

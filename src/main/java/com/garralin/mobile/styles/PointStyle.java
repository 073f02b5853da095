/*
 * Wraps a native point style and reads its size and bitmap. Every call passes swigCPtr to native
 * code, and after delete that handle is 0. delete frees the native object once when owned and then
 * continues to Style. finalize runs delete when the wrapper is collected, and
 * swigCreatePolymorphicInstance chooses the wrapper class for a raw handle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.utils.Log;

/**
 * Style of points.
 */
public class PointStyle extends Style {
  private transient long swigCPtr;

  public PointStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PointStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Zeroing swigCPtr after the release makes any later delete, including one from finalize, skip
    // the native call.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PointStyleModuleJNI.delete_PointStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static PointStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = PointStyleModuleJNI.PointStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PointStyle) director;
    }
    // For example, a name of "PointStyle" builds com.garralin.mobile.styles.PointStyle(cPtr,
    // cMemoryOwn). Any failure is logged and gives null.
    String className = PointStyleModuleJNI.PointStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (PointStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return PointStyleModuleJNI.PointStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PointStyleModuleJNI.PointStyle_swigGetDirectorObject(swigCPtr, this);
  }

  public float getSize() {
    return PointStyleModuleJNI.PointStyle_getSize(swigCPtr, this);
  }

  public Bitmap getBitmap() {
    long cPtr = PointStyleModuleJNI.PointStyle_getBitmap(swigCPtr, this);
    // Handle 0 gives null; otherwise the result is a new Bitmap wrapper marked as owner.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
}

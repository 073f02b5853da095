/*
 * Wraps a native marker style, layered on BillboardStyle, and reads its size and bitmap. Each
 * non-null getBitmap call returns a new Bitmap wrapper. delete frees the native object once when
 * owned, zeroes swigCPtr and then continues to BillboardStyle; finalize runs the same path.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.utils.Log;

/**
 * Style of markers.
 */
public class MarkerStyle extends BillboardStyle {
  private transient long swigCPtr;

  public MarkerStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MarkerStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Synchronized, so a direct call racing finalize still frees the native object at most once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MarkerStyleModuleJNI.delete_MarkerStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static MarkerStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = MarkerStyleModuleJNI.MarkerStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (MarkerStyle) director;
    }
    // An unknown native name, or a class without a (long, boolean) constructor, is logged and
    // gives null rather than throwing.
    String className = MarkerStyleModuleJNI.MarkerStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (MarkerStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return MarkerStyleModuleJNI.MarkerStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MarkerStyleModuleJNI.MarkerStyle_swigGetDirectorObject(swigCPtr, this);
  }

  public float getSize() {
    return MarkerStyleModuleJNI.MarkerStyle_getSize(swigCPtr, this);
  }

  public Bitmap getBitmap() {
    long cPtr = MarkerStyleModuleJNI.MarkerStyle_getBitmap(swigCPtr, this);
    // Unlike the styles, the bitmap is wrapped as exactly Bitmap, with no class lookup, and is
    // marked as owner (true).
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
}

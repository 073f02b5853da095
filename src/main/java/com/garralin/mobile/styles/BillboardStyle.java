/*
 * Wraps a native billboard style, extending Style, and exposes its anchor point read-only through
 * BillboardStyleModuleJNI. delete frees the native style only while owned, then chains to
 * Style.delete, and swigCreatePolymorphicInstance turns a native pointer into the matching wrapper
 * class in this package.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Style base of billboards.
 */
public class BillboardStyle extends Style {
  private transient long swigCPtr;

  public BillboardStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BillboardStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The flag is cleared before the native free so that a repeated delete, or the chained
        // Style.delete, sees no ownership.
        BillboardStyleModuleJNI.delete_BillboardStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static BillboardStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // When a Java object is already bound, it is returned and cMemoryOwn is not applied.
    Object director = BillboardStyleModuleJNI.BillboardStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (BillboardStyle) director;
    }
    String className = BillboardStyleModuleJNI.BillboardStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      // A class that is not a BillboardStyle fails the cast inside the try and, like an unknown
      // class or absent constructor, ends in null.
      return (BillboardStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return BillboardStyleModuleJNI.BillboardStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return BillboardStyleModuleJNI.BillboardStyle_swigGetDirectorObject(swigCPtr, this);
  }

  public float getAnchorPointX() {
    return BillboardStyleModuleJNI.BillboardStyle_getAnchorPointX(swigCPtr, this);
  }

  public float getAnchorPointY() {
    return BillboardStyleModuleJNI.BillboardStyle_getAnchorPointY(swigCPtr, this);
  }
}

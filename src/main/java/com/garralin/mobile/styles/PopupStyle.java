/*
 * Wraps a native popup style handle, layered on BillboardStyle, with no settings of its own here.
 * delete frees the native object once when owned, zeroes swigCPtr and continues to BillboardStyle.
 * finalize runs delete when the wrapper is collected, and swigCreatePolymorphicInstance picks the
 * wrapper class for a raw handle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Style of popups.
 */
public class PopupStyle extends BillboardStyle {
  /**
   * Zero once delete has run.
   */
  private transient long swigCPtr;

  public PopupStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PopupStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PopupStyleModuleJNI.delete_PopupStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Reached on every call, even after the handle was zeroed, so the parent's delete is always
    // called.
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static PopupStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = PopupStyleModuleJNI.PopupStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PopupStyle) director;
    }
    // For example, a native name of "PopupStyle" builds
    // com.garralin.mobile.styles.PopupStyle(cPtr, cMemoryOwn). Any failure is logged and yields
    // null.
    String className = PopupStyleModuleJNI.PopupStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (PopupStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return PopupStyleModuleJNI.PopupStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PopupStyleModuleJNI.PopupStyle_swigGetDirectorObject(swigCPtr, this);
  }
}

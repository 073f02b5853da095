/*
 * Wraps a native label style handle, layered on BillboardStyle, with no settings of its own here.
 * delete releases the native object at most once, clears swigCPtr and then calls BillboardStyle's
 * delete. finalize runs the same path when the wrapper is collected, and
 * swigCreatePolymorphicInstance picks the wrapper class from the native object.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Style of labels.
 */
public class LabelStyle extends BillboardStyle {
  private transient long swigCPtr;

  public LabelStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LabelStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so a direct call and finalize cannot both pass the zero check and free the
   * native object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LabelStyleModuleJNI.delete_LabelStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static LabelStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = LabelStyleModuleJNI.LabelStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (LabelStyle) director;
    }
    // For example, a native name of "LabelStyle" builds
    // com.garralin.mobile.styles.LabelStyle(cPtr, cMemoryOwn). An unknown name, a missing
    // constructor or a class that is not a LabelStyle is logged and gives null.
    String className = LabelStyleModuleJNI.LabelStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (LabelStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return LabelStyleModuleJNI.LabelStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LabelStyleModuleJNI.LabelStyle_swigGetDirectorObject(swigCPtr, this);
  }
}

/*
 * Wraps a native label style builder handle on top of BillboardStyleBuilder, with no settings of
 * its own here. Each layer keeps its own copy of the handle. delete frees the native builder when
 * this wrapper owns it, zeroes swigCPtr, and then hands on to the parent's delete; finalize runs
 * the same path.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Builder base for label styles.
 */
public class LabelStyleBuilder extends BillboardStyleBuilder {
  private transient long swigCPtr;

  public LabelStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LabelStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LabelStyleBuilderModuleJNI.delete_LabelStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs on every call, even when this handle was already zero, so the parent's delete is always
    // called.
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static LabelStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // When the native builder already maps to a Java object, that object is returned and
    // cMemoryOwn is not used.
    Object director = LabelStyleBuilderModuleJNI.LabelStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (LabelStyleBuilder) director;
    }
    String className = LabelStyleBuilderModuleJNI.LabelStyleBuilder_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (LabelStyleBuilder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return LabelStyleBuilderModuleJNI.LabelStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LabelStyleBuilderModuleJNI.LabelStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }
}

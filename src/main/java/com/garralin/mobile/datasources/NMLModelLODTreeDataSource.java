/*
 * Holds the native pointer for a 3D model tree data source and its ownership flag, with no Java
 * superclass. When it owns the native object, it frees it on delete or finalization.
 * swigCreatePolymorphicInstance turns a raw pointer into a Java wrapper: it uses the bound
 * director object if there is one, otherwise the class in this package named by the native class
 * name.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.utils.Log;

/**
 * Data source of 3D model trees.
 */
public class NMLModelLODTreeDataSource {
  private transient long swigCPtr;
  /**
   * This flag is protected so that subclasses share it: whichever delete clears it first is the
   * only one that frees the native object.
   */
  protected transient boolean swigCMemOwn;

  public NMLModelLODTreeDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NMLModelLODTreeDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing the flag before the native delete and zeroing the pointer afterwards makes a second
   * call a no-op.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelLODTreeDataSourceModuleJNI.delete_NMLModelLODTreeDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static NMLModelLODTreeDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // For a raw pointer no wrapper exists yet, so null is passed as the Java owner.
    Object director = NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (NMLModelLODTreeDataSource) director;
    }
    String className = NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      return (NMLModelLODTreeDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      // Any reflection failure ends here: the error is logged and null is returned instead of
      // throwing.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetDirectorObject(swigCPtr, this);
  }
}

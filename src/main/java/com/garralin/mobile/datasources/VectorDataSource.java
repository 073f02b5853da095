/*
 * Base wrapper for native vector element sources: it holds the native pointer and the ownership
 * flag shared with subclasses such as LocalVectorDataSource, and reads the projection through JNI.
 * The subclasses free their native object first and clear the flag, so the delete here then only
 * zeroes its pointer, and the object is never freed twice.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * Base class of vector element data sources.
 */
public class VectorDataSource {
  private transient long swigCPtr;
  /**
   * Shared with subclasses: whichever delete clears it first is the only one that calls a native
   * destructor.
   */
  protected transient boolean swigCMemOwn;

  public VectorDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * This method runs last in the chain from subclass deletes; if no subclass cleared ownership, it
   * frees the object as a plain VectorDataSource.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorDataSourceModuleJNI.delete_VectorDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static VectorDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = VectorDataSourceModuleJNI.VectorDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (VectorDataSource) director;
    }
    String className = VectorDataSourceModuleJNI.VectorDataSource_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      // A class that resolves but is not a VectorDataSource fails this cast inside the try, so the
      // error is logged and the method returns null.
      return (VectorDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return VectorDataSourceModuleJNI.VectorDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return VectorDataSourceModuleJNI.VectorDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public Projection getProjection() {
    long cPtr = VectorDataSourceModuleJNI.VectorDataSource_getProjection(swigCPtr, this);
    // The returned Projection wrapper owns its pointer, and it is null when the native side
    // returns zero.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }
}

/*
 * Wraps a native vector data source that keeps its elements in memory. The add, addAll, remove,
 * removeAll, clear, getAll, setAll and notifyElementChanged calls all forward to the native object
 * through JNI with the pointer held here. The constructors create the native object with a
 * projection, and optionally a spatial index type, and take ownership. On delete, this class frees
 * the native object and clears the shared ownership flag, so VectorDataSource.delete only zeroes
 * its pointer.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

/**
 * Vector data source that keeps its elements in memory.
 */
public class LocalVectorDataSource extends VectorDataSource {
  /**
   * This is a separate copy of the pointer held privately by VectorDataSource; both are zeroed by
   * the chain of delete calls.
   */
  private transient long swigCPtr;

  public LocalVectorDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LocalVectorDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is dropped before the native delete, so a repeat call or a later finalize cannot
   * free the object again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LocalVectorDataSourceModuleJNI.delete_LocalVectorDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static LocalVectorDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = LocalVectorDataSourceModuleJNI.LocalVectorDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (LocalVectorDataSource) director;
    }
    String className = LocalVectorDataSourceModuleJNI.LocalVectorDataSource_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      // The cast to this type sits inside the try, so a native name that resolves to a class
      // outside this hierarchy is logged and gives null rather than throwing.
      return (LocalVectorDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return LocalVectorDataSourceModuleJNI.LocalVectorDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LocalVectorDataSourceModuleJNI.LocalVectorDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public LocalVectorDataSource(Projection projection) {
    // This constructor takes no index type and leaves the choice to the native constructor it
    // calls.
    this(LocalVectorDataSourceModuleJNI.new_LocalVectorDataSource__SWIG_0(Projection.getCPtr(projection), projection), true);
  }

  public LocalVectorDataSource(Projection projection, LocalSpatialIndexType spatialIndexType) {
    // spatialIndexType.swigValue() runs in Java before the native call, so a null index type
    // throws NullPointerException and no native object is created.
    this(LocalVectorDataSourceModuleJNI.new_LocalVectorDataSource__SWIG_1(Projection.getCPtr(projection), projection, spatialIndexType.swigValue()), true);
  }

  public void add(VectorElement element) {
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_add(swigCPtr, this, VectorElement.getCPtr(element), element);
  }

  public void addAll(VectorElementVector elements) {
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_addAll(swigCPtr, this, VectorElementVector.getCPtr(elements), elements);
  }

  public boolean remove(VectorElement element) {
    // The boolean comes straight from the native remove; a null element is passed as a zero
    // pointer.
    return LocalVectorDataSourceModuleJNI.LocalVectorDataSource_remove(swigCPtr, this, VectorElement.getCPtr(element), element);
  }

  public boolean removeAll(VectorElementVector elements) {
    return LocalVectorDataSourceModuleJNI.LocalVectorDataSource_removeAll(swigCPtr, this, VectorElementVector.getCPtr(elements), elements);
  }

  public void clear() {
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_clear(swigCPtr, this);
  }

  public VectorElementVector getAll() {
    // The returned vector wrapper owns the native vector it receives (true) and frees it on its
    // own delete or finalization.
    return new VectorElementVector(LocalVectorDataSourceModuleJNI.LocalVectorDataSource_getAll(swigCPtr, this), true);
  }

  public void setAll(VectorElementVector elements) {
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_setAll(swigCPtr, this, VectorElementVector.getCPtr(elements), elements);
  }

  /**
   * The element is passed by pointer and as an object, so it stays reachable while the native call
   * runs.
   */
  public void notifyElementChanged(VectorElement element) {
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_notifyElementChanged(swigCPtr, this, VectorElement.getCPtr(element), element);
  }
}

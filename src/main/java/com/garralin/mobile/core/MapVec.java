/*
 * Wraps a native two- or three-component vector; components and length are read through
 * MapVecModuleJNI, and an owning wrapper frees the vector on delete or finalization.
 */
package com.garralin.mobile.core;

/**
 * Difference of two map positions.
 */
public class MapVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapVecModuleJNI.delete_MapVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapVec(double x, double y) {
    // Two-component form; z is left to the native constructor.
    this(MapVecModuleJNI.new_MapVec__SWIG_0(x, y), true);
  }

  public MapVec(double x, double y, double z) {
    this(MapVecModuleJNI.new_MapVec__SWIG_1(x, y, z), true);
  }

  public double getX() {
    return MapVecModuleJNI.MapVec_getX(swigCPtr, this);
  }

  public double getY() {
    return MapVecModuleJNI.MapVec_getY(swigCPtr, this);
  }

  public double getZ() {
    return MapVecModuleJNI.MapVec_getZ(swigCPtr, this);
  }

  /**
   * Computed on the native side from the stored components.
   */
  public double length() {
    return MapVecModuleJNI.MapVec_length(swigCPtr, this);
  }
}

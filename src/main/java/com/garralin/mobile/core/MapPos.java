/*
 * Wraps a native position with two or three coordinates. Reads, writes, text form, equality and
 * hashing all run through MapPosModuleJNI, so HashMap and HashSet lookups rely on the native
 * comparison and hash.
 */
package com.garralin.mobile.core;

/**
 * Immutable-looking map position (x, y, z) in the coordinates of a projection.
 */
public class MapPos {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapPos(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapPos obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapPosModuleJNI.delete_MapPos(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPos() {
    // No-argument form; its starting coordinates are chosen on the native side.
    this(MapPosModuleJNI.new_MapPos__SWIG_0(), true);
  }

  public MapPos(double x, double y) {
    // Two-value form for positions without a height; z is left to the native constructor.
    this(MapPosModuleJNI.new_MapPos__SWIG_1(x, y), true);
  }

  public MapPos(double x, double y, double z) {
    this(MapPosModuleJNI.new_MapPos__SWIG_2(x, y, z), true);
  }

  public double getX() {
    return MapPosModuleJNI.MapPos_getX(swigCPtr, this);
  }

  public double getY() {
    return MapPosModuleJNI.MapPos_getY(swigCPtr, this);
  }

  public double getZ() {
    return MapPosModuleJNI.MapPos_getZ(swigCPtr, this);
  }

  public void setX(double x) {
    MapPosModuleJNI.MapPos_setX(swigCPtr, this, x);
  }

  public void setY(double y) {
    MapPosModuleJNI.MapPos_setY(swigCPtr, this, y);
  }

  /**
   * Compares the native values, not Java identity.
   */
  public boolean isEqualInternal(MapPos pos) {
    return MapPosModuleJNI.MapPos_isEqualInternal(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public int hashCodeInternal() {
    return MapPosModuleJNI.MapPos_hashCodeInternal(swigCPtr, this);
  }

  public String toString() {
    return MapPosModuleJNI.MapPos_toString(swigCPtr, this);
  }

  public boolean equals(Object obj) {
    // The instanceof test makes null or any non-MapPos argument return false before any native
    // call.
    return obj instanceof MapPos && isEqualInternal((MapPos) obj);
  }

  public int hashCode() {
    // The hash comes from the native side, as equality does.
    return hashCodeInternal();
  }
}

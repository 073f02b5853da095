/*
 * Wraps native bounds built from a min and a max MapPos. Containment, intersection and center are
 * evaluated natively through MapBoundsModuleJNI, and each corner or center comes back as a new
 * owning MapPos.
 */
package com.garralin.mobile.core;

/**
 * Axis-aligned bounds of map positions.
 */
public class MapBounds {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapBounds(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapBounds obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapBoundsModuleJNI.delete_MapBounds(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapBounds() {
    this(MapBoundsModuleJNI.new_MapBounds__SWIG_0(), true);
  }

  public MapBounds(MapPos min, MapPos max) {
    // Each position is passed both by address and as an object, so both stay reachable while the
    // native constructor reads them.
    this(MapBoundsModuleJNI.new_MapBounds__SWIG_1(MapPos.getCPtr(min), min, MapPos.getCPtr(max), max), true);
  }

  public MapPos getMin() {
    // Each call makes a new MapPos wrapper that owns the returned native position, so two calls
    // give two distinct Java objects.
    return new MapPos(MapBoundsModuleJNI.MapBounds_getMin(swigCPtr, this), true);
  }

  public MapPos getMax() {
    return new MapPos(MapBoundsModuleJNI.MapBounds_getMax(swigCPtr, this), true);
  }

  public MapPos getCenter() {
    return new MapPos(MapBoundsModuleJNI.MapBounds_getCenter(swigCPtr, this), true);
  }

  public boolean containsPos(MapPos pos) {
    return MapBoundsModuleJNI.MapBounds_containsPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public boolean intersects(MapBounds bounds) {
    return MapBoundsModuleJNI.MapBounds_intersects(swigCPtr, this, MapBounds.getCPtr(bounds), bounds);
  }

  public String toString() {
    return MapBoundsModuleJNI.MapBounds_toString(swigCPtr, this);
  }

  /**
   * Gives the same answer as containsPos, under a shorter name.
   */
  public boolean contains(MapPos pos) {
    return containsPos(pos);
  }
}

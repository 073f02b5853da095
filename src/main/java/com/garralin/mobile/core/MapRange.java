/*
 * Wraps a native min/max pair of floats; the bounds and the inRange test are evaluated natively
 * through MapRangeModuleJNI. Options.setZoomRange passes such a range by address.
 */
package com.garralin.mobile.core;

/**
 * Closed range of values, e.g. zoom levels.
 */
public class MapRange {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapRange(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapRange obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapRangeModuleJNI.delete_MapRange(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapRange(float min, float max) {
    // e.g. new MapRange(3, 18) for zoom levels 3 to 18; the int arguments widen to float.
    this(MapRangeModuleJNI.new_MapRange(min, max), true);
  }

  public float getMin() {
    return MapRangeModuleJNI.MapRange_getMin(swigCPtr, this);
  }

  public float getMax() {
    return MapRangeModuleJNI.MapRange_getMax(swigCPtr, this);
  }

  public boolean inRange(float value) {
    return MapRangeModuleJNI.MapRange_inRange(swigCPtr, this, value);
  }
}

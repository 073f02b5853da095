package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;

/**
 * Wrapper around a native click record, with the same ownership rules as BaseMapView.
 */
public class MapClickInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public MapClickInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapClickInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapClickInfoModuleJNI.delete_MapClickInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * @brief Builds a click info object.
   * @param clickType The type of the click.
   * @param clickPos The position of the click on the map.
  */
  public MapClickInfo(ClickType clickType, MapPos clickPos) {
    // A null clickType throws NullPointerException before any native call.
    this(MapClickInfoModuleJNI.new_MapClickInfo(clickType.swigValue(), MapPos.getCPtr(clickPos), clickPos), true);
  }

  /**
   * @brief The position of the click on the map.
   * @return The click position on the map.
  */
  public MapPos getClickPos() {
    return new MapPos(MapClickInfoModuleJNI.MapClickInfo_getClickPos(swigCPtr, this), true);
  }

  /**
   * @brief The type of the map click action.
   * @return The type of the map click action.
  */
  public ClickType getClickType() {
    // An int unknown to ClickType throws IllegalArgumentException.
    return ClickType.swigToEnum(MapClickInfoModuleJNI.MapClickInfo_getClickType(swigCPtr, this));
  }

  /**
   * Identity is the native address, so wrappers sharing one native object are equal regardless of
   * ownership.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof MapClickInfo)
      equal = ((MapClickInfo)obj).swigCPtr == this.swigCPtr;
    return equal;
  }

  public int hashCode() {
    // Keeps only the low 32 bits of the address, which is consistent with equals.
    return (int)swigCPtr;
  }

}

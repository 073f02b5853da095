/*
 * Enum that mirrors the native integer codes for a local vector source's spatial index; swigValue
 * gives the code and swigToEnum maps it back.
 */
package com.garralin.mobile.datasources;

/**
 * Spatial index of a local vector data source.
 */
public enum LocalSpatialIndexType {
  LOCAL_SPATIAL_INDEX_TYPE_NULL(0),
  LOCAL_SPATIAL_INDEX_TYPE_KDTREE(1);

  public final int swigValue() {
    return swigValue;
  }

  public static LocalSpatialIndexType swigToEnum(int swigValue) {
    LocalSpatialIndexType[] swigValues = LocalSpatialIndexType.class.getEnumConstants();
    // This is a fast path because the codes equal the ordinals, so 1 indexes KDTREE directly. A
    // code like 5 fails the bounds test, the scan finds nothing and an IllegalArgumentException
    // follows.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LocalSpatialIndexType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LocalSpatialIndexType.class + " with value " + swigValue);
  }

  private LocalSpatialIndexType(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}

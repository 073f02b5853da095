/*
 * Enum that mirrors the native codes for where terrain tiles come from; it has a single constant,
 * with code 0.
 */
package com.garralin.mobile.datasources;

/**
 * Where terrain tiles come from.
 */
public enum TerrainTileDataSourceType {
  TIAN_DI_TU(0);

  public final int swigValue() {
    return swigValue;
  }

  public static TerrainTileDataSourceType swigToEnum(int swigValue) {
    TerrainTileDataSourceType[] swigValues = TerrainTileDataSourceType.class.getEnumConstants();
    // swigToEnum(0) takes the fast path to TIAN_DI_TU. Any other code, such as 1, fails the bounds
    // test, the scan finds no match and an IllegalArgumentException is thrown.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TerrainTileDataSourceType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TerrainTileDataSourceType.class + " with value " + swigValue);
  }

  private TerrainTileDataSourceType(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}

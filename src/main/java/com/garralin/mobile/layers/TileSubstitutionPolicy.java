/*
 * Maps each substitution policy constant to the int used by native code and back.
 */
package com.garralin.mobile.layers;

/**
 * Which tiles may stand in for tiles not loaded yet.
 */
public enum TileSubstitutionPolicy {
  TILE_SUBSTITUTION_POLICY_ALL(0),
  TILE_SUBSTITUTION_POLICY_VISIBLE(1),
  TILE_SUBSTITUTION_POLICY_NONE(2);

  public final int swigValue() {
    return swigValue;
  }

  public static TileSubstitutionPolicy swigToEnum(int swigValue) {
    TileSubstitutionPolicy[] swigValues = TileSubstitutionPolicy.class.getEnumConstants();
    // Fast path: the value doubles as an array index when constants are declared in value order;
    // for 1, index 1 holds TILE_SUBSTITUTION_POLICY_VISIBLE with value 1.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TileSubstitutionPolicy swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Any value no constant has, such as 3 or -1, ends here.
    throw new IllegalArgumentException("No enum " + TileSubstitutionPolicy.class + " with value " + swigValue);
  }

  private TileSubstitutionPolicy(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}

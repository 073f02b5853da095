/*
 * Maps the four line join kinds to the integer codes passed to native code, and back.
 */
package com.garralin.mobile.styles;

/**
 * How the segments of a line are joined.
 */
public enum LineJoinType {
  LINE_JOIN_TYPE_NONE(0),
  LINE_JOIN_TYPE_MITER(1),
  LINE_JOIN_TYPE_BEVEL(2),
  LINE_JOIN_TYPE_ROUND(3);

  public final int swigValue() {
    return swigValue;
  }

  public static LineJoinType swigToEnum(int swigValue) {
    LineJoinType[] swigValues = LineJoinType.class.getEnumConstants();
    // The index path works because each code equals its position; for example, 1 gives
    // LINE_JOIN_TYPE_MITER. A code of -1 fails the bounds check, matches nothing in the scan and
    // throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LineJoinType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LineJoinType.class + " with value " + swigValue);
  }

  private LineJoinType(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}

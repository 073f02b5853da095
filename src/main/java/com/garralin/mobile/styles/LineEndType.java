/*
 * Maps the three line end kinds to the integer codes passed to native code, and back.
 */
package com.garralin.mobile.styles;

/**
 * How the ends of a line are drawn.
 */
public enum LineEndType {
  LINE_END_TYPE_NONE(0),
  LINE_END_TYPE_SQUARE(1),
  LINE_END_TYPE_ROUND(2);

  public final int swigValue() {
    return swigValue;
  }

  public static LineEndType swigToEnum(int swigValue) {
    LineEndType[] swigValues = LineEndType.class.getEnumConstants();
    // Each code here equals its position, so the index check hits first. For example, 2 gives
    // LINE_END_TYPE_ROUND, while 7 fails the index check and the scan, and then throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LineEndType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LineEndType.class + " with value " + swigValue);
  }

  private LineEndType(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}

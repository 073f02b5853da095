/*
 * Maps Java constants to the integer codes used by native classification code. swigValue gives a
 * constant's code, and swigToEnum turns a code back into a constant.
 */
package com.garralin.mobile.layers;

public enum ClassificationType
{
  Classification_Terrain(ClassificationVectorLayerModuleJNI.Classification_Terrain_get()),
  /**
   * Uses the no-argument constructor, so its code is one more than Classification_Terrain's native
   * value; a native value of 5 gives 6.
   */
  Classification_3DTiles;

  public final int swigValue() {
    return swigValue;
  }

  public static ClassificationType swigToEnum(int swigValue) {
    ClassificationType[] swigValues = ClassificationType.class.getEnumConstants();
    // Takes the fast path when a code equals its constant's position. Otherwise it scans all
    // constants, and an unknown code throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ClassificationType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ClassificationType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ClassificationType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ClassificationType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ClassificationType(ClassificationType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holds the counter outside the enum because enum constructors may not read the enum's own
   * static fields.
   */
  private static class SwigNext
  {
    private static int next = 0;
  }
}

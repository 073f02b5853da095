/*
 * Screen clip directions whose integer values are read from native code when the enum initializes.
 * swigValue gives the integer that native calls expect, and swigToEnum maps an integer back to a
 * constant.
 */
package com.garralin.mobile.layers;

public enum ScreenClipDirection {
  SCREEN_CLIP_LEFT_TO_RIGHT(LayerModuleJNI.SCREEN_CLIP_LEFT_TO_RIGHT_get()),
  SCREEN_CLIP_RIGHT_TO_LEFT(LayerModuleJNI.SCREEN_CLIP_RIGHT_TO_LEFT_get()),
  SCREEN_CLIP_TOP_TO_BOTTOM(LayerModuleJNI.SCREEN_CLIP_TOP_TO_BOTTOM_get()),
  SCREEN_CLIP_BOTTOM_TO_TOP(LayerModuleJNI.SCREEN_CLIP_BOTTOM_TO_TOP_get()),
  SCREEN_CLIP_NONE(LayerModuleJNI.SCREEN_CLIP_NONE_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first, which works when the constant at that position holds
   * that value. It then scans all constants, and a value that none holds throws
   * IllegalArgumentException.
   */
  public static ScreenClipDirection swigToEnum(int swigValue) {
    ScreenClipDirection[] swigValues = ScreenClipDirection.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ScreenClipDirection swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ScreenClipDirection.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ScreenClipDirection() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Every constant above uses this constructor. It also sets SwigNext.next to the value plus one
   * for the no-argument constructor.
   */
  @SuppressWarnings("unused")
  private ScreenClipDirection(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ScreenClipDirection(ScreenClipDirection swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}

/*
 * Defines the kinds of map click and gives each an integer code for the native side. swigToEnum
 * turns a code back into a constant. Every constant here uses the no-argument constructor, so the
 * codes are 0 to 3 in declaration order.
 */
package com.garralin.mobile.ui;

public enum ClickType {
  /**
   * @brief Single click.
  */
  CLICK_TYPE_SINGLE,
  /**
   * @brief Long click.
  */
  CLICK_TYPE_LONG,
  /**
   * @brief Double click.
  */
  CLICK_TYPE_DOUBLE,
  /**
   * @brief Dual click.
  */
  CLICK_TYPE_DUAL;

  public final int swigValue() {
    return swigValue;
  }

  public static ClickType swigToEnum(int swigValue) {
    ClickType[] swigValues = ClickType.class.getEnumConstants();
    // Fast path for when the codes equal the array positions, as they do here: 2 indexes straight
    // to CLICK_TYPE_DOUBLE.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Linear search covers codes that don't match positions.
    for (ClickType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // An unknown code such as -1 or 4 fails here.
    throw new IllegalArgumentException("No enum " + ClickType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ClickType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ClickType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ClickType(ClickType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested holder because enum constructors cannot read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}

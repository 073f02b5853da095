/*
 * Maps the point, polyline, polygon and unspecified symbol kinds to the integer codes used by
 * native code. The first constant takes its code from native code, and each later constant takes
 * the previous code plus one. swigToEnum turns a native code back into a constant.
 */
package com.garralin.mobile.components;

/**
 * <p>
 * 自定义标注类型
 * <ul>
 * <li>点</li>
 * <li>线</li>
 * <li>面</li>
 * </ul>
 * </p>
 */
public enum CustomSymbolType {
  /**
   * 点
   */
  CS_Point(CustomSymbolModuleJNI.CS_Point_get()),
  /**
   * 线
   */
  CS_Polyline,
  /**
   * 面
   */
  CS_Polygon,
  /**
   * 未指定
   */
  CS_None;
  
  public final int swigValue() {
    return swigValue;
  }
  
  public static CustomSymbolType swigToEnum(int swigValue) {
    CustomSymbolType[] swigValues = CustomSymbolType.class.getEnumConstants();
    // Fast path: when a code matches its declaration position, it is used directly as an index.
    // Otherwise the loop below searches every constant, and an unknown code throws.
    if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for(CustomSymbolType swigEnum : swigValues)
      if(swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CustomSymbolType.class + " with value " + swigValue);
  }
  
  @SuppressWarnings("unused")
  private CustomSymbolType() {
    this.swigValue = SwigNext.next++;
  }
  
  @SuppressWarnings("unused")
  private CustomSymbolType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }
  
  @SuppressWarnings("unused")
  private CustomSymbolType(CustomSymbolType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }
  
  private final int swigValue;
  
  private static class SwigNext {
    private static int next = 0;
  }
}

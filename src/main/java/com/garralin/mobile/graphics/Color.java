/*
 * Wraps a native colour and gives it Java value semantics: equals compares through the native
 * isEqualInternal and hashCode uses the packed int from getARGB. Colours can be created empty,
 * from one int, or from four channel values, and the constants are built once at class
 * initialisation.
 */
package com.garralin.mobile.graphics;

/**
 * A colour with alpha, kept as ARGB.
 */
public class Color {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Color(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Color obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ColorModuleJNI.delete_Color(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Color() {
    this(ColorModuleJNI.new_Color__SWIG_0(), true);
  }

  public Color(int color) {
    this(ColorModuleJNI.new_Color__SWIG_1(color), true);
  }

  public Color(short r, short g, short b, short a) {
    this(ColorModuleJNI.new_Color__SWIG_2(r, g, b, a), true);
  }

  public int getARGB() {
    return ColorModuleJNI.Color_getARGB(swigCPtr, this);
  }

  public boolean isEqualInternal(Color color) {
    return ColorModuleJNI.Color_isEqualInternal(swigCPtr, this, Color.getCPtr(color), color);
  }

  /**
   * Literals with the top bit set, such as 0xFF000000, are negative ints in Java, which the int
   * constructor accepts without a cast.
   */
  public static final Color BLACK = new Color(0xFF000000);
  public static final Color WHITE = new Color(0xFFFFFFFF);
  public static final Color RED = new Color(0xFFFF0000);
  public static final Color GREEN = new Color(0xFF00FF00);
  public static final Color BLUE = new Color(0xFF0000FF);
  public static final Color YELLOW = new Color(0xFFFFFF00);
  public static final Color TRANSPARENT = new Color(0x00000000);

  public boolean equals(Object obj) {
    // instanceof is false for null, so equals(null) returns false without a native call.
    return obj instanceof Color && isEqualInternal((Color) obj);
  }

  public int hashCode() {
    return getARGB();
  }
}
